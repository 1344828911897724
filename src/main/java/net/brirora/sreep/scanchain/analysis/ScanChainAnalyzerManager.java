/*
 * Routes analysis requests to analyzers and caches the results on each scan chain. One manager per
 * circuit size is created lazily, and each holds a table from concrete configuration class to a
 * map from type key to analyzer, filled only for StandardScanChainConfiguration. A request first
 * checks the chain's circuit info, then runs the matching analyzer and stores a non-null result
 * back.
 */
package net.brirora.sreep.scanchain.analysis;

import java.util.HashMap;

import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.scanchain.StandardScanChainConfiguration;

public class ScanChainAnalyzerManager {

	private static HashMap<Integer, ScanChainAnalyzerManager> sharedInstances = new HashMap<Integer, ScanChainAnalyzerManager>();
	
	
	/**
	 * Creates one manager per size on first use; later calls with the same size return that same
	 * instance.
	 */
	public static ScanChainAnalyzerManager getSharedInstance(int size) {
		ScanChainAnalyzerManager result = sharedInstances.get(size);
		if (result == null) {
			result = new ScanChainAnalyzerManager(size);
			sharedInstances.put(size, result);
		}
		return result;
	}

	/**
	 * Lookup uses scanChain.getClass(), so only the exact runtime class matches, not a superclass.
	 */
	HashMap<Class<? extends ScanChainConfiguration>, HashMap<String, ScanChainAnalyzer>> optimizedAnalyzers;
	
	public ScanChainAnalyzerManager(int size) {
		HashMap<String, ScanChainAnalyzer> standardAnalyzers = new HashMap<String, ScanChainAnalyzer>();
		
		registerAnalyzer(standardAnalyzers, new DifferentialGroupAnalyzer());
		registerAnalyzer(standardAnalyzers, new DifferentialOutputAnalyzer());
		registerAnalyzer(standardAnalyzers, new EstimatedStateCoincidenceAnalyzer());

		optimizedAnalyzers = new HashMap<Class<? extends ScanChainConfiguration>, HashMap<String,ScanChainAnalyzer>>();
		
		optimizedAnalyzers.put(StandardScanChainConfiguration.class, standardAnalyzers);
	}
	
	/**
	 * Maps every type key the analyzer reports to it; a key reported again by a later analyzer
	 * replaces the earlier entry.
	 */
	void registerAnalyzer(HashMap<String, ScanChainAnalyzer> analyzers, ScanChainAnalyzer analyzer) {
		for(String type: analyzer.getSupportedTypes()) {
			analyzers.put(type, analyzer);
		}
	}
	
	public Object analyze(ScanChainConfiguration scanChain, String analysisType) {
		Object result = scanChain.getCircuitInfo(analysisType);
		// Null results are not stored, so they are recomputed on every call.
		if (result == null) {
			result = optimizedAnalyzers.get(scanChain.getClass()).get(analysisType).analyze(scanChain, analysisType, null);
			if (result != null) {
				scanChain.putCircuitInfo(analysisType, result);
			}
		}
		return result;
	}
	
	public Object analyze(ScanChainConfiguration scanChain, String analysisType, Object analysisSubtype) {
		// The key joins type and subtype as strings: type "x" with subtype 3 gives "x3", and a
		// null subtype gives "xnull", a different key from the one the two-argument form uses.
		Object result = scanChain.getCircuitInfo(analysisType + analysisSubtype);
		if (result == null) {
			result = optimizedAnalyzers.get(scanChain.getClass()).get(analysisType).analyze(scanChain, analysisType, analysisSubtype);
			if (result != null) {
				scanChain.putCircuitInfo(analysisType + analysisSubtype, result);
			}
		}
		return result;
	}

	/**
	 * 等価となる死活状態の差分の列を生成する。
	 *
	 * @param scanChainConfiguration
	 * @return　差分死活列の文字列
	 */
	public String calcDifferentialGroup(
			ScanChainConfiguration scanChainConfiguration) {
		// The group analyzer itself fetches differential outputs through the shared manager, so
		// both results end up cached on the chain.
		return (String)analyze(scanChainConfiguration, DifferentialGroupAnalyzer.TYPE);
	}

	/**
	 * 差分の理由を得る。
	 * @param scanChain
	 * @return 内部入力ごとの差分出力列
	 */
	public String[] calcDifferentialOutputs(ScanChainConfiguration scanChain) {
		return (String[]) analyze(scanChain, DifferentialOutputAnalyzer.TYPE);
	}

	/**
	 * 推定した初期状態の一致度を得る。
	 * @param scanChain
	 * @return 一致度の文字列の配列
	 */
	public String[] calcEstimatedStateCoincidence(
			ScanChainConfiguration scanChain) {
		return (String[]) analyze(scanChain, EstimatedStateCoincidenceAnalyzer.TYPE);
	}


}
