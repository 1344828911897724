package net.brirora.sreep.dictionary;

import junit.framework.TestCase;
import net.brirora.sreep.test.Components;

public class PartialDictionaryTest extends TestCase {

	/** The shipped stage-2 and stage-3 dictionaries hold each SR-equivalent once, in order. */
	public void testShippedDictionariesAreSortedWithoutDuplicates() {
		// The entry for stage s sits at index s - 2.
		String[] shiftRegisters = { "2=1-2-4", "3=01-02-04-08" };
		for (final int stage : new int[] { 2, 3 }) {
			String report = Components.printed(new Runnable() {
				public void run() {
					FileBSDictionaryUtility.checkSortOrder(stage);
				}
			});
			assertFalse(report, report.contains("Error"));
			// For stage 3 the report must hold the line "OK! 3true.0.0 1 3=01-02-04-08" followed
			// by a newline.
			assertTrue(report, report.contains("OK! " + stage + "true.0.0 1 " + shiftRegisters[stage - 2] + "\n"));
		}
	}
}
