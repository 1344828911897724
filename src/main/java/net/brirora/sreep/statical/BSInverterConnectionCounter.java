/*
 * Counts inverter connections by ANDing the circuit's BitSet with a mask of the inverter row,
 * built once for the constructor's size, and returning the number of set bits left.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.circuit.BSCircuitConfiguration;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.util.BitSet;

/** 
 * 回路のインバータ結合数を計算する. <br> 
 * circuitのBitSetを利用して計算する. <br> 
 * 回路のサイズはコンストラクタで指定する. 
 */ 

public class BSInverterConnectionCounter extends InverterConnectionCounter {

	/** 
	 * bit演算に使うbitmask.
	 */
	BitSet mask;

	
	/** 
	 * コンストラクタ. bitmaskを生成しておく
	 * @param aSize 解析対象回路のサイズ
	 */
	public BSInverterConnectionCounter(int aSize) {
		BSCircuitConfiguration temp = new BSCircuitConfiguration(aSize) ; 
		mask = new BitSet();
		// Sets one bit for each inverter column from 1 to aSize + 1, so aSize 3 gives 4 bits.
		for(int j = aSize + 1 ; j >= 1 ; j-- )
			mask.set(temp.convertToConnectionID(CircuitConfiguration.INVERT_CONNECTION,j));
	}
	
	
	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		BitSet xorResult = ((StandardCircuitConfiguration)current).get();
		xorResult.and(mask);

		return Integer.valueOf(xorResult.cardinality()) ;
	}   
}
