/*
 * Tries each assignment of state values to a de Bruijn graph of fixed stage. Each assignment
 * becomes a truth table from (state value plus input bit) to (next state value plus output bit),
 * and its low stage bits are relabelled by each bit permutation. calc prints graphs where two
 * relabellings give equal tables. count gathers distinct relabelled tables from all graphs into
 * the shared tables list, and calc() prints that list's size at the end.
 */
package net.brirora.sreep.debruijn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.brirora.sreep.util.PermutationIterator;

public class DeBuruijnCounter {
  int stage;

  public DeBuruijnCounter(int stage) {
    this.stage = stage;
  }

  public static void main(String[] args) {
    DeBuruijnCounter c = new DeBuruijnCounter(4);
    c.calc();
    System.out.println("Done.");
  }

  private void calc() {
    int counter = 0;
    // There is one value per state, 2^stage (16 for stage 4), and each permutation of them is a
    // separate graph.
    int stateCount = (int) Math.pow(2, stage);
    PermutationIterator p = new PermutationIterator(stateCount);
    while (p.hasNext()) {
      int[] stateValueAssignment = p.next();
      ExtendedDeBruijnGraphModel graph = ExtendedDeBruijnGraphModel.createExtendedDeBruijnGraphWithStateValues(stage, stateValueAssignment);
      calc(graph);
      count(graph);
    }
    System.out.println("\n" + tables.size());
  }

  /**
   * Shared across all graphs; contains relies on DeBuruijnTruthTable.equals, so duplicates are
   * found by table contents through a linear scan.
   */
  ArrayList<DeBuruijnTruthTable> tables = new ArrayList<DeBuruijnTruthTable>();
  private void count(ExtendedDeBruijnGraphModel graph){
    DeBuruijnTruthTable table = new DeBuruijnTruthTable(graph);
    
    PermutationIterator p = new PermutationIterator(stage);
    while (p.hasNext()) {
      int[] map = p.next();
      DeBuruijnTruthTable sibling = table.createSibling(map);
      
      if(tables.contains(sibling))
        continue;
      else
        tables.add(sibling);
    }
  }
  /**
   * Reports a graph whose table comes out equal under two different bit permutations, printing the
   * graph, the repeated sibling and a marker.
   */
  private void calc(ExtendedDeBruijnGraphModel graph) {
    DeBuruijnTruthTable table = new DeBuruijnTruthTable(graph);
    ArrayList<DeBuruijnTruthTable> siblings = new ArrayList<DeBuruijnTruthTable>();
    
    PermutationIterator p = new PermutationIterator(stage);
    while (p.hasNext()) {
      int[] map = p.next();

      DeBuruijnTruthTable sibling = table.createSibling(map);
      if(siblings.contains(sibling)){
        System.out.println(graph);
        System.out.println(sibling);
        System.out.println("Found!!!");
        continue;
      }
      else
        siblings.add(sibling);
    }
  }

  static class DeBuruijnTruthTable {
    ExtendedDeBruijnGraphModel graph;
    Map<Long, Long> table = new HashMap<Long, Long>();
    
    private DeBuruijnTruthTable(){}
    
    DeBuruijnTruthTable(ExtendedDeBruijnGraphModel graph) {
      this.graph = graph;
      for (long stateNumber : graph.stateNumberSet()) {
        calculateNextState(false, stateNumber);
        calculateNextState(true, stateNumber);
      }
    }

    /**
     * The key is the old state's value with bit stage set for input true; the value is the next
     * state's value with bit stage set when the next output is true. For example, stage 4, old
     * value 5 and input true give key 0b10101 = 21.
     */
    private void calculateNextState(boolean in, long oldStateNumber) {
      long newStateNumber = graph.calculateNextStateNumber(in, oldStateNumber);

      long inputs = graph.getAssignedStateValue(oldStateNumber);
      if (in)
        inputs |= 1 << graph.getStage();

      long outputs = graph.getAssignedStateValue(newStateNumber);
      if (graph.calculateNextOutput(in, newStateNumber))
        outputs |= 1 << graph.getStage();

      table.put(inputs, outputs);
    }

    /**
     * Bit stage, the input or output flag, stays in place, and each lower bit b moves to map[b] in
     * both key and value. For stage 3 with map {1, 2, 0}, key 0b0011 becomes 0b0110.
     */
    public DeBuruijnTruthTable createSibling(int[] map) {
      DeBuruijnTruthTable sibling = new DeBuruijnTruthTable();
      sibling.graph = this.graph;
      int stage = graph.getStage();
      
      for (Long inputs : table.keySet()) {
        Long outputs = table.get(inputs);

        long convertedInputs = (inputs & 1L << stage);
        for (int inputBit = 0; inputBit < stage; inputBit++) {
          if ((inputs & 1L << inputBit) != 0)
            convertedInputs |= 1L << map[inputBit];
        }
        
        long convertedOutputs = (outputs & 1L << stage);
        for (int outputBit = 0; outputBit < stage; outputBit++) {
          if ((outputs & 1L << outputBit) != 0)
            convertedOutputs |= 1L << map[outputBit];
        }
        
        sibling.table.put(convertedInputs, convertedOutputs);
      }

      return sibling;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this)
        return true;
      if (!(o instanceof DeBuruijnTruthTable))
        return false;
      
      DeBuruijnTruthTable t = (DeBuruijnTruthTable) o;
      // Only the maps are compared, so tables from different graphs can be equal.
      return this.table.equals(t.table);
    }
    
    @Override
    public String toString() {
      StringBuffer s = new StringBuffer();
      for(long i=0;i<table.size();i++){
        s.append(Long.toString(i, 2)).append(">").append(Long.toString(table.get(i), 2)).append(":");
      }
      return s.toString();
    }

  }
}
