/*
 * Holds the same circuit wiring as a bit set indexed by connection ID and reads and writes the
 * same dashed hex text as the dense variant. The string constructor places each row's bits at
 * consecutive IDs starting from convertToConnectionID(0, row). toDashedHex reads the rows back
 * through a BigInteger view, moving the inverter bit into the output column's place, and caches
 * the text through the circuit-info store. Every set variant calls circuitChanged.
 */
package net.brirora.sreep.circuit;

import java.math.BigInteger;

import net.brirora.sreep.util.BitSet;

public class BSCircuitConfiguration extends StandardCircuitConfiguration {
	public BSCircuitConfiguration(int size) {
		super(size);
		configuration = new BitSet();
		for(int i=1; i<=size+1; i++) {
			set(i-1, i, true);	// 入力から各FFを直列に接続
		}
		this.srEquivalent = Boolean.TRUE;
	}
	
	/**
	 * Takes the IDs straight from the bits of one long, leaving srEquivalent untouched.
	 */
	public BSCircuitConfiguration(int stage, long circuitBitmap) {
		super(stage);
		configuration = BitSet.valueOf(new long[]{circuitBitmap});
	}
	
	/**
	 * Keeps a clone of the argument rather than the argument itself.
	 */
	public BSCircuitConfiguration(int stage, BitSet circuitBitmap) {
		super(stage);
		configuration = (BitSet) circuitBitmap.clone();
	}
	
	public BSCircuitConfiguration(String stringRepresentation) {
		super(0);
		configuration = new BitSet();
		// Parsing follows the dense variant: the size, an optional '!' or '=' marker for
		// srEquivalent, then rows either separated or run together.
		String[] separated = stringRepresentation.split("(-|:|!|=)");
		this.size = Integer.parseInt(separated[0]);
		
		switch(stringRepresentation.charAt(separated[0].length())) {
		case '!':
			srEquivalent = Boolean.FALSE; break;
		case '=':
			srEquivalent = Boolean.TRUE; break;
		}
		
		int rowBits = size + 2;
		int rowBytes = ( rowBits + 3 ) / 4;
		
		if ( separated.length==2 ) {
			String compacted = separated[1];
			separated = new String[size+1+1];
			for( int i=0; i<size+1; i++ ) {
				separated[i+1] = compacted.substring(i*rowBytes, i*rowBytes+rowBytes);
			}
		}
		else if ( separated[1].length() != rowBytes ) {
			throw new InternalError("Format error: rowBytes=="+rowBytes);
		}
		
		for(int i=separated.length-1; i>=1; i--) {
			int firstIndex = convertToConnectionID(0, i);
			// This is the last of the size+2 encoded bits; it holds the inverter value and lands
			// one ID further, past the output column. Only set bits are written because the set
			// starts empty.
			int validLastIndex = firstIndex + size + 2 - 1;
			int index = firstIndex;
			for(int j=separated[i].length()-1; j>=0; j--) {
				int hex = Integer.parseInt(separated[i].substring(j, j+1), 16);
				for(int k=3; k>=0 && index<=validLastIndex; k--,index++) {
					boolean bit = ((hex&1)==1);
					hex >>= 1;
					if(bit) {
						if(index==validLastIndex)
							configuration.set(index+1);
						else
							configuration.set(index);
					}
				}
			}
		}
	}
	
	public String toDashedHex() {
		String dashedHex = (String) getCircuitInfo(DASHED_HEX_STRING);
		if(dashedHex!=null) {
			return dashedHex;
		}
		StringBuffer result = new StringBuffer();
		int rowBits = size + 2;
		int rowCharacters = (rowBits + 3 ) / 4;
		
		
		byte[] configurationBytes = configuration.toByteArray();
		// Reverses the byte array in place, swapping outward from the middle, so BigInteger gets
		// the bytes most significant first; for 4 bytes it swaps bytes 2 and 1, then 3 and 0.
		int i=configurationBytes.length/2;
		for(int j=configurationBytes.length-1-i; j>=0; j--) {
			byte x = configurationBytes[i];
			configurationBytes[i] = configurationBytes[j];
			configurationBytes[j] = x;
			i+=1;
		}
		BigInteger biConfiguration = new BigInteger(1, configurationBytes);
		// Equals 2^(size+3), so the remainder keeps one row's columns 0..size+2, inverter
		// included.
		BigInteger biMask = BigInteger.valueOf(2L).pow(rowBits+1);
		
		for( int to=1; ; to++ ) {
			int firstBitIndex = convertToConnectionID(0, to);
			BigInteger hex = biConfiguration.shiftRight(firstBitIndex).remainder(biMask);
			
			// 反転線のビットを出力線の列の位置へ詰める
			if( hex.testBit(rowBits-0) ) {
				if( hex.testBit(rowBits-1) ) {
					hex = hex.clearBit(rowBits-0);
				}
				else {
					hex = hex.clearBit(rowBits-0);
					hex = hex.setBit(rowBits-1);
				}
			}
			else {
				if( hex.testBit(rowBits-1) ) {
					hex = hex.clearBit(rowBits-1);
				}
			}
			
			String hexString = hex.toString(16);
			// Pads to rowCharacters digits because toString drops leading zeros.
			int zeroPadding = rowCharacters-hexString.length();
			while( zeroPadding-- > 0) {
				result.append('0');
			}
			result.append( hexString );
			// Rows 1..size+1 are written, with a '-' only between them.
			if( to>size ) {
				break;
			}
			result.append( "-" );
		}
		dashedHex = result.toString().toUpperCase();
		putCircuitInfo(DASHED_HEX_STRING, dashedHex);
		return dashedHex;
	}
	
	public void set(int connectFrom, int connectTo, boolean value) {
		int connectionID = convertToConnectionID(connectFrom, connectTo);
		if(value) {
			configuration.set(connectionID);
		}
		else {
			configuration.clear(connectionID);
		}
		circuitChanged();
	}
	
	public void set(int connectionID, boolean value) {
		if(value) {
			configuration.set(connectionID);
		}
		else {
			configuration.clear(connectionID);
		}
		circuitChanged();
	}
	
	/**
	 * Sets or clears every ID in the mask in one step, then reports a single change.
	 */
	public void set(BitSet connectionMask, boolean value) {
		if(value) {
			configuration.or(connectionMask);
		}
		else {
			configuration.andNot(connectionMask);
		}
		circuitChanged();
	}
	
	public boolean get(int connectFrom, int connectTo) {
		int connectionID = convertToConnectionID(connectFrom, connectTo);
		return configuration.get(connectionID);
	}
	
	public boolean get(int connectionID) {
		return configuration.get(connectionID);
	}
	
	/**
	 * Returns the mask's bits that are also set here, computed on a copy so the mask itself is
	 * left unchanged.
	 */
	public BitSet get(BitSet connectionMask) {
		BitSet result = (BitSet) connectionMask.clone();
		result.and(configuration);
		return result;
	}
	
	public BitSet get() {
		// Returns a clone, so callers cannot change this circuit through the result.
		return (BitSet) configuration.clone();
	}
	
	protected BitSet configuration;

	public StandardCircuitConfiguration clone() {
		BSCircuitConfiguration o = (BSCircuitConfiguration) (super.clone());
		o.configuration = (BitSet) configuration.clone();
		return o;
	}

	/**
	 * Equal only for the same size and equal bit sets; any other type is passed to super.equals.
	 */
	public boolean equals(Object o) {
        if (o instanceof BSCircuitConfiguration) {
            BSCircuitConfiguration c = (BSCircuitConfiguration) o;
            if(size==c.size && configuration.equals(c.configuration)) {
				return true;
			} else {
				return false;
			}
        } else
            return super.equals(o);
	}
}
