/*
 * Checks that skipping ahead in a CombinationIterator gives the same sequence as stepping through
 * it. remove(n) must land where n calls to next land, and moveTo(index) must return the element at
 * that zero-based position.
 */
package net.brirora.sreep.test;

import java.math.BigInteger;
import java.util.Arrays;

import junit.framework.TestCase;

import net.brirora.sreep.util.CombinationIterator;

public class CombinationIteratorTest extends TestCase {

	public void testRemove() {
		int size = 5;
		int i = 1;

		CombinationIterator c = new CombinationIterator(size, i);
		CombinationIterator c2 = new CombinationIterator(size, i);
		BigInteger index = BigInteger.ZERO;

		// skips three times...
		c.next();
		c.next();
		c.next();

		// skips the same three at once
		c2.remove(BigInteger.valueOf(3));

		// After remove(3) on one iterator and three next calls on the other, the rest of both runs
		// must match item by item.
		while(c.hasNext() || c2.hasNext()) {
			assertEquals(Arrays.equals(c.next(), c2.next()), true);
			index = index.add(BigInteger.ONE);
		}

		// 68 choose 34 is beyond the long range
		CombinationIterator large = new CombinationIterator(68, 34);
		// 68 choose 34 exceeds the long range, so the skip must also work with BigInteger counts.
		CombinationIterator large2 = new CombinationIterator(68, 34);
		large.next();
		large.next();
		large.next();
		large2.remove(BigInteger.valueOf(3));
		assertTrue(Arrays.equals(large.next(), large2.next()));
	}

	public void testMoveTo() {
		int size = 3;
		int i = 2;

		CombinationIterator c = new CombinationIterator(size, i);
		CombinationIterator c2 = new CombinationIterator(size, i);
		BigInteger index = BigInteger.ZERO;

		while(c.hasNext()) {
			int[] a = c.next();
			// For index 0 this compares the first element with moveTo(0), so positions are counted
			// from zero.
			assertEquals(Arrays.equals(a, c2.moveTo(index)), true);

			// restores c2 and skip...
			c2.reset();
			c2.remove(index);
			assertEquals(Arrays.equals(a, c2.next()), true);

			index = index.add(BigInteger.ONE);
		}
	}
}
