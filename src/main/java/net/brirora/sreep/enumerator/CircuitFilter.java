package net.brirora.sreep.enumerator;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * 検索対象回路空間を限定します。
 */
public interface CircuitFilter {
	/**
	 * <p>Check the circuit is in the scope.</p>
	 * <p>Enumerator gets the circuit from this object.</p>
	 */
	public boolean filter(CircuitConfiguration cc);
}
