/*
 * Enumerates every circuit configuration for a given stage count and shift-register class, counts
 * those the shared analyzer accepts, and groups circuits by the string form of their symbolic
 * output expansion. Nothing is asserted: results are only printed, as a header line followed by
 * each distinct expression and how many circuits produced it. testSRQuasiEquivalents runs this for
 * stages 3 and 4 across seven classes.
 */
package net.brirora.sreep.test;

import java.util.TreeMap;

import junit.framework.TestCase;

import net.brirora.sreep.Constants.SRClass;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public class StateMapperTest extends TestCase {

	public void testSRQuasiEquivalents() {
		subtestSRQuasiEquivalents(3, SRClass.I2SR);
		subtestSRQuasiEquivalents(3, SRClass.LF2SR);
		subtestSRQuasiEquivalents(3, SRClass.LFSR);
		subtestSRQuasiEquivalents(3, SRClass.I2LF2SR);
		subtestSRQuasiEquivalents(3, SRClass.I2LFSR);
		subtestSRQuasiEquivalents(3, SRClass.I2LF2LFSR);
		subtestSRQuasiEquivalents(3, SRClass.ALL);

		subtestSRQuasiEquivalents(4, SRClass.I2SR);
		subtestSRQuasiEquivalents(4, SRClass.LF2SR);
		subtestSRQuasiEquivalents(4, SRClass.LFSR);
		subtestSRQuasiEquivalents(4, SRClass.I2LF2SR);
		subtestSRQuasiEquivalents(4, SRClass.I2LFSR);
		subtestSRQuasiEquivalents(4, SRClass.I2LF2LFSR);
		subtestSRQuasiEquivalents(4, SRClass.ALL);
	}
	
	/**
	 * Not run on its own by JUnit 3, which only invokes public void methods whose names start with
	 * "test"; it is driven by testSRQuasiEquivalents.
	 */
	public void subtestSRQuasiEquivalents(int stage, SRClass srClass){
		
		EnumeratorFactory f = EnumeratorFactory.getSharedInstance();
		XSREnumerator e = f.createSimpleEnumerator(stage, srClass);
		AnalyzerManager analyzer = AnalyzerManager.getSharedInstance(stage);
		long numberOfSRE = 0;
		long numberOfSRQE = 0;
				
		// The output is expanded at time stage + 1, so time 4 for a 3-stage circuit.
		SymbolicVariable output = SymbolicVariable.createOutputVariable(stage + 1);
		// A TreeMap keeps the keys sorted, so the listing prints in lexicographic order of the
		// expression strings.
		TreeMap<String, Integer> outputVariations = new TreeMap<String, Integer>();
		
		while(e.hasNext()) {
			CircuitConfiguration circuit = e.next();

			if(analyzer.analyzeSREquivalance(circuit)){
				numberOfSRE++;
			}

			SymbolicSimulator simulator = SymbolicSimulator.getSimulator(circuit);
			XorExpression t = simulator.expansionAll(output);
			String expressionString = t.toString();
			// A null count means this expression string has not been seen before, so its tally
			// starts at 1.
			Integer count = outputVariations.get(expressionString);
			if(count != null){
				outputVariations.put(expressionString, count + 1);
			}else{
				outputVariations.put(expressionString, 1);
			}
		}
		
		// The total comes from estimateTotalXSR rather than from counting the circuits the loop
		// actually visited.
		System.out.println("\n" + srClass + 
				" stage=" + stage + 
				" total=" + f.estimateTotalXSR(stage, srClass) + 
				" #SRE=" + numberOfSRE);

		for(String key : outputVariations.keySet()){
			System.out.println(key + "\t" + outputVariations.get(key));
		}
	}
}
