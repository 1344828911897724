/*
 * Counts inverter connections by reading each column of the inverter row one at a time; the BS and
 * LI subclasses replace this with a precomputed mask.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;

/** 
 * 回路のインバータ結合数を計算する. <br> 
 * circuitの特定のbitを調べて計算する. 
 */ 

public class InverterConnectionCounter implements CircuitAnalyzer{

	public static final String TYPE = "inverterConnectionCount";

	public String[] getSupportedTypes() {
		return new String[]{TYPE};
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		int numberOfInvert = 0 ;

		int rcSize = current.getSize() ;
		// Reads columns 1 to size + 1, so a size-3 circuit has between 0 and 4 inverter
		// connections.
		for(int j = rcSize + 1 ; j >= 1 ; j-- )
			if(current.get(CircuitConfiguration.INVERT_CONNECTION,j))
				numberOfInvert++ ;

		return Integer.valueOf(numberOfInvert) ;
	}
}
