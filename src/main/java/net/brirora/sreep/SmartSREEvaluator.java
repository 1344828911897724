/*
 * Decides equivalence by trying cheaper sources first: a value already stored on the circuit, then
 * the dictionary evaluator for supported sizes, then the same circuit with inverters removed, and
 * finally symbolic evaluation. The inverter step recurses into evaluateSREquivalence on the
 * stripped circuit. A false there is stored on the original circuit and returned. A true hands the
 * circuit and the stripped circuit's nonEvenInverters mask to InverterInsertedSREEnumerator. As a
 * CircuitAnalyzer it answers the isSREquivalent type and ignores the analysis type and subtype.
 */
package net.brirora.sreep;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.dictionary.DictionaryFactory;
import net.brirora.sreep.evaluator.InverterInsertedSREEnumerator;
import net.brirora.sreep.util.BitSet;

public class SmartSREEvaluator implements SREEvaluator, CircuitAnalyzer{
    DictionarySREEvaluator dictionaryEvaluator = new DictionarySREEvaluator();
    SymbolicSREEvaluator symbolicEvaluator = new SymbolicSREEvaluator();

    public static final String TYPE = "isSREquivalent";

    @Override
    public Boolean evaluateSREquivalence(CircuitConfiguration circuit) {
        Boolean isSREquivalent = circuit.isSREquivalent();
        if (isSREquivalent == null) {
            int size = circuit.getSize();

            if (DictionaryFactory.isPartialOrFullSupportedSize(size)) {
                isSREquivalent = dictionaryEvaluator.evaluateSREquivalence(
                    circuit);
                if (isSREquivalent == null) {
                    StandardCircuitConfiguration inverterRemoved =
                        (StandardCircuitConfiguration)circuit.getCircuitInfo(
                            "inverterRemovedESR");
                    // Recursion runs only when stripping changed the circuit; otherwise it would
                    // repeat the dictionary lookup that just returned null.
                    if (!inverterRemoved.equals(circuit)) {
                        Boolean irIsSRE =
                            evaluateSREquivalence(inverterRemoved);
                        if(irIsSRE != null){
                            if(irIsSRE.equals(Boolean.FALSE)){
                                isSREquivalent = irIsSRE;
                                circuit.setSREquivalent(isSREquivalent);
                            }else{
                                BitSet nonEvenInvertersMask =
                                    (BitSet)inverterRemoved.getCircuitInfo(
                                        "nonEvenInverters");
                                // A true from the stripped circuit with no nonEvenInverters mask
                                // leaves the answer null, so the symbolic evaluator decides.
                                if(nonEvenInvertersMask != null){
                                    isSREquivalent =
                                        InverterInsertedSREEnumerator
                                        .evaluateSREquivalance(
                                            (StandardCircuitConfiguration)circuit,
                                            nonEvenInvertersMask);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This catches unsupported sizes, dictionary misses and inconclusive inverter checks; the
        // symbolic result is returned as it is, even if null.
        if(isSREquivalent == null){
            isSREquivalent = symbolicEvaluator.evaluateSREquivalence(circuit);
        }

        return isSREquivalent;
    }

    @Override
    public Object analyze(CircuitConfiguration circuit, String analysisType,
        Object analysisSubtype) {
        return evaluateSREquivalence(circuit);
    }

    @Override
    public String[] getSupportedTypes() {
        return new String[]{TYPE};
    }
}
