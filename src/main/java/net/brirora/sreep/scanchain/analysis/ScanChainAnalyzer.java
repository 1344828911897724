/*
 * Contract for an analysis: it names the type keys it handles and computes a result for one scan
 * chain.
 */
package net.brirora.sreep.scanchain.analysis;

import net.brirora.sreep.scanchain.ScanChainConfiguration;

public interface ScanChainAnalyzer {

	String[] getSupportedTypes();

	Object analyze(ScanChainConfiguration scanChain, String analysisType, Object analysisSubtype);


}
