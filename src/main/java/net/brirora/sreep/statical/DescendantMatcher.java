/*
 * Tests whether the analysed circuit holds, at some input offset, every connection of the circuit
 * given as the argument. An offset is rejected once an argument connection, in the pairs or in the
 * inverter row, is missing from current at the shifted indices. The first offset with no rejection
 * returns true.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;

/** 
 * 指定した回路が指定した祖先回路の子孫であるかを調べる.<br> 
 * 引数 : CircuitConfiguration
 * 
 */

public class DescendantMatcher implements CircuitAnalyzer{

	public static final String TYPE = "descendantOf";

	public String[] getSupportedTypes() {
		return new String[]{TYPE};
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		// current = revDescendant, descendantAncestor = revAncestor
        CircuitConfiguration     rDescendant = (CircuitConfiguration) analysisSubtype ;
        int     rAncestorSize =  rDescendant.getSize() ;
        int     rDescendantSize    =  current.getSize() ;
		// Offsets run from this difference down to 0: with current size 4 and argument size 2,
		// offset 2 checks argument pair (0, 2) at (2, 4) of current; a negative difference returns
		// false.
		int     inputSize     = rDescendantSize - rAncestorSize;

        // ずらし量ごとに照合し, 一致する位置が一つでもあれば子孫とみなす
        slide:
        for(int aInSize = inputSize ; aInSize >= 0 ; aInSize--){
            for(int aFormSize = rAncestorSize ; aFormSize >= 0 ; aFormSize--){
                for(int aToSize =  rAncestorSize + 1 ; aToSize > 0 ; aToSize--){
                    if (aFormSize + 1 == aToSize)
                        continue ;

                    if(rDescendant.get(aFormSize, aToSize)){
                        if(!current.get(aFormSize + aInSize , aToSize + aInSize)){
                            continue slide ;
                        }
                    }
                }
            }
	        for(int aToSize =  rAncestorSize + 1 ; aToSize > 0 ; aToSize--){
	            if(rDescendant.get(CircuitConfiguration.INVERT_CONNECTION, aToSize)){
	                if(!current.get(CircuitConfiguration.INVERT_CONNECTION, aToSize + aInSize)){
		              	continue slide ;
		            }
	           	}
            }
            return true ;
		}
		return false ;
	}   
}
