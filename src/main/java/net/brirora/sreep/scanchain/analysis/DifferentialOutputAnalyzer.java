/*
 * Builds, for each internal scan-chain input, a string showing at which output times that input
 * reaches the output. The simulator symbolically expands each output variable, and flip-flop
 * variables that have an initial expression on the chain are substituted until none remain. The
 * presence of each internal input variable is then recorded as 'd' or '-', and the resulting array
 * is also stored on the chain under TYPE.
 */
package net.brirora.sreep.scanchain.analysis;

import java.util.TreeSet;

import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public class DifferentialOutputAnalyzer implements ScanChainAnalyzer {

	public final static String TYPE = "differentialOutputs";

	@Override
	public String[] getSupportedTypes() {
		return new String[] { TYPE };
	}

	@Override
	public Object analyze(ScanChainConfiguration scanChain, String analysisType, Object analysisSubtype) {
		SymbolicSimulator simulator = SymbolicSimulator.getSimulator(scanChain
				.getCircuitConfiguration());
		return calcDifferentialOutputs(simulator, scanChain);
	}


	public String[] calcDifferentialOutputs(SymbolicSimulator simulator,
			ScanChainConfiguration scanChain) {

		int usedCount = scanChain.getScanChainIOCount();
		StringBuffer[] result = new StringBuffer[usedCount];
		for (int i = 0; i < result.length; i++) {
			result[i] = new StringBuffer();
		}

		int size = scanChain.getCircuitConfiguration().getSize();

		// Runs size+1 times for output variables 1..size+1, so each string has length size+1; for
		// size 2, an input present only at outputs 1 and 3 yields "d-d".
		for (int time = 0; time <= size; time++) {
			SymbolicVariable target = SymbolicVariable.createOutputVariable(time + 1);
			// The in-place substitution done by expansion is applied to this clone.
			XorExpression outputExpression = simulator.expansionAll(target).clone();
			expansion(outputExpression, scanChain);
			for (int i = 0; i < result.length; i++) {
				if (outputExpression.contains(SymbolicVariable
						.createScanChainInternalInputVariable(i + 1))) {
					result[i].append("d");
				} else {
					result[i].append("-");
				}
			}
		}

		String[] differentialOutputArray = new String[result.length];

		TreeSet<String> sortedResult = new TreeSet<String>();

		StringBuffer diff = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			diff.append("(");
			diff.append(result[i]);
			diff.append(")");
			String s = result[i].toString();
			differentialOutputArray[i] = s;
			sortedResult.add(s);
		}

		// Stored on the chain so later lookups through the manager find it without recomputing.
		scanChain.putCircuitInfo(TYPE, differentialOutputArray);
		return differentialOutputArray;
	}

	/**
	 * Substitutes in place each variable that has an initial FF expression: v is xored out and its
	 * expression xored in, and when that expression is empty v simply drops out.
	 */
	private void expansion(XorExpression expression, ScanChainConfiguration scanChain) {
		for (int i = 0; i < expression.size(); i++) {
			SymbolicVariable v = expression.get(i);
			XorExpression initialValueExpression = scanChain.getInitialFFExpression(v);
			if (initialValueExpression != null) {
				expression.xor(v);
				if (initialValueExpression.size() > 0) {
					expression.xor(initialValueExpression);
				}
				// Restarts from index 0 because the expression has changed and the substituted
				// terms may themselves need substitution; the loop ends only after a full pass
				// finds none.
				i = -1;
			}
		}
	}


}
