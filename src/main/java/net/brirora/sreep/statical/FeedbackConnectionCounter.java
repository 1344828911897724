/*
 * Counts set entries of a circuit configuration on or below the diagonal, with rows and columns 1
 * to size, and returns the count as an Integer.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;

/** 
 * 回路のフィードバック結合数を計算する. <br> 
 * circuitの特定のbitを調べて計算する. 
 */ 

public class FeedbackConnectionCounter implements CircuitAnalyzer{

	public static final String TYPE = "feedbackConnectionCount";

	public String[] getSupportedTypes() {
		return new String[]{TYPE};
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		int numberOfFeedbackConnection = 0 ;

		int rcSize = current.getSize() ;
		// Column j never exceeds row i, so diagonal entries (i,i) are counted too; size 2 checks
		// (2,2), (2,1) and (1,1).
		for(int i = rcSize ; i > 0 ; i-- )
			for(int j = i ; j >= 1 ; j-- )
				if(current.get(i,j)){
					numberOfFeedbackConnection++ ;
				}

		return Integer.valueOf(numberOfFeedbackConnection) ;
	}
}
