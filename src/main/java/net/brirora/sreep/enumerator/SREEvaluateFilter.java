/*
 * Passes every candidate and only makes sure each one has had its SR equivalence evaluated, using
 * an evaluator built once for the given stage count.
 */
package net.brirora.sreep.enumerator;

import net.brirora.sreep.EvaluatorFactory;
import net.brirora.sreep.SREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * 回路のSR等価性を判定するフィルタ。
 * 
 *
 */
public class SREEvaluateFilter  implements CircuitFilter {

	private SREEvaluator evaluator;

	/**
	 * インスタンスを構築する。
	 * @param stage 段数
	 */
	public SREEvaluateFilter(int stage) {
		evaluator = EvaluatorFactory.createEvaluatorFactory(stage).createEvaluator();
	}

	@Override
	public boolean filter(CircuitConfiguration candidate) {
		// A null result means the candidate has not been evaluated yet, so candidates that already
		// carry a result are not evaluated again.
		if (candidate.isSREquivalent() == null) {
			evaluator.evaluateSREquivalence(candidate);
		}

		return true;
	}

}
