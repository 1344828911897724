/*
 * Checks the enumerators that supply circuits. Most tests run one enumerator in order and, for
 * each position, build a fresh twin that jumps straight there with remove or with a one-item
 * RangeSubsetEnumerator; both must give the same circuit text. Other tests check the counts a
 * RangeSubsetEnumerator reports and compare the SR equivalents set by SmartI2SREnumerator with a
 * SymbolicSREEvaluator run on a clone. Methods named xtest are not run by JUnit 3, which only
 * picks up methods whose names start with "test".
 */
package net.brirora.sreep.test;

import java.math.BigInteger;

import junit.framework.TestCase;

import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.enumerator.CircuitScaleAndStructureFilter;
import net.brirora.sreep.enumerator.ComposedXSREnumerator;
import net.brirora.sreep.enumerator.DictionaryXSREnumerator;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.FilteredEnumerator;
import net.brirora.sreep.enumerator.FixedSizeXSREnumerator;
import net.brirora.sreep.enumerator.RangeSubsetEnumerator;
import net.brirora.sreep.enumerator.SmartI2SREnumerator;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;

public class SmartI2EnumeratorTest extends TestCase {

	/**
	 * Returns a new enumerator on every call, because each run uses up the enumerator it is given.
	 */
	static ComposedXSREnumerator allStage2() {
		return EnumeratorFactory.getSharedInstance().createSimpleEnumerator(2, new XSRConnectionConstraints(0, -1, 0, -1, 0, -1));
	}

	public void testRangeSubsetCountsJustItsRange() {
		ComposedXSREnumerator all = allStage2();
		assertTrue(all.isFullEnumerator());
		BigInteger n = BigInteger.ZERO;
		while (all.hasNext()) {
			all.next();
			n = n.add(BigInteger.ONE);
		}
		// The progress goal is read only after the loop has emptied the enumerator, so it must
		// still report the full count n.
		assertEquals(n, all.getProgressGoal()); // also asked after its parts are used up

		// from the second circuit to the end
		RangeSubsetEnumerator tail = new RangeSubsetEnumerator(allStage2(), BigInteger.valueOf(2), null);
		// Range bounds count from 1, and null as the last bound means up to the end. Starting at 2
		// drops only the first circuit, which leaves n-1.
		assertEquals(n.subtract(BigInteger.ONE), tail.getTotalCount());
		assertEquals(n.subtract(BigInteger.ONE), tail.getProgressGoal());
		tail.next();
		// Progress counts only circuits taken from the range, so one next call gives 1, not 2.
		assertEquals(BigInteger.ONE, tail.getProgressCount());

		// a last index before the first one: nothing
		assertFalse(new RangeSubsetEnumerator(allStage2(), BigInteger.valueOf(5), BigInteger.valueOf(3)).hasNext());
	}

	/**
	 * Sizes 1 to 3 are checked. The source constraints allow no inverters, and SmartI2SREnumerator
	 * adds them with a minimum of 1.
	 */
	public void testSREEvaluation() {
		for(int i = 1; i <= 3; i ++)
			subtest(i, 0, -1, 0, -1, 1, -1);
	}

	private void subtest(int size, int minFeedForward, int maxFeedForward, int minFeedback, int maxFeedback, int minInverter, int maxInverter) {
		ComposedXSREnumerator source = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, 0, 0));
		SmartI2SREnumerator e = new SmartI2SREnumerator(source, size, minInverter, maxInverter, null, false);
		SymbolicSREEvaluator evaluator = new SymbolicSREEvaluator();
		while(e.hasNext()) {
			CircuitConfiguration c  = e.next();
			CircuitConfiguration c2 = (CircuitConfiguration) c.clone();

			// The copy's SR equivalent is cleared first, so the evaluator computes it again
			// instead of keeping the value the enumerator set.
			c2.setSREquivalent(null);
			evaluator.evaluateSREquivalence(c2);
			assertEquals(c.toString(), c2.toString());
		}
	}

	public void testDI_0_1() {

		// Uses size 3 with feed-forward and feedback counts each from 0 to 3, so all 16 pairs go
		// through subtestDI.
		for(int i = 0; i <= 3; i ++) {
			for(int j = 0; j <= 3; j ++) {
		subtestDI(3, i, j, 0, -1);
			}
		}
	}

	/**
	 * Each circuit the filtered pipeline gives in order is compared with the count-th circuit of a
	 * freshly built, identical pipeline limited to the range count..count. Both pipelines share
	 * the same filter object.
	 */
	private void subtestDI(int size, int feedForward, int feedback, int minInverter, int maxInverter) {

		CircuitScaleAndStructureFilter filter = new CircuitScaleAndStructureFilter();
		filter.setSREquivalent(true);

		DictionaryXSREnumerator rsource = new DictionaryXSREnumerator(size, feedForward, feedback);
		SmartI2SREnumerator rrsource = new SmartI2SREnumerator(rsource, size, minInverter, maxInverter, null, false);
		FilteredEnumerator source = new FilteredEnumerator(rrsource, filter);

		BigInteger count = BigInteger.ZERO;

		while(source.hasNext()) {

			DictionaryXSREnumerator rsource2 = new DictionaryXSREnumerator(size, feedForward, feedback);
			SmartI2SREnumerator rrsource2 = new SmartI2SREnumerator(rsource2, size, minInverter, maxInverter, null, false);
			FilteredEnumerator rrrsource2 = new FilteredEnumerator(rrsource2, filter);

			// count is raised before the range is built, so the first circuit is paired with range
			// 1..1, which fits the 1-based range bounds.
			count = count.add(BigInteger.ONE);
			RangeSubsetEnumerator source2 = new RangeSubsetEnumerator(rrrsource2, count, count);

			CircuitConfiguration c = source.next();
			CircuitConfiguration c2 = source2.next();

			System.out.println(""+c.toString() + count);

			// Adding count to both sides makes a failing assertion show which position differed.
			assertEquals("" + c.toString() + count, "" + c2.toString() + count);
		}
	}

	public void testD_0_1() {
		subtestD(6, 0, 1);
	}

	private void subtestD(int size, int feedForward, int feedback) {
		DictionaryXSREnumerator source = new DictionaryXSREnumerator(size, feedForward, feedback);
		BigInteger count = BigInteger.ZERO;
		while(source.hasNext()) {

			DictionaryXSREnumerator source2 = new DictionaryXSREnumerator(size, feedForward, feedback);
			// remove(count) runs before count is raised, so the first pass skips nothing. remove
			// takes a zero-based number of circuits to skip, unlike the 1-based range bounds.
			source2.remove(count);

			assertEquals(source.next().toString() + count, source2.next().toString() + count);
			// Both enumerators must also agree on whether more circuits follow, so the skip must
			// leave the end of the run in the same place.
			assertEquals(source.hasNext(), source2.hasNext());

			count = count.add(BigInteger.ONE);
		}
	}

	/**
	 * The two F tests use six stages, no feed-forward and one feedback, and differ only in the
	 * inverter count, 1 or 0.
	 */
	public void testF_0_1_1() {
		subtestF(6, 0, 1, 1);
	}
	public void testF_0_1_0() {
		subtestF(6, 0, 1, 0);
	}

	private void subtestF(int size, int feedForward, int feedback, int inverter) {
		StandardCircuitConfiguration base = StandardCircuitConfiguration.createMutable(size);
		FixedSizeXSREnumerator source = new FixedSizeXSREnumerator(base, feedForward, feedback, inverter);
		BigInteger count = BigInteger.ZERO;
		while(source.hasNext()) {

			FixedSizeXSREnumerator source2 = new FixedSizeXSREnumerator(base, feedForward, feedback, inverter);
			source2.remove(count);

			assertEquals(source.next().toString() + count, source2.next().toString() + count);

			count = count.add(BigInteger.ONE);
		}
	}

	/**
	 * Runs six stages with feedback fixed at one and no feed-forward; xtest6 widens both ranges to
	 * 0..3 but is not run by JUnit.
	 */
	public void test6_0_1() {
		subtest6(6, 0, 0, 1, 1);
	}

	public void xtest6() {
		subtest6(6, 0, 3, 0, 3);
	}

	private void subtest6(int size, int minFeedForward, int maxFeedForward, int minFeedback, int maxFeedback) {
		ComposedXSREnumerator source = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, 0, 0));
		BigInteger count = BigInteger.ZERO;
		while(source.hasNext()) {

			ComposedXSREnumerator source2 = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, 0, 0));
			source2.remove(count);

			assertEquals(source.next().toString() + count, source2.next().toString() + count);

			count = count.add(BigInteger.ONE);
		}
	}

	/**
	 * Repeats the skip check at six stages for SmartI2SREnumerator, calling remove on that
	 * enumerator rather than on its source.
	 */
	public void xtest6I() {

		ComposedXSREnumerator source = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(6, new XSRConnectionConstraints(0, -1, 0, -1, 0, 0));
		SmartI2SREnumerator e = new SmartI2SREnumerator(source, 6, 0, -1, null, false);

		BigInteger count = BigInteger.ZERO;
		while(e.hasNext()) {

			ComposedXSREnumerator source2 = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(6, new XSRConnectionConstraints(0, -1, 0, -1, 0, 0));
			SmartI2SREnumerator e2 = new SmartI2SREnumerator(source2, 6, 0, -1, null, false);
			e2.remove(count);

			assertEquals(e.next().toString() + count, e2.next().toString() + count);

			count = count.add(BigInteger.ONE);
		}
	}
}
