/*
 * Stores a circuit's wiring as a dense boolean matrix with size+1 destination rows of size+3
 * source columns each. In each row, column size+1 stands for the output line and column size+2 for
 * the inverter line. A circuit starts either as a plain chain or is parsed from hex text whose
 * rows leave out the output column, and toDashedHex writes that same text back, cached through the
 * circuit-info store. Every set call clears the per-row BigInteger cache and calls circuitChanged,
 * so derived views are rebuilt on next use.
 */
package net.brirora.sreep.circuit;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BACircuitConfiguration extends StandardCircuitConfiguration {
	public BACircuitConfiguration(int size) {
		super(size);
		// Allocated before the chain loop because set writes straight into this array.
		configuration = new boolean[(size+3)*(size+1)];
		for(int i=1; i<=size+1; i++) {
			set(i-1, i, true);	// 入力から各FFを直列に接続
		}
		this.srEquivalent = Boolean.TRUE;
	}
	
	public BACircuitConfiguration(String stringRepresentation) {
		super(0);
		// The split string is read as follows: separated[0] is the size, and the character right
		// after it sets srEquivalent when it is '!' or '='. A '-' or ':' in that place leaves
		// srEquivalent untouched.
		String[] separated = stringRepresentation.split("(-|:|!|=)");
		this.size = Integer.parseInt(separated[0]);
		
		switch(stringRepresentation.charAt(separated[0].length())) {
		case '!':
			srEquivalent = Boolean.FALSE; break;
		case '=':
			srEquivalent = Boolean.TRUE; break;
		}
		
		// Each encoded row carries source columns 0..size plus the inverter bit, so it holds
		// size+2 bits in ceil((size+2)/4) hex digits; size 3 gives 5 bits in 2 digits.
		int rowBits = size + 2;
		int rowBytes = ( rowBits + 3 ) / 4;
		
		// With only one part after the size, the rows are run together and are cut into size+1
		// slices of rowBytes digits at indexes 1..size+1. Otherwise only the first row's length is
		// checked.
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
		
		configuration = new boolean[(size+3)*(size+1)];
		for(int i=separated.length-1; i>=1; i--) {
			int firstIndex = convertConnectToToArrayIndex(i)*(size+3);
			// This is the last encoded bit, which holds the inverter value and is stored one slot
			// further on, past the output column. For size 2, a row digit 9 (binary 1001) sets
			// columns 0 and 4.
			int validLastIndex = firstIndex + convertConnectFromToArrayIndex(INVERT_CONNECTION) - 1;
			int index = firstIndex;
			for(int j=separated[i].length()-1; j>=0; j--) {
				int hex = Integer.parseInt(separated[i].substring(j, j+1), 16);
				// Bits are taken lowest first from the rightmost digit, and the bound on index
				// drops the unused high bits of the leftmost digit.
				for(int k=3; k>=0 && index<=validLastIndex; k--,index++) {
					boolean bit = ((hex&1)==1);
					hex >>= 1;
					if(index==validLastIndex)
						configuration[index+1] = bit;
					else
						configuration[index] = bit;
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
		int row = size + 2;
		// Number of bits in a row's leftmost hex digit, from 1 to 4; size 3 gives (4 % 4)+1 = 1,
		// so the inverter bit forms a digit of its own.
		int maxBitsInHex = (size+2-1)%4 + 1;
		int insertAt = 0;
		int hex = 0;
		int bitsInHex = 0;
		// The array is walked backwards, so row counts the column within the current matrix row
		// from size+2 down to 0, and each digit is filled most significant bit first.
		for(int i=configuration.length-1; i>=0; row--,i--) {
			if(row==size+1) {	// 出力線の列は飛ばす
				continue;
			}
			hex <<= 1;
			if( configuration[i] ) {
				hex |= 1;
			}
			// A digit is flushed when it is full or the row ends. Inserting at a rising insertAt
			// keeps that row's digits in left-to-right order.
			if( ++bitsInHex==maxBitsInHex || row==0) {
				if( bitsInHex!=0 ) {
					result.insert(insertAt, Integer.toHexString(hex));
				}
				insertAt+=1;
				maxBitsInHex = 4;
				bitsInHex = 0;
				hex = 0;
			}
			// At the end of a row a '-' is put in front, and the next, earlier row is built ahead
			// of it. row is set one above size+2 because the loop's decrement follows.
			if( row==0 ) {
				result.insert(0, '-');
				row = size+2+1;
				maxBitsInHex = (size+2-1)%4 + 1;
				insertAt = 0;
			}
		}
		// Removes the '-' left in front of the first row.
		result.deleteCharAt(0);
		dashedHex = result.toString().toUpperCase();
		putCircuitInfo(DASHED_HEX_STRING, dashedHex);
		return dashedHex;
	}
	
	public int getSize() {
		return size;
	}
	
	private int convertConnectToToArrayIndex(int connectTo) {
		if(connectTo==OUTPUT_CONNECTION) {
			return size;
		}
		else {
			return connectTo-1;
		}
	}
	
	private int convertConnectFromToArrayIndex(int connectFrom) {
		if(connectFrom>=0) {
			return connectFrom;
		}
		else if(connectFrom==OUTPUT_CONNECTION) {
			return size+1;
		}
		else if(connectFrom==INVERT_CONNECTION) {
			return size+2;
		}
		else {
			throw new InternalError("Param Error");
		}
	}
	
	public void set(int connectFrom, int connectTo, boolean value) {
		configuration[convertToConnectionID(connectFrom, connectTo)] = value;
		connectionSourceListCache = null;
		circuitChanged();
	}
	
	public void set(int connectionID, boolean value) {
		configuration[connectionID] = value;
		connectionSourceListCache = null;
		circuitChanged();
	}
	
	public boolean get(int connectFrom, int connectTo) {
		return configuration[convertToConnectionID(connectFrom, connectTo)];
	}
	
	public boolean get(int connectionID) {
		return configuration[connectionID];
	}

	protected boolean[] configuration;
	
	protected List<BigInteger> connectionSourceListCache;
	/**
	 * Bit i of the result is column i of the row, including the output and inverter columns.
	 */
	private BigInteger getConnectionSourceList_nocache(int connectTo) {
		BigInteger result = BigInteger.ZERO;
		int startIndex = convertConnectToToArrayIndex(connectTo)*(size+3);
		for(int i=0; i<size+3; i++) {
			if( configuration[startIndex+i] ) {
				result = result.setBit(i);
			}
		}
		return result;
	}
	/**
	 * Fills every row on the first call after a change. Index 0 holds ZERO so that connectTo
	 * indexes the list directly, with valid values 1..size+1.
	 */
	public BigInteger getConnectionSourceList(int connectTo) {
		if( connectionSourceListCache==null ) {
			connectionSourceListCache = new ArrayList<BigInteger>();
			connectionSourceListCache.add(BigInteger.ZERO);
			for(int i=1; i<=size+1; i++) {
				connectionSourceListCache.add( getConnectionSourceList_nocache(i) );
			}
		}
		return connectionSourceListCache.get(connectTo);
	}
	
	public void printMatrix() {
		System.out.println(toMatrix());
	}
	
	/**
	 * Prints one line per source 0..size+2 and one column per destination 1..size+1, read through
	 * get and framed by a constant zero column at each end.
	 */
	public String toMatrix() {
		StringBuffer result = new StringBuffer();
		for(int i=0; i<=size+2; i++) {
			result.append("0 ");
			for(int j=1; j<=size+1; j++) {
				result.append( get(i, j)?"1 ":"0 " );
			}
			result.append("0\n");
		}
		return result.toString();
	}

	public StandardCircuitConfiguration clone() {
		BACircuitConfiguration o = (BACircuitConfiguration) (super.clone());
		// The array is copied so that the clone and this object can be changed separately.
		o.configuration = configuration.clone();
		return o;
	}

	/**
	 * Equal only for the same size and identical array contents; any other type is passed to
	 * super.equals.
	 */
	public boolean equals(Object o) {
        if (o instanceof BACircuitConfiguration) {
            BACircuitConfiguration c = (BACircuitConfiguration) o;
            if(size==c.size && Arrays.equals(configuration, c.configuration)) {
				return true;
			} else {
				return false;
			}
        } else
            return super.equals(o);
	}
}
