/*
 * Describes a scan chain on a circuit: the symbolic XOR expression each flip-flop starts from, how
 * many scan inputs feed them, and a keyed info map that callers use to cache derived results.
 */
package net.brirora.sreep.scanchain;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public interface ScanChainConfiguration extends Cloneable {

	public abstract CircuitConfiguration getCircuitConfiguration();

	public abstract void putCircuitInfo(String key, Object value);

	public abstract Object getCircuitInfo(String key);

	public abstract Object clone();

	public abstract XorExpression getInitialFFExpression(SymbolicVariable variable);

	public abstract XorExpression[] getInitialFFExpressions();

	public abstract int getScanChainIOCount();

}
