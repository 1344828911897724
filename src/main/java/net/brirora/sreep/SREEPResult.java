/*
 * Holds a configuration, whether it was judged equivalent, and a reason text. toString prefixes
 * the reason with the configuration's own text, and print writes that line to standard output.
 */
package net.brirora.sreep;

import net.brirora.sreep.circuit.CircuitConfiguration;

public class SREEPResult {
    CircuitConfiguration configuration;
    boolean equivalent;
    String reason;

    public SREEPResult(CircuitConfiguration c, boolean e, String reason) {
        this.configuration = c;
        this.equivalent = e;
        this.reason = reason;
    }

    public SREEPResult(CircuitConfiguration c, boolean e) {
        this.configuration = c;
        this.equivalent = e;
        this.reason = "";
    }

    public CircuitConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isEquivalent() {
        return equivalent;
    }

    @Override
    public String toString() {
        // A null configuration makes this throw NullPointerException.
        return configuration.toString() + " " + reason;
    }

    public void print() {
        System.out.println(this.toString());

    }
}
