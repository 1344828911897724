/*
 * Checks EnumeratorFactory.estimateTotalXSR in three ways. It compares fixed totals for four SR
 * classes at six stages, checks pairs of classes that must estimate alike at stages 1 to 16, and
 * requires each class to estimate the same as the connection constraints built for it.
 */
package net.brirora.sreep.test;

import junit.framework.TestCase;

import net.brirora.sreep.Constants.SRClass;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;

public class EnumeratorFactoryTest extends TestCase {

	public void test_estimateTotalXSR() {
		EnumeratorFactory f = EnumeratorFactory.getSharedInstance();

		assertEquals(f.estimateTotalXSR(6, SRClass.I2LF2LFSR).toString(),               "558551374233727");
		assertEquals(f.estimateTotalXSR(6, SRClass.LF2LFSR).toString(),                     "4398042316801");
		assertEquals(f.estimateTotalXSR(6, SRClass.I2LF2SR).toString(),                         "266338177");
		assertEquals(f.estimateTotalXSR(6, SRClass.LF2SR).toString(),                             "2097151");

		// At every stage, I2LF2SR must count the same as I2LFSR, and LF2SR the same as LFSR.
		for(int stage = 1; stage <= 16; stage ++) {
			assertEquals(
					f.estimateTotalXSR(stage, SRClass.I2LF2SR),
					f.estimateTotalXSR(stage, SRClass.I2LFSR));
			assertEquals(
					f.estimateTotalXSR(stage, SRClass.LF2SR),
					f.estimateTotalXSR(stage, SRClass.LFSR));
		}

		// class-based estimate must match the constraint-based one
		for(SRClass xsrClass : SRClass.values()) {
			// Every SR class is compared at stages 1 to 6 and again at stage 8.
			for(int stage = 1; stage <= 6; stage ++) {
				assertEquals(
						f.estimateTotalXSR(stage, xsrClass),
						f.estimateTotalXSR(stage, XSRConnectionConstraints.createConstrainsForXSRClass(xsrClass)));
			}

			assertEquals(
					f.estimateTotalXSR(8, xsrClass),
					f.estimateTotalXSR(8, XSRConnectionConstraints.createConstrainsForXSRClass(xsrClass)));
		}
	}
}
