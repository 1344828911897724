/*
 * Keeps named groups of circuit strings in memory, mapping each group name to its own CircuitList.
 * Callers fill it through addResult and read it back through the ResultDataSource methods.
 */
package net.brirora.sreep.ui.result;

import java.util.Hashtable;
import java.util.Map;

public class MemoryResultDataSource implements ResultDataSource {

    Map<String, CircuitList> result;
    String name;
    String[] groupNames;

    MemoryResultDataSource(String name) {
        this.name = name;
        this.result = new Hashtable<String, CircuitList>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String[] getResultGroupNames() {
        // Hashtable does not keep insertion order, so group names come back in no particular
        // order.
        return result.keySet().toArray(new String[result.size()]);
    }

    @Override
    public CircuitList getResultCircuits(String groupName) {
        // An unknown group name yields null rather than an empty list.
        return result.get(groupName);
    }

    /**
     * The first circuit added for a name creates that group, and a null name makes the Hashtable
     * throw NullPointerException.
     */
    public void addResult(String groupName, String circuit) {
        CircuitList group = result.get(groupName);
        if (group == null) {
            group = new CircuitList();
            result.put(groupName, group);
        }
        group.add(circuit);
    }


}
