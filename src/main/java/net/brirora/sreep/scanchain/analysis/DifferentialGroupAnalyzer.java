/*
 * Turns the per-input differential output patterns of a scan chain into one canonical string. The
 * patterns come from the shared manager, so they are cached on the chain; they are then sorted,
 * de-duplicated, and each is wrapped in parentheses.
 */
package net.brirora.sreep.scanchain.analysis;

import java.util.Arrays;
import java.util.TreeSet;

import net.brirora.sreep.scanchain.ScanChainConfiguration;

public class DifferentialGroupAnalyzer implements ScanChainAnalyzer {

	public final static String TYPE = "differentialGroupName";

	@Override
	public String[] getSupportedTypes() {
		return new String[] { TYPE };
	}

	@Override
	public Object analyze(ScanChainConfiguration scanChain, String analysisType, Object analysisSubtype) {
		int size = scanChain.getCircuitConfiguration().getSize();
		String[] outputs = ScanChainAnalyzerManager.getSharedInstance(size).calcDifferentialOutputs(scanChain);
		// The TreeSet sorts and drops duplicates, so {"d-", "-d", "d-"} becomes "(-d)(d-)",
		// because '-' sorts before 'd'.
		TreeSet<String> sortedResult = new TreeSet<String>();
		sortedResult.addAll(Arrays.asList(outputs));
		StringBuffer normalizedDiff = new StringBuffer();
		for (String o : sortedResult) {
			normalizedDiff.append("(");
			normalizedDiff.append(o);
			normalizedDiff.append(")");
		}
		return normalizedDiff.toString();
	}

}
