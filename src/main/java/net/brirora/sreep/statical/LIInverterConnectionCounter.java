/*
 * Counts inverter connections in a circuit stored as a single long by ANDing its bitmap with a
 * mask of the inverter row and counting the ones left through pairwise field sums.
 */
package net.brirora.sreep.statical;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;

/** 
 * 回路のインバータ結合数を計算する. <br> 
 * circuitのLongBitmapを利用して計算する. <br> 
 * 回路のサイズはコンストラクタで指定する. 
 */ 

public class LIInverterConnectionCounter extends InverterConnectionCounter {

	/** 
	 * bit演算に使うbitmask.
	 */
	long mask;

	
	/** 
	 * コンストラクタ. bitmaskを生成しておく
	 * @param aSize 解析対象回路のサイズ
	 */
	public LIInverterConnectionCounter(int aSize) {
		LICircuitConfiguration temp = new LICircuitConfiguration(aSize) ; 
		// Sets one bit for each inverter column from 1 to aSize + 1, which is four bits for aSize
		// 3.
		for(int j = aSize + 1 ; j >= 1 ; j-- )
			mask |= 1L << temp.convertToConnectionID(CircuitConfiguration.INVERT_CONNECTION,j);
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		// 1の数の計算はBitCountアルゴリズムを使う.
		//count number of 1 by the way of Bit Count Algorithm.

		long andResult = ((LICircuitConfiguration)current).getLIBitmap() & mask;
		
		// Each mask clears the bits that the arithmetic >> shifts in from the top, so a set bit 63
		// still counts only once; the final sum is at most 64 and fits the int cast.
		andResult = (andResult &   0x5555555555555555L) + ((andResult >> 1 ) & 0x5555555555555555L);
		andResult = (andResult &   0x3333333333333333L) + ((andResult >> 2 ) & 0x3333333333333333L);
		andResult = (andResult &    0xF0F0F0F0F0F0F0FL) + ((andResult >> 4 ) &  0xF0F0F0F0F0F0F0FL);
		andResult = (andResult &      0xFF00FF00FF00FFL) + ((andResult >> 8 ) &    0xFF00FF00FF00FFL);
		andResult = (andResult &        0xFFFF0000FFFFL) + ((andResult >> 16) &      0xFFFF0000FFFFL);
		andResult = (andResult &            0xFFFFFFFFL) + ((andResult >> 32) &          0xFFFFFFFFL);
		
		return Integer.valueOf((int)andResult) ;
	}
}
