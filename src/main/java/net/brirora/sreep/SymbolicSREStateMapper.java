/*
 * For a circuit, maps variables to the XOR combinations that express them, found with
 * SymbolicSimulator.searchCombination. Each of the first size input variables is sought among the
 * inversion constant and the final flip-flop variables. Each initial flip-flop variable is sought
 * among the constant and the output variables. The forSRQE mode adds the opposite side's variables
 * to both candidate lists and then rewrites each found combination through expansionAll. A failed
 * search stores null as that key's value.
 */
package net.brirora.sreep;

import java.util.HashMap;

import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public class SymbolicSREStateMapper implements CircuitAnalyzer {

    public static final String TYPE = "stateMap";
    
    @Override
    public String[] getSupportedTypes() {
        return new String[] { TYPE };
    }

    @Override
    public Object analyze(CircuitConfiguration circuit, String analysisType,
        Object analysisSubtype) {
        // A null subtype means false; any subtype that is not a Boolean throws ClassCastException.
        return analyze(circuit, analysisSubtype != null && (Boolean)analysisSubtype);
    }

    /**
     * Keys are the input variables for times 0..size-1 and the initial flip-flop variables
     * 1..size, one put each, so 2·size puts in all.
     */
    public static class Result extends HashMap<SymbolicVariable, SymbolicVariable[]>{
        private static final long serialVersionUID = 1L;
    }
    
    public Result analyze(CircuitConfiguration circuit, boolean forSRQE) {
        SymbolicSimulator simulator = SymbolicSimulator.getSimulator(circuit);
        int size = circuit.getSize();
        SymbolicVariable[] finalFFList;
        SymbolicVariable[] outputList;
        
        if(forSRQE){
            // Slot 0 holds the constant, and each list puts its own side first and the other side
            // after it. For size 3, finalFFList is [INV, FF1..FF3 at time 3, O1..O3] and
            // outputList is [INV, O1..O3, FF1..FF3 at time 3].
            finalFFList = new SymbolicVariable[size + size + 1];
            outputList = new SymbolicVariable[size + size + 1];
            finalFFList[0] = SymbolicVariable.INVERT_VARIABLE;
            outputList[0] = SymbolicVariable.INVERT_VARIABLE;

            for(int i=1;i<=size;i++){
                finalFFList[i] = SymbolicVariable.createFFVariable(i, size);
                outputList[i]  = SymbolicVariable.createOutputVariable(i);
            }
            
            for(int i=1;i<=size;i++){
                finalFFList[size + i] =SymbolicVariable.createOutputVariable(i);
                outputList[size + i] = SymbolicVariable.createFFVariable(i, size);
            }

        }else{
            finalFFList = new SymbolicVariable[size + 1];
            outputList = new SymbolicVariable[size + 1];
            finalFFList[0] = SymbolicVariable.INVERT_VARIABLE;
            outputList[0] = SymbolicVariable.INVERT_VARIABLE;
            
            for(int i=1;i<=size;i++){
                finalFFList[i] = SymbolicVariable.createFFVariable(i, size);
                outputList[i]  = SymbolicVariable.createOutputVariable(i);
            }
        }
        
        Result result = new Result();

        for(int time = 0; time<size; time+=1) {
            SymbolicVariable input = SymbolicVariable.createInputVariable(time);
            // The target expression holds only the input variable; the search looks for a subset
            // of finalFFList that XORs to it.
            XorExpression target = XorExpression.create(circuit);
            target.xor(input);
            
            SymbolicVariable[] combination = simulator.searchCombination(target, finalFFList, null);
            // Output variables in the found combination are replaced by their expansionAll and the
            // rest are XORed in as they are. The array is then rebuilt from the expression's
            // variables, so its length can change.
            if(forSRQE && combination != null){
                XorExpression expantion = XorExpression.create(circuit);
                for(SymbolicVariable v:combination){
                    if(v.isOutput()){
                        expantion.xor(simulator.expansionAll(v));
                    }else{
                        expantion.xor(v);
                    }
                }
                combination = expantion.variables().toArray(new SymbolicVariable[expantion.size()]);
            }
            result.put(input, combination);
        }

        // Each flip-flop's value at time 0 is sought among the outputs; forSRQE expands any
        // flip-flop variables the search picked.
        for(int i=1; i<=size; i++){
            SymbolicVariable initialFF = SymbolicVariable.createFFVariable(i, 0);
            XorExpression target = XorExpression.create(circuit);
            target.xor(initialFF);
            SymbolicVariable[] combination = simulator.searchCombination(target, outputList, null);
            if(forSRQE && combination != null){
                XorExpression expantion = XorExpression.create(circuit);
                for(SymbolicVariable v:combination){
                    if(v.isFF()){
                        expantion.xor(simulator.expansionAll(v));
                    }else{
                        expantion.xor(v);
                    }
                }
                combination = expantion.variables().toArray(new SymbolicVariable[expantion.size()]);
            }
            result.put(initialFF, combination);
        }
        
        return result;
        
    }
}
