/*
 * Checks that DictionarySREEvaluator and SymbolicSREEvaluator produce the same circuit text after
 * evaluation. This is done for one fixed six-stage circuit and for the circuits around the start
 * of every subtask of a distributed enumeration task. Each evaluator works on its own clone, so
 * neither sees the other's result.
 */
package net.brirora.sreep.test;

import java.math.BigInteger;

import junit.framework.TestCase;

import net.brirora.sreep.DictionarySREEvaluator;
import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.enumerator.CountableXSREnumerator;
import net.brirora.sreep.enumerator.RangeSubsetEnumerator;
import net.brirora.sreep.task.EnumerateSREquivalentsDistributedTask;
import net.brirora.sreep.task.EnumerateSREquivalentsMainTask;

public class DictionaryTest extends TestCase {

	/**
	 * Makes createSource public so the test can build the task's full source and cut ranges from
	 * it.
	 */
	static class EnumerateSREquivalentsDistributedTaskForTest extends EnumerateSREquivalentsDistributedTask {
		// for access lower visibility method
		@Override
		public CountableXSREnumerator createSource() {
			return super.createSource();
		}
	}

	public void test6_47_02_44_6E_11_62_76() {

		DictionarySREEvaluator d = new DictionarySREEvaluator();
		SymbolicSREEvaluator s = new SymbolicSREEvaluator();

		CircuitConfiguration target = StandardCircuitConfiguration.createImmutable("6:47-02-44-6E-11-62-76");
		// The clone goes to the symbolic evaluator, so both evaluators start from the same circuit
		// and their results can be compared as text.
		CircuitConfiguration target2 = (CircuitConfiguration)target.clone();
		d.evaluateSREquivalence(target);
		s.evaluateSREquivalence(target2);
		assertEquals(target.toString(), target2.toString());
	}

	public void test6LF2LF() {
		EnumerateSREquivalentsDistributedTaskForTest task = new EnumerateSREquivalentsDistributedTaskForTest();
		task.setParam("size", "6");
		task.setParam("template", "LF2SR+LFSR");
		task.setParam("useDictionary", "false");
		task.setParam("sort", "true");

		// The expected goal and subtask count fix how the task sizes and splits the enumeration
		// for these parameters.
		assertEquals(task.getGoal(), BigInteger.valueOf(4398042316801L));
		assertEquals(task.getSubtaskCount(), BigInteger.valueOf(0xabcdL));

		subtest6LF2LFDividedTaskJoint(task);
	}

	public void subtest6LF2LFDividedTaskJoint(EnumerateSREquivalentsDistributedTaskForTest task) {
		DictionarySREEvaluator d = new DictionarySREEvaluator();
		SymbolicSREEvaluator s = new SymbolicSREEvaluator();

		// Subtasks are walked from the last index down to 0. For index i, subsetFirst must be
		// i*100000000+1 written out, for example "300000001" for i = 3.
		for(long i = task.getSubtaskCount().longValue() - 1; i >= 0; i --) {
			EnumerateSREquivalentsMainTask subtask = task.createDividedTaskAt(BigInteger.valueOf(i));
			assertEquals(subtask.getParam("subsetFirst"), new BigInteger("" + i + "00000001").toString());

			// an area around
			long first = (i * 100000000L);
			// Circuits from first-100 to first+100 of the full source are evaluated both ways,
			// which covers the boundary between neighbouring subtasks.
			RangeSubsetEnumerator source = new RangeSubsetEnumerator(task.createSource(), BigInteger.valueOf(first - 100), BigInteger.valueOf(first + 100));

			while(source.hasNext()) {
				CircuitConfiguration target = source.next();
				CircuitConfiguration target2 = (CircuitConfiguration)target.clone();
				d.evaluateSREquivalence(target);
				s.evaluateSREquivalence(target2);
				assertEquals(target.toString(), target2.toString());
			}
		}
	}
}
