/*
 * Models a shift register of stage flip-flops as a De Bruijn graph. Each state number holds the
 * flip-flop bits, and each step shifts the input in at flip-flop 1 and emits flip-flop stage as
 * the output. A base graph for each stage is built once and cached: it precomputes a wiring map,
 * derives a transition table from it, and assigns each state number itself as its value. Variants
 * built from a circuit or a value array share the cached graph's wiring and table but carry their
 * own state-number-to-value map.
 */
package net.brirora.sreep.debruijn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicVariable;

/**
 * <pre>
 * Extended De Bruijn Graph
 * </pre>
 */
public class ExtendedDeBruijnGraphModel {
  static Map<Integer, ExtendedDeBruijnGraphModel> sharedDebruijnGraphModels = new Hashtable<Integer, ExtendedDeBruijnGraphModel>();

  /**
   * Lazily builds and caches one base graph per stage, so later variants of that stage reuse its
   * wiring and table.
   */
  public static ExtendedDeBruijnGraphModel getDeBruijnGraph(int stage) {
    ExtendedDeBruijnGraphModel model = sharedDebruijnGraphModels.get(stage);
    if (model == null) {
      model = new ExtendedDeBruijnGraphModel(stage);
      sharedDebruijnGraphModels.put(stage, model);
    }
    return model;
  }

  public static ExtendedDeBruijnGraphModel createExtendedDeBruijnGraphWithStateValues(int stage, int[] stateValues) {
    return new ExtendedDeBruijnGraphModel(getDeBruijnGraph(stage), stateValues);
  }

  /**
   * Gets the state value of each state number from the analyzer for the circuit's size; any
   * exception during that returns null instead of propagating.
   */
  public static ExtendedDeBruijnGraphModel createExtendedDeBruijnGraphWithCircuit(CircuitConfiguration c) {
    try {
      int size = c.getSize();
      int[] stateValues = AnalyzerManager.getSharedInstance(size).analyzeStateValueMapping(c);
      return createExtendedDeBruijnGraphWithStateValues(size, stateValues);
    } catch (Exception ex) {
      return null;
    }
  }

  private int stage;

  Map<SymbolicVariable, SymbolicVariable> structure;
  ArrayList<Long> stateTransitionTable;
  /** key = stateNumber, 0<=stateNumber<2^stage; value = stateValue */
  Map<Long, Long> stateValueAssignment;

  ExtendedDeBruijnGraphModel(int stage) {
    this.stage = stage;

    initializeStructure();
    initializeStateTransitionTable();

    stateValueAssignment = new HashMap<Long, Long>();
    long stateCount = (long) Math.pow(2, stage);
    for (long stateNumber = 0; stateNumber < stateCount; stateNumber++) {
      stateValueAssignment.put(stateNumber, stateNumber);
    }
  }

  /**
   * stateMap must hold at least 2^stage entries, since entry i becomes the value of state number
   * i.
   */
  ExtendedDeBruijnGraphModel(ExtendedDeBruijnGraphModel normalGraph, int[] stateMap) {
    this.stage = normalGraph.stage;

    this.structure = normalGraph.structure;
    this.stateTransitionTable = normalGraph.stateTransitionTable;

    this.stateValueAssignment = new HashMap<Long, Long>();
    long stateCount = (long) Math.pow(2, stage);
    for (long stateNumber = 0; stateNumber < stateCount; stateNumber++) {
      long stateValue = stateMap[(int) stateNumber];
      stateValueAssignment.put(stateNumber, stateValue);
    }
  }

  /**
   * Maps each destination to the source it copies from: flip-flop 1 takes the input, flip-flop i
   * takes flip-flop i-1, and the output takes flip-flop stage.
   */
  private void initializeStructure() {
    structure = new HashMap<SymbolicVariable, SymbolicVariable>();

    structure.put(SymbolicVariable.createFFVariable(1, 1), SymbolicVariable.createInputVariable(0));
    for (int i = 2; i <= stage; i++) {
      structure.put(SymbolicVariable.createFFVariable(i, 1), SymbolicVariable.createFFVariable(i - 1, 0));
    }
    structure.put(SymbolicVariable.createOutputVariable(0), SymbolicVariable.createFFVariable(stage, 0));
  }

  /**
   * Index bits 0..stage-1 are the current flip-flop values (flip-flop i at bit i-1) and bit stage
   * is the input; each entry uses the same layout, holding the next flip-flop values and the
   * output bit. For stage 3, index 0b1011 (state 3, input true) gives 0b0111: next state 7, output
   * false.
   */
  private void initializeStateTransitionTable() {
    stateTransitionTable = new ArrayList<Long>();
    long last = (long) Math.pow(2, stage + 1);
    for (long inputs = 0; inputs < last; inputs++) {
      long outputs = 0;
      for (SymbolicVariable destination : structure.keySet()) {
        SymbolicVariable source = structure.get(destination);
        int sourceBit;
        if (source.isFF())
          sourceBit = source.getIndex() - 1;
        else
          // input
          sourceBit = stage;
        boolean value = (inputs & 1L << sourceBit) != 0;

        if (value) {
          int destinationBit;
          if (destination.isFF())
            destinationBit = destination.getIndex() - 1;
          else
            // output
            destinationBit = stage;
          outputs |= 1 << destinationBit;
        }
      }

      stateTransitionTable.add(outputs);
    }
  }

  /** return [0, 2^stage) */
  public Set<Long> stateNumberSet() {
    return stateValueAssignment.keySet();
  }

  /** stateNumber should be < 2^stage */
  public long calculateNextStateNumber(boolean input, long stateNumber) {
    long inputs = stateNumber | (input ? 1 << stage : 0);
    long outputs = stateTransitionTable.get((int) inputs);
    // discard the output bit
    outputs &= ~(1L << stage);
    return outputs;
  }

  /**  stateNumber should be < 2^stage*/
  public boolean calculateNextOutput(boolean input, long stateNumber) {
    long inputs = stateNumber | (input ? 1 << stage : 0);
    long outputs = stateTransitionTable.get((int) inputs);
    if ((outputs & 1L << stage) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Unboxing throws NullPointerException for a state number outside [0, 2^stage).
   */
  public long getAssignedStateValue(long stateNumber) {
    return stateValueAssignment.get(stateNumber);
  }

  /**
   * Scans in hash-map iteration order and returns the first state number holding that value, or -1
   * when no state holds it.
   */
  public long searchStateNumberFromStateValue(int stateValue) {
    for (long stateNumber : stateValueAssignment.keySet()) {
      if (stateValue == stateValueAssignment.get(stateNumber))
        return stateNumber;
    }
    return -1;
  }

  public int getStage() {
    return stage;
  }

  @Override
  public String toString() {
    StringBuffer s = new StringBuffer("DeBuruijnGraph:");
    // Appends the values in state-number order with no separator.
    for (long i = 0; i < stateValueAssignment.size(); i++) {
      s.append(stateValueAssignment.get(i));
    }
    return s.toString();
  }
}
