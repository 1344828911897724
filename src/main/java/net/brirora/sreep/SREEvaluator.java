/*
 * The Boolean answer may be null for undecided, which SmartSREEvaluator relies on.
 */
package net.brirora.sreep;

import net.brirora.sreep.circuit.CircuitConfiguration;

public interface SREEvaluator {

    public Boolean evaluateSREquivalence(CircuitConfiguration circuit);

}
