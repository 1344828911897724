package net.brirora.sreep.debruijn;

import net.brirora.sreep.Constants;
import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

/**
 * <pre>
 * This analyzer creates the mapping from StateNumbers to StateValues of a circuit.
 * 
 * StateNumber: A number to recognize a flip-flop vector state.
 * StateValue: A flip-flop vector binary states (decimal)
 * 
 * The StateValue of each StateNumber is derived from the symbolic expressions of the
 * flip-flops after size clocks. If an expression still contains flip-flop values,
 * the StateValue is -1.
 * </pre>
 * 
 */
public class StateValueMappingAnalyzer implements CircuitAnalyzer, Constants {

  public static final String TYPE = "stateNumberToStateValue";

  public String[] getSupportedTypes() {
    return new String[] { TYPE };
  }

  public Object analyze(CircuitConfiguration circuit, String analysisType,
      Object analysisSubtype) {

    int size = circuit.getSize();

    // Expression Analyze
    SymbolicSimulator simulator = SymbolicSimulator.getSimulator(circuit);
    XorExpression[] finalFFExpressions = new XorExpression[size];
    for (int i = 1; i <= size; i++) {
      SymbolicVariable target = SymbolicVariable.createFFVariable(i, size);
      finalFFExpressions[i - 1] = simulator.expansionAll(target);
    }

    // Bit String to Value Mapping
    int lastState = (int) Math.pow(2, size) - 1;
    int[] stateValues = new int[lastState + 1];
    for (int state = 0; state <= lastState; state++) {
      int stateValue = 0;
      for (int i = size - 1; i >= 0; i--) {
        boolean stateBit = false;
        for (SymbolicVariable v : finalFFExpressions[i].variables()) {
          if (!(v.isInput() || v.isInvert())) {
            // Contains FF values!
            stateValue = -1;
            break;
          }

          if (v.isInput()) {
            stateBit ^= (state & 1L << (size - v.getTime() - 1)) != 0;
          } else {
            stateBit = !stateBit;
          }
        }
        if (stateBit) {
          stateValue |= 1 << i;
        }
      }
      stateValues[state] = stateValue;
    }
    return stateValues;
  }
}
