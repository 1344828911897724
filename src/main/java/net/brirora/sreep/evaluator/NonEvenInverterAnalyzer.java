/*
 * For a circuit that is SR equivalent, collects the inverting-connection IDs that keep it SR
 * equivalent when each one is inserted alone. Every single-inverter variant, for stages getSize()
 * down to 1, is built and checked with the given evaluator, and the accepted IDs are set in a
 * BitSet. A circuit that is not SR gets null instead. InverterInsertedSREEnumerator uses the
 * result as its mask for parity counting.
 */
package net.brirora.sreep.evaluator;

import net.brirora.sreep.SREEvaluator;
import net.brirora.sreep.SmartSREEvaluator;
import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.util.BitSet;

/**
 * 回路の偶数入力反転構造解析を行うクラス。
 *
 * 解析対象の回路の各段への入力に入力反転を1つだけ挿入した回路のうち、
 * SR等価となるものの入力反転コネクションを集めBitSetとして戻す。
 * 解析対象の回路がSRでない場合はnullを返す。
 *
 */
public class NonEvenInverterAnalyzer implements CircuitAnalyzer {
	/** このAnalyzerがサポートする解析タイプを表す文字列 */
	public static final String TYPE = "nonEvenInverters";

	public String[] getSupportedTypes() {
		return new String[] { TYPE };
	}

	/**
	 * Always uses a fresh SmartSREEvaluator; the analysis type and subtype are ignored.
	 */
	public Object analyze(final CircuitConfiguration circuit, final String analysisType, final Object analysisSubtype) {
		return analyzeNonEvenInverter((StandardCircuitConfiguration) circuit, new SmartSREEvaluator());
	}

	/**
	 * 偶数入力反転構造解析を行う。
	 * @param circuit 偶数入力反転構造解析を行う回路
	 * @param evaluator 偶数入力反転構造解析に使うEvaluator
	 * @return 偶数入力反転構造解析結果のBitSet
	 */
	public BitSet analyzeNonEvenInverter(final StandardCircuitConfiguration circuit, final SREEvaluator evaluator) {
		final BitSet result;

		// A null Boolean means the circuit has not been evaluated yet, so evaluation runs only
		// then, before the value is unboxed below.
		if (circuit.isSREquivalent() == null) {
			evaluator.evaluateSREquivalence(circuit);
		}

		if (circuit.isSREquivalent()) {
			Object feedForwardCount = circuit.getCircuitInfo("feedForwardConnectionCount");
			Object feedbackCount = circuit.getCircuitInfo("feedbackConnectionCount");
			final Integer ONE = 1;
			result = new BitSet();

			for (int stage = circuit.getSize(); stage >= 1; stage--) {
				// Each variant is a separate clone with exactly one inverting connection. Its info
				// mirrors what the enumerator stores, so evaluators see the same keys.
				final StandardCircuitConfiguration inverterInserted = circuit.clone();
				int connectionID = inverterInserted.convertToConnectionID(CircuitConfiguration.INVERT_CONNECTION, stage);
				inverterInserted.set(connectionID, true);
				inverterInserted.putCircuitInfo("inverterRemovedESR", circuit);
				inverterInserted.putCircuitInfo("feedForwardConnectionCount", feedForwardCount);
				inverterInserted.putCircuitInfo("feedbackConnectionCount", feedbackCount);
				inverterInserted.putCircuitInfo("inverterConnectionCount", ONE);
				// Only variants the evaluator accepts contribute their connection ID to the mask.
				if (evaluator.evaluateSREquivalence(inverterInserted)) {
					result.set(connectionID);
				}
			}
		} else {
			// この回路がSRでない場合はnonEvenInvertersMaskを作成しない。
			result = null;
		}

		return result;
	}
}
