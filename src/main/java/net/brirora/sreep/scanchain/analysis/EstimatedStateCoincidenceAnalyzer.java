/*
 * For one scan chain, compares the scan input bits that lead to each state with the state's own
 * bit string after chosen dummy flip-flop positions are blanked, and counts matches for each dummy
 * set. It maps every state number to a scan-in bit string using the simulator's initial values and
 * the state-value mapping, then scores the group's two estimated dummy sets (offset 1) and every
 * combination from CombinationIterator of size minus I/O count flip-flops (offset 0). The chain
 * must carry "differentialGroup" in its circuit info. The result lists the overall totals first,
 * then one line per dummy set.
 */
package net.brirora.sreep.scanchain.analysis;

import java.util.ArrayList;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.scanchain.ScanChainSimulationResultSet;
import net.brirora.sreep.scanchain.ScanChainSimulator;
import net.brirora.sreep.ui.base.ESRStateDiagramView;
import net.brirora.sreep.util.CombinationIterator;

public class EstimatedStateCoincidenceAnalyzer implements ScanChainAnalyzer {

	public final static String TYPE = "estimatedStateCoincidences";

	@Override
	public String[] getSupportedTypes() {
		return new String[] { TYPE };
	}

	/**
	 * Copies each state string and replaces the character at each position dummy minus offset with
	 * a space, then adds a label such as "D{FF1,FF3}" as an extra last element. Example: "1011"
	 * with dummies {2} and offset 1 becomes "1 11". A position outside the string throws.
	 */
	public static String[] calcInitialValuesAsSRWithDummies(String[] stateNumberStrings, int[] dummies, int offset, String label) {
		String[] initialValueStringsAsSR = new String[stateNumberStrings.length + 1];
		{
			StringBuffer initialValue = new StringBuffer();
			for (int stateValue = stateNumberStrings.length - 1; stateValue >= 0; stateValue--) {
				initialValue.delete(0, initialValue.length());
				initialValue.append(stateNumberStrings[stateValue]);
				for (int dummy : dummies) {
					initialValue.replace(dummy - offset, dummy + 1 - offset, " ");
				}
				initialValueStringsAsSR[stateValue] = initialValue.toString();
			}
		}

		{
			StringBuffer dummiesString = new StringBuffer(label);
			dummiesString.append("{");
			for (int dummy : dummies) {
				dummiesString.append("FF");
				dummiesString.append(Integer.toString(dummy));
				dummiesString.append(",");
			}
			// The trailing comma is dropped only when some dummy was written, so an empty set
			// gives "label{}".
			if (dummies.length != 0) {
				dummiesString.deleteCharAt(dummiesString.length() - 1);
			}
			dummiesString.append("}");
			initialValueStringsAsSR[initialValueStringsAsSR.length - 1] = dummiesString.toString();
		}
		return initialValueStringsAsSR;
	}

	/**
	 * After each trimmed estimate, appends "." when the state has no target, " " when lengths
	 * differ, "*" on a match and "!" on a mismatch; only the last two are counted, and counts[0]
	 * and counts[1] accumulate across calls. Example: targets {"01", null} with estimates {"0 1",
	 * "1 1"} under label D give "D=01*11.(1/1)".
	 */
	private String calcCoincedence(String[] targetInitialValues, String[] estimatedInitialValues, int[] counts) {
		StringBuffer result = new StringBuffer(estimatedInitialValues[estimatedInitialValues.length - 1]);
		result.append("=");
		int coincedenceCount = 0;
		int nonCoincedenceCount = 0;
		for (int stateNumber = 0; stateNumber < targetInitialValues.length; stateNumber++) {
			String trimmed = estimatedInitialValues[stateNumber].replaceAll(" ", "");
			result.append(trimmed);
			if (targetInitialValues[stateNumber] == null) {
				result.append(".");
			} else if (targetInitialValues[stateNumber].length() != trimmed.length()) {
				result.append(" ");
			} else if (targetInitialValues[stateNumber].equals(trimmed)) {
				result.append("*");
				coincedenceCount++;
			} else {
				result.append("!");
				nonCoincedenceCount++;
			}
		}
		result.append("(");
		counts[0] += coincedenceCount;
		result.append(coincedenceCount);
		result.append("/");
		counts[1] += nonCoincedenceCount;
		result.append(coincedenceCount + nonCoincedenceCount);
		result.append(")");
		return result.toString();
	}
	

	@Override
	public Object analyze(ScanChainConfiguration scanChain, String analysisType, Object analysisSubtype) {
		ArrayList<String> result = new ArrayList<String>();

		int size = scanChain.getCircuitConfiguration().getSize();
		int scanChainIOCount = scanChain.getScanChainIOCount();
		ScanChainSimulationResultSet.DifferentialOutputGroup differentialGroup = (ScanChainSimulationResultSet.DifferentialOutputGroup) scanChain
		.getCircuitInfo("differentialGroup");
		
		
		// One entry per state: a size of 4 gives 16 states.
		int stateCount = (int)Math.pow(2, size);
		String[] stateNumberStrings = new String[stateCount];
		for (int i = 0; i < stateCount; i++) {
			stateNumberStrings[i] = ESRStateDiagramView.toBitLRString(i, size);
		}
		
		String[] initialValueStrings = new String[stateCount];
		ScanChainSimulator sim = new ScanChainSimulator(scanChain.getCircuitConfiguration());
		long[] initialStateValues = sim.calcInitialStateValues(scanChain);
		int[] stateNumberToValue = AnalyzerManager.getSharedInstance(size).analyzeStateValueMapping(scanChain.getCircuitConfiguration());
		// For each state, picks the first scan input index j whose simulated initial value equals
		// the state's value and writes j as scanChainIOCount bits; a state with no such j stays
		// null and is later marked ".".
		for (int i = 0; i < stateCount; i++) {
			int stateValue = stateNumberToValue[i];
			for (int j = 0; j < initialStateValues.length; j++) {
				if (initialStateValues[j] == stateValue) {
					initialValueStrings[i] = ESRStateDiagramView.toBitLRString(j, scanChainIOCount);
					break;
				}
			}
		}
		int[] coincedenceCounts = new int[2];
		{
			int[] dummiesAsLF2 = differentialGroup.getEstimatedDummiesAsLF2SR();
			result.add(calcCoincedence(initialValueStrings, calcInitialValuesAsSRWithDummies(stateNumberStrings, dummiesAsLF2, 1, "D(LF2)"),
					coincedenceCounts));
		}
		{
			int[] dummiesAsLF = differentialGroup.getEstimatedDummiesAsLFSR();
			result.add(calcCoincedence(initialValueStrings, calcInitialValuesAsSRWithDummies(stateNumberStrings, dummiesAsLF, 1, "D(LF)"),
					coincedenceCounts));
		}
		{
			// Each choice of size minus scanChainIOCount flip-flops leaves as many characters as
			// there are I/O bits, so trimmed strings can match target lengths; size 4 with 2 I/O
			// gives 6 sets.
			CombinationIterator ffSelector = new CombinationIterator(size, size
					- scanChainIOCount);
			while (ffSelector.hasNext()) {
				int[] dummies = ffSelector.next();
				result.add(calcCoincedence(initialValueStrings, calcInitialValuesAsSRWithDummies(stateNumberStrings, dummies, 0, "D"),
						coincedenceCounts));
			}
		}
		// Totals over all dummy sets go first, as matches over compared states, for example
		// "5/12".
		result.add(0, coincedenceCounts[0] + "/" + (coincedenceCounts[0] + coincedenceCounts[1]));
		return result.toArray(new String[result.size()]);
	}
	
}
