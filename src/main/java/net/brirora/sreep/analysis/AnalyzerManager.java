/*
 * Sends named analyses of a circuit to analyzer objects and caches their results on the circuit
 * itself. One manager per circuit size is shared. Its constructor builds a type-to-analyzer table
 * for each circuit class; the BS and LI tables start from the standard set and replace entries
 * with size-specific counters. analyze checks the circuit's own info cache first, then calls the
 * analyzer for the circuit's exact class and stores any non-null result, and the typed helpers
 * cast that object.
 */
package net.brirora.sreep.analysis;

import java.util.HashMap;

import net.brirora.sreep.Constants;
import net.brirora.sreep.SmartSREEvaluator;
import net.brirora.sreep.SymbolicSREStateMapper;
import net.brirora.sreep.circuit.BACircuitConfiguration;
import net.brirora.sreep.circuit.BSCircuitConfiguration;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.debruijn.StateValueMappingAnalyzer;
import net.brirora.sreep.evaluator.InverterInsertedSREEnumerator;
import net.brirora.sreep.evaluator.NonEvenInverterAnalyzer;
import net.brirora.sreep.statical.AncestorMatcher;
import net.brirora.sreep.statical.BSFeedForwardConnectionCounter;
import net.brirora.sreep.statical.BSFeedbackConnectionCounter;
import net.brirora.sreep.statical.BSInverterConnectionCounter;
import net.brirora.sreep.statical.DescendantMatcher;
import net.brirora.sreep.statical.ESRClassAnalyzer;
import net.brirora.sreep.statical.FeedForwardConnectionCounter;
import net.brirora.sreep.statical.FeedbackConnectionCounter;
import net.brirora.sreep.statical.InverterConnectionCounter;
import net.brirora.sreep.statical.InverterRemovedESRSynthesizer;
import net.brirora.sreep.statical.LIFeedForwardConnectionCounter;
import net.brirora.sreep.statical.LIFeedbackConnectionCounter;
import net.brirora.sreep.statical.LIInverterConnectionCounter;

/**
 * サーキットに関する分析をまとめる場所
 * 
 */
public class AnalyzerManager {
	/**
	 * One manager exists per circuit size; it is created on first request and reused afterwards.
	 */
	private static HashMap<Integer, AnalyzerManager> sharedInstances = new HashMap<Integer, AnalyzerManager>();

	public static AnalyzerManager getSharedInstance(int size) {
		AnalyzerManager result = sharedInstances.get(size);
		if (result == null) {
			result = new AnalyzerManager(size);
			sharedInstances.put(size, result);
		}
		return result;
	}

	/**
	 * Keyed first by exact circuit class, then by analysis type; BA shares the standard map
	 * itself, while BS and LI get copies.
	 */
	HashMap<Class<? extends StandardCircuitConfiguration>, HashMap<String, CircuitAnalyzer>> optimizedAnalyzers;

	/**
	 * 必要なインスタンスを生成して分析システムを構成する
	 * 
	 * @param size
	 *            サーキットのサイズ
	 */
	public AnalyzerManager(int size) {
		HashMap<String, CircuitAnalyzer> standardAnalyzers;
		HashMap<String, CircuitAnalyzer> analyzers;

		standardAnalyzers = new HashMap<String, CircuitAnalyzer>();
		registerAnalyzer(standardAnalyzers, new FeedForwardConnectionCounter());
		registerAnalyzer(standardAnalyzers, new FeedbackConnectionCounter());
		registerAnalyzer(standardAnalyzers, new InverterConnectionCounter());
		registerAnalyzer(standardAnalyzers, new DescendantMatcher());
		registerAnalyzer(standardAnalyzers, new AncestorMatcher());
		registerAnalyzer(standardAnalyzers, new ESRClassAnalyzer());
		registerAnalyzer(standardAnalyzers, new SymbolicSREStateMapper());
		registerAnalyzer(standardAnalyzers, new SmartSREEvaluator());
		registerAnalyzer(standardAnalyzers, new InverterRemovedESRSynthesizer());
		registerAnalyzer(standardAnalyzers, new NonEvenInverterAnalyzer());
		// The enumerator is built for this size, so even the standard table is specific to one
		// size.
		registerAnalyzer(standardAnalyzers, new InverterInsertedSREEnumerator(size,
				null));
		registerAnalyzer(standardAnalyzers, new StateValueMappingAnalyzer());
		optimizedAnalyzers = new HashMap<Class<? extends StandardCircuitConfiguration>, HashMap<String, CircuitAnalyzer>>();
		optimizedAnalyzers.put(BACircuitConfiguration.class, standardAnalyzers);

		// The standard table is copied so that BS entries never leak into the BA table;
		// registering the BS counters replaces any standard entry with the same type name.
		analyzers = new HashMap<String, CircuitAnalyzer>(standardAnalyzers);
		registerAnalyzer(analyzers, new BSFeedForwardConnectionCounter(size));
		registerAnalyzer(analyzers, new BSFeedbackConnectionCounter(size));
		registerAnalyzer(analyzers, new BSInverterConnectionCounter(size));
		optimizedAnalyzers.put(BSCircuitConfiguration.class, analyzers);
		// LI gets a table only for sizes that LICircuitConfiguration accepts; for other sizes no
		// LI table is registered.
		if (LICircuitConfiguration.isSupportedSize(size)) {
			analyzers = new HashMap<String, CircuitAnalyzer>(standardAnalyzers);
			registerAnalyzer(analyzers, new LIFeedForwardConnectionCounter(
					size));
			registerAnalyzer(analyzers, new LIFeedbackConnectionCounter(size));
			registerAnalyzer(analyzers, new LIInverterConnectionCounter(size));
			optimizedAnalyzers.put(LICircuitConfiguration.class, analyzers);
		}
	}

	/**
	 * 分析可能な分析タイプを登録する
	 * 
	 * @param analyzers
	 *            登録先
	 * @param analyzer
	 *            登録する分析
	 */
	void registerAnalyzer(HashMap<String, CircuitAnalyzer> analyzers,
			CircuitAnalyzer analyzer) {
		// An analyzer is stored once for each type it reports; when two analyzers report the same
		// type, the one registered later wins.
		String[] types = analyzer.getSupportedTypes();
		for (int i = 0; i < types.length; i++) {
			analyzers.put(types[i], analyzer);
		}
	}

	/**
	 * 分析する
	 * 
	 * @param circuit
	 * @param analysisType
	 * @return 分析結果
	 */
	public Object analyze(CircuitConfiguration circuit, String analysisType) {
		// The circuit is the cache, keyed by type name; a null result is not stored, so it is
		// recomputed on every call.
		Object result = circuit.getCircuitInfo(analysisType);
		if (result == null) {
			// The lookup uses getClass(), so a subclass of a registered class has no table of its
			// own.
			result = optimizedAnalyzers.get(circuit.getClass())
					.get(analysisType).analyze(circuit, analysisType, null);
			if (result != null) {
				circuit.putCircuitInfo(analysisType, result);
			}
		}
		return result;
	}

	/**
	 * 分析する（分析の種類も必要な場合）
	 * 
	 * @param circuit
	 * @param analysisType
	 * @param analysisSubtype
	 * @return 分析結果
	 */
	public Object analyze(CircuitConfiguration circuit, String analysisType,
			Object analysisSubtype) {
		// The cache key is the type name followed by the subtype's string form; for example, the
		// state-map type with true becomes TYPE+"true", separate from the plain TYPE entry.
		Object result = circuit.getCircuitInfo(analysisType + analysisSubtype);
		if (result == null) {
			result = optimizedAnalyzers.get(circuit.getClass())
					.get(analysisType)
					.analyze(circuit, analysisType, analysisSubtype);
			if (result != null) {
				circuit.putCircuitInfo(analysisType + analysisSubtype, result);
			}
		}
		return result;
	}

	public int countFeedForwardConnection(CircuitConfiguration circuit) {
		// The cast assumes that the counter registered under this type returns an Integer.
		return ((Integer) this.analyze(circuit, FeedForwardConnectionCounter.TYPE))
				.intValue();
	}

	public int countFeedbackConnection(CircuitConfiguration circuit) {
		return ((Integer) this.analyze(circuit, FeedbackConnectionCounter.TYPE))
				.intValue();
	}

	public int countInverterConnection(CircuitConfiguration circuit) {
		return ((Integer) this.analyze(circuit, InverterConnectionCounter.TYPE))
				.intValue();
	}

	public boolean analyzeIsDescendantOf(CircuitConfiguration circuit,
			CircuitConfiguration ancestorCircuit) {
		// The ancestor circuit is the subtype, so each pairing is cached under its own key, built
		// from that circuit's string form.
		return (Boolean) this.analyze(circuit, DescendantMatcher.TYPE, ancestorCircuit);
	}

	public boolean analyzeIsAncestorOf(CircuitConfiguration circuit,
			CircuitConfiguration descendant) {
		return (Boolean) this.analyze(circuit, AncestorMatcher.TYPE, descendant);
	}

	public Constants.SRClass analyzeESRClass(CircuitConfiguration circuit) {
		return (Constants.SRClass) this.analyze(circuit, ESRClassAnalyzer.TYPE);
	}

	public SymbolicSREStateMapper.Result analyzeStateMap(
			CircuitConfiguration circuit) {
		return (SymbolicSREStateMapper.Result) this.analyze(circuit, SymbolicSREStateMapper.TYPE);
	}

	public SymbolicSREStateMapper.Result analyzeStateMapForSRQE(CircuitConfiguration circuit) {
		// Passing true selects the SRQE variant and keeps its result apart from analyzeStateMap's.
		return (SymbolicSREStateMapper.Result) this.analyze(circuit, SymbolicSREStateMapper.TYPE,
				true);
	}

	public boolean analyzeSREquivalance(CircuitConfiguration circuit) {
		return ((Boolean) this.analyze(circuit, SmartSREEvaluator.TYPE))
				.booleanValue();
	}

	public int[] analyzeStateValueMapping(CircuitConfiguration circuit) {
		// Repeated calls return the same cached array object, so a caller that changes it also
		// changes what later callers see.
		return (int[]) this.analyze(circuit, StateValueMappingAnalyzer.TYPE);
	}

}
