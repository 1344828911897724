/*
 * Enumerates every circuit formed by switching on inverting-input connections of a given circuit,
 * and labels each one SR equivalent or not without running an evaluator on it. A mask of
 * single-inverter positions is taken from the circuit's cached info, or computed by
 * NonEvenInverterAnalyzer when no mask is cached. A variant is SR equivalent when the number of
 * its inverters outside that mask is even. Each thread holds its own list of combination
 * iterators, indexed by inverter count and built lazily from stage. Every enumeration resets and
 * reuses those iterators, and getTotalCount sums their counts.
 */
package net.brirora.sreep.evaluator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.brirora.sreep.EvaluatorFactory;
import net.brirora.sreep.SREEvaluator;
import net.brirora.sreep.SmartSREEvaluator;
import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.util.BitCombinationIterator;
import net.brirora.sreep.util.BitSet;

/**
 * 元となる回路に入力反転を挿入した回路を列挙し、SR等価性を評価するクラス
 *
 */
public class InverterInsertedSREEnumerator implements CircuitAnalyzer {
	/** このAnalyzerがサポートする解析タイプを表す文字列 */
	public static final String TYPE = "inverterInsertedCircuits";
	/**
	 * Number of stages: it fixes how many inverting connections exist (stage + 1) and how many
	 * iterators each thread's list holds (stage + 2).
	 */
	int stage;
	/**
	 * One list per thread because the iterators carry position state through reset and next; entry
	 * k walks all sets of exactly k inverting connections.
	 */
	ThreadLocal<List<BitCombinationIterator>> inverterSetIterators;
	EvaluatorFactory evaluatorFactory;

	/**
	 * インスタンスを作成する
	 * @param stage 段数
	 * @param evaluatorFactory 偶数入力反転構造解析に使用するSREEvaluatorのファクトリ。nullの場合はSmartSREEvaluatorを使用する。
	 */
	public InverterInsertedSREEnumerator(final int stage, final EvaluatorFactory evaluatorFactory) {
		this.stage = stage;
		this.evaluatorFactory = evaluatorFactory;
		inverterSetIterators = new ThreadLocal<List<BitCombinationIterator>>() {
			@Override
			protected synchronized List<BitCombinationIterator> initialValue() {
				return createInverterConnectionSetList();
			}
		};
	}

	public String[] getSupportedTypes() {
		return new String[] { TYPE };
	}

	/**
	 * The analysis type and subtype are ignored. This enumerates 1 up to size + 1 inverters and
	 * drops non-SR variants; the circuit must be a StandardCircuitConfiguration.
	 */
	public Object analyze(final CircuitConfiguration circuit, final String analysisType, final Object analysisSubtype) {
		return enumerateI2SREquivalents((StandardCircuitConfiguration) circuit, 1, -1, false);
	}

	/**
	 * 元となる回路に入力反転を挿入した全ての回路を列挙し、SR等価性評価とその結果をセットしたCircuitConfigurationのListを返す。
	 * @param circuit 元となる回路
	 * @param minInverter この解析で生成する回路に挿入する入力反転の最小数
	 * @param maxInverter この解析で生成する回路に挿入する入力反転の最大数
	 * @param containsNonSRE 戻り値に非SRを含める場合はtrue, 含めない場合はfalse
	 * @return 解析結果
	 */
	public List<CircuitConfiguration> enumerateI2SREquivalents(final StandardCircuitConfiguration circuit,
			final int minInverter, int maxInverter, final boolean containsNonSRE) {
		final int size = circuit.getSize();

		// A negative or too-large maximum becomes size + 1, the count of inverting connections.
		// For example, size 3 with -1 gives 4. Since the iterator list stops at index stage + 1,
		// size must not exceed stage.
		if (maxInverter < 0 || maxInverter > size + 1) {
			maxInverter = size + 1;
		}

		// A null mask means no cached analysis, or that the analysis found the original circuit
		// not SR; either way it is recomputed below.
		BitSet nonEvenInvertersMask = (BitSet) circuit.getCircuitInfo(NonEvenInverterAnalyzer.TYPE);

		if (nonEvenInvertersMask == null) {
			// 偶数入力反転構造解析がされていなければ、解析を行う。
			SREEvaluator evaluator;
			if (evaluatorFactory != null) {
				evaluator = evaluatorFactory.createEvaluator();
			} else {
				evaluator = new SmartSREEvaluator();
			}
			nonEvenInvertersMask = new NonEvenInverterAnalyzer().analyzeNonEvenInverter(circuit, evaluator);
		}

		ArrayList<CircuitConfiguration> result = new ArrayList<CircuitConfiguration>();

		// 偶数入力反転構造解析の結果、SR等価であることが判明した或いは
		// nonEvenInverterMaskがnullでも非SRも出力する場合は入力反転SRの列挙を行う。
		// それ以外の場合は列挙を行わない。

		if (nonEvenInvertersMask != null || containsNonSRE) {
			Object feedForwardCount = circuit.getCircuitInfo("feedForwardConnectionCount");
			Object feedbackCount = circuit.getCircuitInfo("feedbackConnectionCount");

			// minInverterが0の場合、入力反転を挿入しない元の回路を列挙結果に入れる
			int inverterCount = minInverter;
			// Count 0 adds the original circuit object itself, neither cloned nor re-flagged, and
			// then starts the loop at 1.
			if (inverterCount == 0) {
				result.add(circuit);
				inverterCount++;
			}

			List<BitCombinationIterator> localInverterSetIterators = inverterSetIterators.get();
			for (; inverterCount <= maxInverter; inverterCount++) {
				BitCombinationIterator inverterSets = localInverterSetIterators.get(inverterCount);
				// Reset is required because an earlier call on this thread may have consumed this
				// iterator.
				inverterSets.reset();
				while (inverterSets.hasNext()) {
					BitSet currentInverters = inverterSets.next();
					// Each combination gets its own clone with those inverter bits set and frozen.
					// It records the source circuit and carries the original connection counts.
					StandardCircuitConfiguration next = circuit.clone();
					next.set(currentInverters, true);
					next.setImmutable();
					next.putCircuitInfo("inverterRemovedESR", circuit);
					next.putCircuitInfo("feedForwardConnectionCount", feedForwardCount);
					next.putCircuitInfo("feedbackConnectionCount", feedbackCount);
					next.putCircuitInfo("inverterConnectionCount", inverterCount);
					if (nonEvenInvertersMask == null) {
						// この場合はSR等価性評価が不可能なので、非SRとして結果に加える。
						// containsNonSRE == trueで入ってきたときのみここに来る。
						next.setSREquivalent(false);
						result.add(next);
					} else {
						// Subtracts the inverters that sit in mask positions. For example, 3
						// inverters with 1 in the mask leaves 2, which is even, so the variant is
						// SR equivalent.
						int evenInverterCount = inverterCount - next.get(nonEvenInvertersMask).cardinality();
						if (evenInverterCount % 2 == 0) {
							next.setSREquivalent(true);
							result.add(next);
						} else {
							next.setSREquivalent(false);
							if (containsNonSRE) {
								result.add(next);
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Applies the same parity rule to a circuit that already stores "inverterConnectionCount", and
	 * writes the verdict onto it; a missing count fails when the null Integer is unboxed.
	 */
	public static boolean evaluateSREquivalance(final StandardCircuitConfiguration circuit, final BitSet nonEvenInvertersMask) {
		int inverterCount = (Integer) circuit.getCircuitInfo("inverterConnectionCount");
		int evenInverterCount = inverterCount - circuit.get(nonEvenInvertersMask).cardinality();
		boolean result = evenInverterCount % 2 == 0;
		circuit.setSREquivalent(result);
		return result;
	}

	/**
	 * この入力反転回路列挙クラスがあつかう段数で、指定された範囲の数の入力反転を挿入した回路の総数を取得する。
	 * @param minInverter 入力反転の最小数
	 * @param maxInverter 入力反転の最大数。負の値または段数+1を超える値の場合は段数+1とする。
	 * @return 入力反転を挿入した回路の総数。
	 * @see net.brirora.sreep.util.BitCombinationIterator#getTotalCount()
	 */
	public BigInteger getTotalCount(final int minInverter, int maxInverter) {
		// Clamps against stage rather than a circuit size, because the iterators were built from
		// stage.
		BigInteger result = BigInteger.ZERO;
		if (maxInverter < 0 || maxInverter > stage + 1) {
			maxInverter = stage + 1;
		}
		List<BitCombinationIterator> localInverterSetIterators = inverterSetIterators.get();
		for (int i = minInverter; i <= maxInverter; i++) {
			result = result.add(localInverterSetIterators.get(i).getTotalCount());
		}
		return result;
	}

	private List<BitCombinationIterator> createInverterConnectionSetList() {
		StandardCircuitConfiguration sample = StandardCircuitConfiguration.createMutable(stage);
		int[] connectionIDs = new int[stage + 1];
		int i = 0;
		// Collects the inverting-connection ID into each stage from stage + 1 down to 1; for stage
		// 3 these are the IDs for stages 4, 3, 2, 1.
		for (int toStage = stage + 1; toStage >= 1; toStage--) {
			connectionIDs[i++] = sample.convertToConnectionID(CircuitConfiguration.INVERT_CONNECTION, toStage);
		}

		ArrayList<BitCombinationIterator> list = new ArrayList<BitCombinationIterator>(stage);
		int min = 0;
		int max = stage + 1;
		// One iterator per count from 0 to stage + 1, so the list has stage + 2 entries; the
		// capacity given above is only an initial hint.
		for (int inverterCount = min; inverterCount <= max; inverterCount++) {
			list.add(new BitCombinationIterator(connectionIDs, inverterCount));
		}

		return list;
	}
}
