/*
 * Keeps the circuit wiring in one long, where bit n is connection ID n. The int constructors throw
 * once the maximum ID reaches 64, the string constructor throws above size 6, and isSupportedSize
 * applies the same 6 limit. The class parses and writes the same dashed hex text as the other
 * variants, caching the text through the circuit-info store. BitSet masks are mapped through their
 * first long only, and every set variant calls circuitChanged.
 */
package net.brirora.sreep.circuit;

import net.brirora.sreep.util.BitSet;

public class LICircuitConfiguration extends StandardCircuitConfiguration {
	public static boolean isSupportedSize(int size) {
		if(size <= 6) {
			return true;
		}
		else {
			return false;
		}
	}

	public LICircuitConfiguration(int size) {
		super(size);
		// Checked after super(size), so the size is already known when the maximum ID is computed.
		if(getMaxConnectionID()>=64) {
			throw new RuntimeException("size > 6");
		}
		for(int i=1; i<=size+1; i++) {
			set(i-1, i, true);	// 入力から各FFを直列に接続
		}
		this.srEquivalent = Boolean.TRUE;
	}
	
	public LICircuitConfiguration(int stage, long circuitBitmap) {
		super(stage);
		if(getMaxConnectionID()>=64) {
			throw new RuntimeException("size > 6");
		}
		// The bitmap is stored as given, and srEquivalent is left untouched.
		configuration = circuitBitmap;
	}
	
	public LICircuitConfiguration(String stringRepresentation) {
		super(0);
		String[] separated = stringRepresentation.split("(-|:|!|=)");
		this.size = Integer.parseInt(separated[0]);
		// Parsed sizes are capped at 6 directly, since this path does not use the ID check.
		if(this.size > 6) {
			throw new RuntimeException("size > 6");
		}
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
			int validLastIndex = firstIndex + size + 2 - 1;
			int index = firstIndex;
			for(int j=separated[i].length()-1; j>=0; j--) {
				int hex = Integer.parseInt(separated[i].substring(j, j+1), 16);
				for(int k=3; k>=0 && index<=validLastIndex; k--,index++) {
					boolean bit = ((hex&1)==1);
					hex >>= 1;
					if(bit) {
						if(index==validLastIndex)
							configuration |= 1L<<index+1;
						else
							configuration |= 1L<<index;
					}
				}
			}
		}
	}
	
	public long getLIBitmap() {
		return configuration;
	}
	
	public String toDashedHex() {
		String dashedHex = (String) getCircuitInfo(DASHED_HEX_STRING);
		if(dashedHex!=null) {
			return dashedHex;
		}
		StringBuffer result = new StringBuffer();
		int rowBits = size + 2;
		int rowCharacters = (rowBits + 3 ) / 4;
		
		// Keeps the low size+2 bits, columns 0..size+1; size 2 gives 0xFFFF>>12 = 0xF.
		// inverterMask selects bit size+1.
		long mask = 0xFFFFL>>(16-2-size);
		long inverterMask = 1L<<(1+size);
		for( int to=1; ; to++ ) {
			int firstBitIndex = convertToConnectionID(0, to);
			// The inverter bit sits at firstBitIndex+size+2, so shifting by one more drops it onto
			// bit size+1. The next line ORs in columns 0..size+1, so that digit bit becomes the OR
			// of the inverter bit and the output-column bit.
			long hex = (configuration>>(firstBitIndex+1)) & inverterMask;
			hex |= (configuration>>firstBitIndex) & mask;
			String hexString = Long.toHexString( hex );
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
			configuration |= 1L<<connectionID;
		}
		else {
			configuration &= ~(1L<<connectionID);
		}
		circuitChanged();
	}
	
	public void set(int connectionID, boolean value) {
		if(value) {
			configuration |= 1L<<connectionID;
		}
		else {
			configuration &= ~(1L<<connectionID);
		}
		circuitChanged();
	}
	
	public void set(BitSet connectionMask, boolean value) {
		// Only the first long of the mask is used, in line with the 64-ID limit. An empty mask
		// changes nothing, but circuitChanged still runs.
		long[] connectionMaskLongs = connectionMask.toLongArray();
		if(connectionMaskLongs.length>0) {
			if(value) {
				configuration |= connectionMaskLongs[0];
			}
			else {
				configuration &= ~connectionMaskLongs[0];
			}
		}
		circuitChanged();
	}
	
	public boolean get(int connectFrom, int connectTo) {
		int connectionID = convertToConnectionID(connectFrom, connectTo);
		if( (configuration&(1L<<connectionID)) != 0 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean get(int connectionID) {
		if( (configuration&(1L<<connectionID)) != 0 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public BitSet get(BitSet connectionMask) {
		// An empty mask gives an empty result; otherwise the result is the intersection with the
		// first long of the mask.
		long[] connectionMaskLongs = connectionMask.toLongArray();
		BitSet result;
		if(connectionMaskLongs.length>0) {
			result = BitSet.valueOf(new long[]{ configuration&connectionMaskLongs[0] });
		}
		else {
			result = new BitSet();
		}
		return result;
	}
	
	public BitSet get() {
		// Builds a new set from the long, so changes to the result do not reach this object.
		return BitSet.valueOf(new long[]{ configuration });
	}
	
	protected long configuration = 0;

	/**
	 * Equal only for the same size and the same bitmap; any other type is passed to super.equals.
	 */
	public boolean equals(Object o) {
        if (o instanceof LICircuitConfiguration) {
            LICircuitConfiguration c = (LICircuitConfiguration) o;
            if(size==c.size && configuration==c.configuration) {
				return true;
			} else {
				return false;
			}
        } else
            return super.equals(o);
	}
}
