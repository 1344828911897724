/*
 * Read-only, indexed sequence of circuit configurations with a count and lookup by position.
 */
package net.brirora.sreep.dictionary;

import net.brirora.sreep.circuit.CircuitConfiguration;

public interface AbstractCircuitDictionary {

    public long size() throws Exception;

    public CircuitConfiguration get(long index) throws Exception;
}
