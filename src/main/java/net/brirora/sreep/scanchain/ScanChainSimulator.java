/*
 * Computes, for scan chains on a circuit, the flip-flop states reached from every scan input
 * pattern, names for those state sets, and which flip-flops look like dummies judging by
 * differential outputs. Results are cached in each chain's circuit info or in its differential
 * group, so repeat calls return the stored value. The nested enumerator builds every chain where a
 * chosen set of flip-flops is fed by internal scan inputs and each remaining flip-flop gets a
 * constant or input-derived dummy expression.
 */
package net.brirora.sreep.scanchain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;
import net.brirora.sreep.util.CombinationIterator;

public class ScanChainSimulator {

	CircuitConfiguration circuit;

	SymbolicSimulator simulator;

	public ScanChainSimulator (CircuitConfiguration c)
	{
		this.circuit = c;
		this.simulator = SymbolicSimulator.getSimulator(c);
	}

	/**
	 * 
	 * @param scanChain scan chain with symbolic initial FF expressions.
	 * @return the state value for each possible input state
	 */
	public long[] calcInitialStateValues(ScanChainConfiguration scanChain) {
		// A cached array is returned as the same reference, so changing it changes what later
		// calls see.
		long[] result = (long[])scanChain.getCircuitInfo("initialStateValues");

		if ( result != null ) {
			return result;
		}

		XorExpression[] initialFFExpressions = scanChain.getInitialFFExpressions();

		int size = scanChain.getCircuitConfiguration().getSize();
		int scanChainIOCount = scanChain.getScanChainIOCount(); // used FF Count
		// One state per scan input pattern: with 3 inputs stateCount is 8, and state 5 (binary
		// 101) sets inputs 1 and 3.
		int stateCount = (int)Math.pow(2, scanChainIOCount);
		result = new long[stateCount];

		// for each possible input states
		for ( int state = 0; state < stateCount; state++ ) {

			// set the state value to each initialized FF
			long stateValue = 0;

			// Bit i of stateValue stands for FF i (0-based), so a long holds at most 64 FFs.
			for ( int i = 0; i < size; i++ ) {

				boolean invalid = false;
				boolean stateBit = false;
				// The FF bit is the XOR of its variables: an invert flips it and input k adds bit
				// k-1 of state, so x1 ^ invert at state 2 reads 0 from x1 and ends at 1. Any other
				// kind of variable marks the FF invalid and leaves its bit 0, as does an
				// expression with no variables.
				for ( SymbolicVariable v : initialFFExpressions[i].variables() )
				{
					if ( !v.isScanChainInternalInput() && !v.isInvert() ) {
						invalid = true;
						break;
					}
					invalid = false;

					if ( v.isInvert() ) {
						stateBit = !stateBit;
						continue;
					}
					stateBit ^= (state & (1L << (v.getIndex() - 1))) != 0;
				}

				if ( !invalid ) {
					if (stateBit) {
						stateValue |= (1L << i);
					}
				}
			}
			result[state] = stateValue;
		}

		scanChain.putCircuitInfo("initialStateValues", result);
		return result;
	}

	public String calcInitialStateValuesGroupName(ScanChainConfiguration scanChain) {
		String result = (String)scanChain.getCircuitInfo("initialStateValuesGroupName");

		if ( result != null ) {
			return result;
		}

		// Writes each state value as size bits, FF 0 first, joining states with '-': size 2 and
		// values {1, 2} give "10-01". The width comes from this simulator's circuit, not the
		// chain's.
		StringBuffer initialStateValuesGroupName = new StringBuffer();
		int size = circuit.getSize();
		long[] initialStateValues = calcInitialStateValues(scanChain);

		for ( int i = 0; i < initialStateValues.length; i++ ) {
			for ( int b = 0; b < size; b++ ) {
				initialStateValuesGroupName.append(
						(initialStateValues[i] & (1L << b)) != 0 ? "1" : "0");
			}
			// Stopping here keeps a '-' from following the last state.
			if (i+1 >= initialStateValues.length) break;
			initialStateValuesGroupName.append("-");
		}

		result = initialStateValuesGroupName.toString();
		scanChain.putCircuitInfo("initialStateValuesGroupName", result);

		return result;
	}

	public String calcInitialStateNumbersGroupName(ScanChainConfiguration scanChain) {
		String result = (String)scanChain.getCircuitInfo("initialStateNumbersGroupName");
		if ( result != null ) {
			return result;
		}

		int size = circuit.getSize();
		// Each initial state value becomes the first index j whose stateValues entry equals it:
		// stateValues {0, 3, 1, 2} and values {1, 2} give "2-3". A value with no match adds
		// nothing, leaving an empty field between separators.
		int[] stateValues = AnalyzerManager.getSharedInstance(size).analyzeStateValueMapping(circuit);

		StringBuffer groupName = new StringBuffer();
		long[] initialStateValues = calcInitialStateValues(scanChain);

		for ( int i = 0; i < initialStateValues.length; i++ ) {

			for ( int j = 0; j < stateValues.length; j++ ) {
				if ( stateValues[j] == initialStateValues[i] ) {
					groupName.append(j);
					break;
				}
			}
			if ( i+1 >= initialStateValues.length) break;

			groupName.append("-");
		}

		result = groupName.toString();
		scanChain.putCircuitInfo("initialStateNumbersGroupName", result);

		return result;
	}

	/**
	 * Estimates dummies from scan chain and its differential group.
	 */
	public String estimateDummies(ScanChainSimulationResultSet resultSet, ScanChainConfiguration scanChain) {

		// Chains resolving to the same group share the estimate, so only the first call for a
		// group computes it.
		ScanChainSimulationResultSet.DifferentialOutputGroup group = resultSet.getDifferentialOutputGroup(scanChain);

		String result = group.getEstimatedDummies();
		if ( result != null ) {
			return result;
		}

		String[] differentialOutputArray = group.getDifferentialOutputs();

		int size = scanChain.getCircuitConfiguration().getSize();
		// Expected dummies are the FFs not covered by a differential output; size 4 with 3 outputs
		// expects one dummy.
		int actualDummyCount = size - differentialOutputArray.length;

		int[] detectFFAsLF2SR = new int[size];
		int[] detectFFAsLFSR = new int[size];

		// An output's first 'd' marks a detecting FF in the LFSR view and its last 'd' in the
		// LF2SR view, with string position p counted into slot size-p-1. With size 4 and "0d1d",
		// LFSR counts FF 3 (slot 2) and LF2SR counts FF 1 (slot 0). A string without 'd' gives
		// slot size and throws ArrayIndexOutOfBoundsException.
		for ( String o : differentialOutputArray ) {
			int i = o.indexOf('d');
			detectFFAsLFSR[size-i-1] += 1;
			int i2 = o.lastIndexOf('d');
			detectFFAsLF2SR[size-i2-1] += 1;
		}

		StringBuffer dummies = new StringBuffer();

		ArrayList<Integer> dummyFFsAsLF2SR = new ArrayList<Integer>();
		ArrayList<Integer> dummyFFsAsLFSR = new ArrayList<Integer>();

		// FFs no output detects are the estimated dummies, kept as 1-based numbers in ascending
		// order.
		for ( int i = 0; i < size; i++ ) {
			if ( detectFFAsLF2SR[i] == 0 ) {
				dummyFFsAsLF2SR.add(i+1);
			}
			if ( detectFFAsLFSR[i] == 0 ) {
				dummyFFsAsLFSR.add(i+1);
			}
		}

		dummies.append("LF2SR");

		// '(x)' flags a view whose dummy count differs from actualDummyCount.
		if ( dummyFFsAsLF2SR.size() != actualDummyCount ) {
			dummies.append("(x)");
		}

		dummies.append("=>");

		int[] estimatedDummiesAsLF2SR = new int[dummyFFsAsLF2SR.size()];
		int i = 0;
		for ( Integer ff: dummyFFsAsLF2SR ) {
			estimatedDummiesAsLF2SR[i++] = ff;
			dummies.append(ff);
			dummies.append(" ");
		}

		group.setEstimatedDummiesAsLF2SR(estimatedDummiesAsLF2SR);

		dummies.append(" LFSR");

		if ( dummyFFsAsLFSR.size() != actualDummyCount ) {
			dummies.append("(x)");
		}

		dummies.append("=>");

		int[] estimatedDummiesAsLFSR = new int[dummyFFsAsLFSR.size()];
		i = 0;
		for ( Integer ff: dummyFFsAsLFSR ) {
			estimatedDummiesAsLFSR[i++] = ff;
			dummies.append(ff);
			dummies.append(" ");
		}

		group.setEstimatedDummiesAsLFSR(estimatedDummiesAsLFSR);

		// The string looks like "LF2SR=>2 4  LFSR(x)=>4 ", each number followed by a space.
		result = dummies.toString();
		group.setEstimatedDummies(result);

		return result;
	}

	public static Iterable<ScanChainConfiguration> createDummyInsertedScanChains(
			CircuitConfiguration c, int dummyCount)
	{
		return new DummyInsertedScanChainEnumerator(c, dummyCount);
	}

	/**
	 * All configurations are built in the constructor; iterator() walks the stored list, so every
	 * pass returns the same objects.
	 */
	static class DummyInsertedScanChainEnumerator implements Iterable<ScanChainConfiguration> {

		CircuitConfiguration circuit;

		SymbolicSimulator simulator;

		ArrayList<XorExpression> dummyExpressions;

		// used FF Count = circuit size - dummyCount
		int dummyCount;

		ArrayList<ScanChainConfiguration> chains = new ArrayList<ScanChainConfiguration>();

		DummyInsertedScanChainEnumerator(CircuitConfiguration c, int dummyCount)
		{
			this.circuit = c;
			this.dummyCount = dummyCount;
			this.simulator = SymbolicSimulator.getSimulator(c);

			initialize();
		}

		void initialize() {
			int ffCount = circuit.getSize();
			int usedCount = ffCount - dummyCount;

			// Candidates for a dummy: an expression with no variables, invert alone, and each
			// internal input k in 1..usedCount with and without invert, giving 2 + 2*usedCount
			// choices.
			dummyExpressions = new ArrayList<XorExpression>();
			dummyExpressions.add(XorExpression.create(circuit));
			dummyExpressions.add(
					XorExpression.create(circuit, SymbolicVariable.INVERT_VARIABLE));

			for ( int i = 1; i <= usedCount; i++ )
			{
				SymbolicVariable v =
					SymbolicVariable.createScanChainInternalInputVariable(i);
				
				dummyExpressions.add(XorExpression.create(circuit, v));
				dummyExpressions.add(XorExpression.create(circuit, v,
						SymbolicVariable.INVERT_VARIABLE));
			}

			CombinationIterator ffSelector = new CombinationIterator(ffCount, usedCount);
			
			while ( ffSelector.hasNext() ) {
				int[] usedFFs = ffSelector.next();
				Map<SymbolicVariable, XorExpression> initialValues =
					new HashMap<SymbolicVariable, XorExpression>();
				ArrayList<Integer> dummyFFs = new ArrayList<Integer>();
				
				for ( int index = 0; index < ffCount; index++ ) {
					
					// binarySearch needs usedFFs in ascending order; the position found is the
					// input number, so with ffCount 4 and usedFFs {0, 2}, FF 1 gets input 1, FF 3
					// gets input 2, and indices 1 and 3 become dummies.
					int inputNumber = Arrays.binarySearch(usedFFs, index);
					if ( inputNumber >= 0 ) {
						SymbolicVariable v = SymbolicVariable.createFFVariable(
								index + 1, 0);
						initialValues.put(v,
								XorExpression.create(circuit,
										SymbolicVariable.createScanChainInternalInputVariable(
												inputNumber + 1)));
					} else {
						dummyFFs.add(index);
					}
				}
				calcDummyPermutation(initialValues, usedFFs, dummyFFs, 0);
			}
		}

		/**
		 * Gives each dummy every candidate in turn, copying the map per branch so sibling branches
		 * share no entries; 2 dummies with 6 candidates yield 36 chains for one FF selection, and
		 * no dummies yield one chain.
		 */
		private void calcDummyPermutation(Map<SymbolicVariable, XorExpression> initialValues, 
				int[] usedFFs, ArrayList<Integer> dummyFFs, int dummyFFIndex) {

			if ( dummyFFs.size() > dummyFFIndex )
			{
				SymbolicVariable dummyFF = SymbolicVariable.createFFVariable(
						dummyFFs.get(dummyFFIndex) + 1, 0);
				
				for ( XorExpression dummyExpression: dummyExpressions ) {
					HashMap<SymbolicVariable, XorExpression> initialValues2 =
						new HashMap<SymbolicVariable, XorExpression>(initialValues);
					
					initialValues2.put(dummyFF, dummyExpression);
					calcDummyPermutation(initialValues2, usedFFs, dummyFFs, dummyFFIndex + 1);
				}
				
				return;
			}

			StandardScanChainConfiguration scanChain =
				new StandardScanChainConfiguration(circuit, initialValues, usedFFs.length);

			chains.add(scanChain);
		}

		@Override
		public Iterator<ScanChainConfiguration> iterator() {
			return chains.iterator();
		}

	}
}
