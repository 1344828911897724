/*
 * Counts set entries of a circuit configuration that lie at least two columns right of the
 * diagonal, and returns the count as an Integer.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;

/** 
 * 回路のフィードフォワード結合数を計算する. <br> 
 * circuitの特定のbitを調べて計算する. 
 */ 

public class FeedForwardConnectionCounter implements CircuitAnalyzer{

	public static final String TYPE = "feedForwardConnectionCount";

	public String[] getSupportedTypes() {
		return new String[]{TYPE};
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {
		
		int numberOfFeedForwardConnection = 0 ;

		int rcSize = current.getSize() ;
		// Rows run from size-1 down to 0 and columns from size+1 down to i+2, so size 2 checks
		// (1,3), (0,3) and (0,2).
		for(int i = rcSize - 1 ; i >= 0 ; i-- )
			for(int j = rcSize + 1 ; j > i + 1 ; j-- )
				if(current.get(i,j)){
					numberOfFeedForwardConnection++ ;
				}
					

		return Integer.valueOf(numberOfFeedForwardConnection) ;
	}
}
