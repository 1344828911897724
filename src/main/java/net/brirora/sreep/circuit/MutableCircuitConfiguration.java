/*
 * Adds writers to the connection contract: set the flag for one from/to pair, for one connection
 * ID, or for every connection selected by a BitSet mask.
 */
package net.brirora.sreep.circuit;

import net.brirora.sreep.util.BitSet;

public interface MutableCircuitConfiguration extends CircuitConfiguration {
	void set(int connectFrom, int connectTo, boolean value);

	void set(int connectionID, boolean value);

	void set(BitSet connectionMask, boolean value);
}
