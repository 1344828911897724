/*
 * Holds circuit configurations as strings and serves them to dictionary readers as immutable
 * configurations. Configurations are stored by their toString() form, so a circuit is rebuilt from
 * its text each time it is read.
 */
package net.brirora.sreep.ui.result;

import java.util.ArrayList;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.dictionary.AbstractCircuitDictionary;

public class CircuitList implements AbstractCircuitDictionary {

    ArrayList<String> list;

    public CircuitList() {
        list = new ArrayList<String>();
    }

    public void add(CircuitConfiguration c) {
        list.add(c.toString());
    }

    public void add(String c) {
        list.add(c);
    }
    @Override
    public CircuitConfiguration get(long index) {
        // Each call parses a new immutable configuration, and the long index is cast to int before
        // the list lookup.
        return StandardCircuitConfiguration.createImmutable(list.get((int) index));
    }


    @Override
    public long size() {
        return list.size();
    }


}
