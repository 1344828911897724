/*
 * Decides SR equivalence of a circuit by a dictionary lookup keyed on its size and its
 * feed-forward, feedback and inverter connection counts. If no such dictionary exists, it falls
 * back to one keyed on size alone, and it returns null when neither gives an answer. Helpers copy
 * a circuit into a smaller immutable one by dropping its leading or trailing positions.
 */
package net.brirora.sreep;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.dictionary.DictionaryFactory;
import net.brirora.sreep.dictionary.SREquivalentsDictionary;

public class  DictionarySREEvaluator implements SREEvaluator{

    @Override
    public Boolean evaluateSREquivalence(CircuitConfiguration circuit) {
        int size = circuit.getSize();
        Integer feedForwardCount =
            (Integer)circuit.getCircuitInfo("feedForwardConnectionCount");
        Integer feedbackCount;
        Integer inverterCount;
        // Feedback and inverter counts are read from circuit info only when the feed-forward count
        // is already there; otherwise all three are computed by the shared analyzer for this size.
        if(feedForwardCount == null){ // not yet calculated
            AnalyzerManager analyzer = AnalyzerManager.getSharedInstance(size);
            feedForwardCount = analyzer.countFeedForwardConnection(circuit);
            feedbackCount = analyzer.countFeedbackConnection(circuit);
            inverterCount = analyzer.countInverterConnection(circuit);
        }else{
            feedbackCount =
                (Integer)circuit.getCircuitInfo("feedbackConnectionCount");
            inverterCount =
                (Integer)circuit.getCircuitInfo("inverterConnectionCount");
        }
        SREquivalentsDictionary justInSizeDictionary =
            DictionaryFactory.getDictionary(size, feedForwardCount,
                feedbackCount, inverterCount);
        // No dictionary matches this exact count combination, so try one keyed on size alone.
        if(justInSizeDictionary == null){
            justInSizeDictionary = DictionaryFactory.getDictionary(size);
        }
        if(justInSizeDictionary != null){
            Boolean isSREquivalent =
                justInSizeDictionary.isSREquivalent(circuit);
            // A null answer means undecided; only a definite answer is recorded on the circuit.
            if(isSREquivalent != null){
                circuit.setSREquivalent(isSREquivalent);
                return isSREquivalent;
            }
        }
        return null;
    }

    static StandardCircuitConfiguration
    trimHead(StandardCircuitConfiguration source, int reduce){
        int size = source.getSize();
        StandardCircuitConfiguration trimed =
            StandardCircuitConfiguration.createMutable(size-reduce);
        // Keeps positions from reduce upward and shifts them down by reduce: with size 5 and
        // reduce 2, from 5..2 becomes 3..0 and to 6..3 becomes 4..1; pairs where to is from+1 are
        // not copied.
        for(int from=size;from>reduce-1;from--){
            for(int to=size+1;to>reduce;to--){
                if(from + 1 == to) continue;
                if(source.get(from, to)){
                    trimed.set(from-reduce,to-reduce, true);
                }
            }
        }
        for(int to=size+1;to>reduce;to--){
            if(source.get(CircuitConfiguration.INVERT_CONNECTION, to)){
                trimed.set(CircuitConfiguration.INVERT_CONNECTION, to-reduce, true);
            }        
        }
        System.out.println(source.toMatrix() + trimed.toMatrix());
        trimed.setImmutable();
        return trimed;
    }


    static StandardCircuitConfiguration
    trimTail(StandardCircuitConfiguration source, int reduce){
        int size = source.getSize();
        StandardCircuitConfiguration trimed =
            StandardCircuitConfiguration.createMutable(size-reduce);
        // Keeps indices unshifted and drops the top reduce positions: with size 5 and reduce 2,
        // from runs 3..0 and to runs 4..1.
        for(int from=size-reduce;from>=0;from--){
            for(int to=size-(reduce-1);to>0;to--){
                if(from + 1 == to) continue;
                if(source.get(from, to)){
                    trimed.set(from,to, true);
                }
            }
        }
        for(int to=size-(reduce-1);to>0;to--){
            if(source.get(CircuitConfiguration.INVERT_CONNECTION, to)){
                trimed.set(CircuitConfiguration.INVERT_CONNECTION, to, true);
            }
        }
        System.out.println(source.toMatrix() + trimed.toMatrix());
        trimed.setImmutable();
        return trimed;
    }

}
