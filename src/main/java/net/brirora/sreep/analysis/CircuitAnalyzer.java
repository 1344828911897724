package net.brirora.sreep.analysis;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * 分析をするインターフェイス
 * 
 */
public interface CircuitAnalyzer {
	/**
	 * サポートしている分析タイプを返す
	 * 
	 * @return 分析タイプの配列
	 */
	String[] getSupportedTypes();

	/**
	 * サーキットを分析する
	 * 
	 * @param circuit
	 *            　サーキット
	 * @param type
	 *            分析タイプ
	 * @param subtype
	 *            分析のサブタイプ
	 * @return 分析結果（エラーの場合はnull）
	 */
	Object analyze(CircuitConfiguration circuit, String type, Object subtype);
}
