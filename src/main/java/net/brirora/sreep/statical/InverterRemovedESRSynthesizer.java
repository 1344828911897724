/*
 * Returns a clone of the circuit with every inverter connection cleared, leaving the other
 * connections unchanged.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

/** 
 * 入力側に接続されたインバーターを除いた回路を生成する<br> 
 * 引数 : なし<br> 
 * 返り値 :  CircuitConfiguration 
 */

public class InverterRemovedESRSynthesizer implements CircuitAnalyzer{

	public static final String TYPE = "inverterRemovedESR";

	public String[] getSupportedTypes() {
		return new String[]{TYPE};
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		// The clone must be a StandardCircuitConfiguration or the cast throws ClassCastException;
		// the clearing below is applied to this clone rather than called on current.
		StandardCircuitConfiguration returnCircuit =  (StandardCircuitConfiguration) current.clone() ;

		int rcSize = current.getSize() ;
		for(int j = rcSize + 1 ; j >= 1 ; j-- ){
			returnCircuit.set(CircuitConfiguration.INVERT_CONNECTION, j, false) ;
		}
		return returnCircuit ;

	}
}
