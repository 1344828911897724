/*
 * Checks three circuit configuration classes against each other and against fixed text. The first
 * test builds the same circuit through BACircuitConfiguration, LICircuitConfiguration and
 * BSCircuitConfiguration, either from a size or from a "size:hex-hex" string, and requires the
 * objects to be equal and the text to match an expected value. The second test walks every
 * connection a mutable standard configuration is asked for and checks that the endpoint pair and
 * its connection ID read and write the same flag.
 */
package net.brirora.sreep.test;

import junit.framework.TestCase;

import net.brirora.sreep.circuit.BACircuitConfiguration;
import net.brirora.sreep.circuit.BSCircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class CircuitConfigurationTest extends TestCase {

	public void testToString() {
		// Built from a size alone, the text puts "=" after the size and has one field more than
		// the size: "1=1-2" for size 1 and "1-2-4" for size 2.
		assertEquals(
				(new BACircuitConfiguration(1)).toString(),
				"1=1-2");
		assertEquals(
				(new BACircuitConfiguration(1)),
				(new LICircuitConfiguration(1)));
		assertEquals(
				(new BACircuitConfiguration(1)),
				(new BSCircuitConfiguration(1)));

		assertEquals(
				(new BACircuitConfiguration(2)).toString(),
				"2=1-2-4");
		assertEquals(
				(new BACircuitConfiguration(2)),
				(new LICircuitConfiguration(2)));
		assertEquals(
				(new BACircuitConfiguration(2)),
				(new BSCircuitConfiguration(2)));

		String c;
		// Parsed text keeps the ":" form but is masked: at size 1 each F field comes back as 7, so
		// the expected string differs from the input.
		c = "1:F-F";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"1:7-7");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		// The expected strings show how the mask grows with size: size 2 keeps F, sizes 3, 4 and 5
		// cut FF to 1F, 3F and 7F, and size 6 keeps FF whole.
		c = "2:F-F-F";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"2:F-F-F");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		c = "3:FF-FF-FF-FF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"3:1F-1F-1F-1F");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		c = "4:FF-FF-FF-FF-FF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"4:3F-3F-3F-3F-3F");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		// A field already inside the mask, 03 at size 4, comes back unchanged while the others are
		// cut to 3F.
		c = "4:03-FF-FF-FF-FF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"4:03-3F-3F-3F-3F");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		c = "5:FF-FF-FF-FF-FF-FF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"5:7F-7F-7F-7F-7F-7F");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		c = "6:FF-FF-FF-FF-FF-FF-FF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"6:FF-FF-FF-FF-FF-FF-FF");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new LICircuitConfiguration(c)));
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		// From size 7 on, the LICircuitConfiguration comparison is left out, and only
		// BACircuitConfiguration and BSCircuitConfiguration must agree.
		c = "7:FFF-FFF-FFF-FFF-FFF-FFF-FFF-FFF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"7:1FF-1FF-1FF-1FF-1FF-1FF-1FF-1FF");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		c = "8:FFF-FFF-FFF-FFF-FFF-FFF-FFF-FFF-FFF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"8:3FF-3FF-3FF-3FF-3FF-3FF-3FF-3FF-3FF");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		c = "9:FFF-FFF-FFF-FFF-FFF-FFF-FFF-FFF-FFF-FFF";
		assertEquals(
				(new BACircuitConfiguration(c)).toString(),
				"9:7FF-7FF-7FF-7FF-7FF-7FF-7FF-7FF-7FF-7FF");
		assertEquals(
				(new BACircuitConfiguration(c)),
				(new BSCircuitConfiguration(c)));

		// The size-only constructors are compared with LICircuitConfiguration for sizes 1 to 6 and
		// with BSCircuitConfiguration for sizes 1 to 1024.
		for(int i = 1; i <= 6; i ++) {
			assertEquals(
					(new BACircuitConfiguration(i)),
					(new LICircuitConfiguration(i)));
		}

		for(int i = 1; i <= 1024; i ++) {
			assertEquals(
					(new BACircuitConfiguration(i)),
					(new BSCircuitConfiguration(i)));
		}
	}

	public void testConvertToConnectionID() {

		// Sizes run from 1 to 511, and each size gets a fresh mutable circuit.
		for(int size = 1; size < 512; size ++) {
			StandardCircuitConfiguration circuit = StandardCircuitConfiguration.createMutable(size);

			subtestConvertToConnectionID(circuit);
		}
	}

	/**
	 * Does four round trips per connection: set by pair, clear by pair, set by ID, clear by ID,
	 * reading both ways after each step. Ending every round on false leaves the circuit cleared
	 * before the next connection is tried.
	 */
	private void subtestConvertToConnectionID(StandardCircuitConfiguration circuit) {
		int size = circuit.getSize();

		// every non-adjacent connection between stages
		for(int connectFrom = 0; connectFrom <= size; connectFrom ++) {
			for(int connectTo = 1; connectTo <= size + 1; connectTo ++) {
				// Sources run from 0 to size and targets from 1 to size+1, and a target that
				// directly follows its source is skipped. For size 2 the pairs 0→1, 1→2 and 2→3
				// are never tried.
				if (connectFrom + 1 != connectTo) {
					// The ID is computed once, while the flag is still false, and reused after the
					// flag changes, so it must not depend on the circuit's flags.
					int id = circuit.convertToConnectionID(connectFrom, connectTo);
					circuit.set(connectFrom, connectTo, true);
					assertTrue(circuit.get(connectFrom, connectTo));
					assertTrue(circuit.get(id));

					circuit.set(connectFrom, connectTo, false);
					assertFalse(circuit.get(connectFrom, connectTo));
					assertFalse(circuit.get(id));

					circuit.set(id, true);
					assertTrue(circuit.get(connectFrom, connectTo));
					assertTrue(circuit.get(id));

					circuit.set(id, false);
					assertFalse(circuit.get(connectFrom, connectTo));
					assertFalse(circuit.get(id));
				}
			}
		}

		// connections from the special source -2
		int connectFrom = -2;
		// The source -2 is tried against every target from 1 to size+1 with no adjacency skip,
		// using the same four round trips.
		for(int connectTo = 1; connectTo <= size + 1; connectTo ++) {
			int id = circuit.convertToConnectionID(connectFrom, connectTo);
			circuit.set(connectFrom, connectTo, true);
			assertTrue(circuit.get(connectFrom, connectTo));
			assertTrue(circuit.get(id));

			circuit.set(connectFrom, connectTo, false);
			assertFalse(circuit.get(connectFrom, connectTo));
			assertFalse(circuit.get(id));

			circuit.set(id, true);
			assertTrue(circuit.get(connectFrom, connectTo));
			assertTrue(circuit.get(id));

			circuit.set(id, false);
			assertFalse(circuit.get(connectFrom, connectTo));
			assertFalse(circuit.get(id));
		}
	}
}
