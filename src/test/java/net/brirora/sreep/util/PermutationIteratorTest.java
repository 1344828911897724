package net.brirora.sreep.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class PermutationIteratorTest extends TestCase {

	/** DeBuruijnCounter goes through every ordering of the states: each of the n! comes once. */
	public void testEveryPermutationComesOnce() {
		Set<String> seen = new HashSet<String>();
		PermutationIterator p = new PermutationIterator(4);
		while (p.hasNext()) {
			int[] permutation = p.next();
			int[] sorted = permutation.clone();
			Arrays.sort(sorted);
			assertEquals("[0, 1, 2, 3]", Arrays.toString(sorted));
			// A false result from add would mean a permutation came twice.
			assertTrue(seen.add(Arrays.toString(permutation)));
		}
		// 4! = 24, so with no repeats every ordering appeared.
		assertEquals(24, seen.size());
	}
}
