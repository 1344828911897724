/*
 * Decides SR equivalence by running a symbolic simulation of the circuit and returning the
 * simulator's answer unchanged.
 */
package net.brirora.sreep;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;

public class SymbolicSREEvaluator implements SREEvaluator {

    @Override
    public Boolean evaluateSREquivalence(CircuitConfiguration circuit) {
        return new SymbolicSimulator(circuit).evaluateSREquivalence();
    }

}
