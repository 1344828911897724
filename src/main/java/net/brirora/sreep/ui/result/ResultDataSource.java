/*
 * Read-only view of a named set of circuit groups.
 */
package net.brirora.sreep.ui.result;

public interface ResultDataSource {
    String getName();
    String[] getResultGroupNames();
    CircuitList getResultCircuits(String groupName);
}
