/*
 * Tests whether the analysed circuit fits inside the circuit given as the argument at some input
 * offset. For each offset the loops compare the connection pairs and then the inverter row, and
 * reject the offset once current has a connection that the argument lacks. The first offset with
 * no rejection returns true.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;

/** 
 * 指定した回路が指定した子孫回路の祖先であるかを調べる.<br> 
 * 引数 : CircuitConfiguration
 * 
 */

public class AncestorMatcher implements CircuitAnalyzer{

	public static final String TYPE = "ancestorOf";

	public String[] getSupportedTypes() {

		return new String[]{TYPE};

	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		// current = revChild, childAncestor = revAncestor

        CircuitConfiguration     rChild = (CircuitConfiguration) analysisSubtype ;
        int     rAncestorSize =  rChild.getSize() ;
        int     rChildSize    =  current.getSize() ;
		// Offsets run from this size difference down to 0, so sizes 5 and 3 try offsets 2, 1 and
		// 0; a negative difference tries none and returns false.
		int     inputSize     = rAncestorSize - rChildSize;

        // ずらし量ごとに照合し, 一致する位置が一つでもあれば祖先とみなす
        slide:
        for(int aInSize = inputSize ; aInSize >= 0; aInSize--){
            for(int aFormSize = rChildSize; aFormSize >= 0; aFormSize--){
                for(int aToSize =  rChildSize + 1 ; aToSize > 0; aToSize--){
                    // Pairs whose to index equals from + 1, such as 2 to 3, are not compared.
                    if (aFormSize + 1 == aToSize)
                        continue ;

                    if(! rChild.get(aFormSize, aToSize)){
                        if(current.get(aFormSize + aInSize , aToSize + aInSize)){
                            continue slide ;
                        }
                    }
                }
            }
	        for(int aToSize =  rChildSize + 1 ; aToSize > 0 ; aToSize--){
	            if(! rChild.get(CircuitConfiguration.INVERT_CONNECTION, aToSize)){
	                if(current.get(CircuitConfiguration.INVERT_CONNECTION, aToSize + aInSize)){
		             	continue slide ;
		             }
	         	}
            }
            return true ;
		}
		return false ;
	}   
}
