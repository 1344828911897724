package net.brirora.sreep;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;

public class SymbolicSREEvaluator implements SREEvaluator {

    @Override
    public Boolean evaluateSREquivalence(CircuitConfiguration circuit) {
        Boolean result = new SymbolicSimulator(circuit).evaluateSREquivalence();
        return result;
    }

}
