/*
 * Checks the Logic operations by looping over every value: NAND and NOR identities must rebuild
 * OR, AND and XOR, three-way AND, OR and XOR must not depend on operand order, a value NORed with
 * itself must equal its NOT, and NOT maps ZERO and ONE to each other, D to D_, and X to itself.
 */
package net.brirora.sreep.fault;

import junit.framework.TestCase;

public class LogicTest extends TestCase {
	public void testLogicOperations() {
		for (Logic a: Logic.values()) {
			for (Logic b: Logic.values()) {
				// De Morgan's laws: NAND Logic
				assertEquals(a.nand(a).nand(b.nand(b)), a.or(b));		// (a NAND a) NAND (b NAND b) == a OR b
				assertEquals(a.nor(a).nor(b.nor(b)), a.and(b));
				assertEquals(a.and(b).nor(a.nor(b)), a.xor(b));
				for (Logic c: Logic.values()) {
					// Triples that mix X with a fault-propagating value are skipped, so order
					// independence is not asserted for them.
					if ((a == Logic.X || b == Logic.X || c == Logic.X) &&
						(a.faultPropagated() || b.faultPropagated() || c.faultPropagated())) {
						continue;
					}
					// Commutativity
					assertEquals(a.and(b).and(c), c.and(b).and(a));
					assertEquals(a.or(b).or(c), c.or(b).or(a));
					assertEquals(a.xor(b).xor(c), c.xor(b).xor(a));
					}
				}
				assertEquals(a.nor(a), a.not());
		}
		// truth table
		assertEquals(Logic.ONE, Logic.ZERO.not());
		assertEquals(Logic.ZERO, Logic.ONE.not());
		assertEquals(Logic.D_, Logic.D.not());
		assertEquals(Logic.X, Logic.X.not());
	}
}
