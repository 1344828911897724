package net.brirora.sreep.symbolic;

import java.util.List;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * Expansion expression with symbols.
 */
public abstract class XorExpression implements Cloneable {

	Boolean containsNonPrimitiveValue;

	/**
	 * Instance creator.
	 * @return A XorExpression object without any items.
	 */
	public static XorExpression create(CircuitConfiguration configuration) {
		if (configuration.getSize() <= 6) {
			return new LIXorExpression();
		}
		else {
			return new BSXorExpression();
		}
	}

	/**
	 * Instance creator.
	 * @param variables Initial group of symbols.
	 * @return A new created XorExpression object.
	 */
	public static XorExpression create(CircuitConfiguration configuration, SymbolicVariable... variables) {
		if (configuration.getSize() <= 6) {
			return new LIXorExpression(variables);
		}
		else {
			return new BSXorExpression(variables);
		}		
	}

	/**
	 * Instance creator.
	 * @param variables Initial group of symbols.
	 * @return A new created XorExpression object.
	 */
	public static XorExpression create(CircuitConfiguration configuration, List<SymbolicVariable> variables) {
		if (configuration.getSize() <= 6) {
			return new LIXorExpression(variables);
		}
		else {
			return new BSXorExpression(variables);
		}
	}

	/**
	 * Only subclasses create instances.
	 */
	protected XorExpression() { }

	/**
	 * Get a size of the result expression.
	 * @return size of the result expression.
	 */
	public abstract int size();


	/**
	 * Get a element of a expression.
	 * @param index index of the expression.
	 * @return the element
	 */
	public abstract SymbolicVariable get(int index);

	/**
	 * Check if XOR expression contains a symbolic variable.
	 * @param v a symbolic variable.
	 * @return true if the variable is contained in XOR expression.
	 */
	public abstract boolean contains(SymbolicVariable v);

	/**
	 * Check if XOR expression contains all variables of another expression.
	 * @param x another symbolic expression.
	 * @return true if all variables of x are contained in XOR expression.
	 */
	public boolean contains(XorExpression x) {
		for (int i = x.size() - 1; i >= 0; i--) {
			SymbolicVariable v = x.get(i);
			if (this.contains(v) == false) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Xor another expression into this one.
	 * @param v another expression.
	 */
	public abstract void xor(XorExpression v);

	/**
	 * Add a symbolic variable as like xor.
	 * @param v a symbolic variable.
	 */
	public abstract void xor(SymbolicVariable v);

	/**
	 * Remove a symbolic variable from symbolic expression.
	 * @param v a symbolic variable.
	 */
	protected abstract void remove(SymbolicVariable v);

	/**
	 * Clone this expression.
	 * @return cloned expression.
	 */
	@Override
	public XorExpression clone() {
		try {
			return (XorExpression) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the all contained variables.
	 * @return The all contained variables.
	 */
	public abstract List<SymbolicVariable> variables();

	/**
	 * Get if the expression equals to a symbolic variable.
	 * @param v another symbolic variable.
	 * @return true if this symbol equals to a symbolic expression.
	 */
	public boolean equalsToSymbolicVariable(SymbolicVariable v) {
		if (this.size() == 1 && v.equals(get(0))) {
			return true;
		}
		return false;
	}

	/**
	 * Get if this expression contains non-primitive values.
	 * @return true if this expression expansion is not finished. 
	 *         else false if it is finished.
	 */
	public abstract boolean containsNonPrimitiveValue();

	/**
	 * Calcurate an symbolic expansion of XorExpression to one step.
	 * 
	 * @param expansionSimulator simulator
	 * @return true if no non-primitive value was left to expand, false otherwise.
	 */
	public boolean expansion(SymbolicSimulator expansionSimulator) {
		SymbolicVariable latestNonPrimitiveValue = null;
		for (int i = size() - 1; i >= 0; i--) {
			SymbolicVariable v = get(i);
			if (v.isPrimitive()) continue;
			if (latestNonPrimitiveValue == null) {
				latestNonPrimitiveValue = v;
			}
			else {
				// pick the latest time, then the largest index
				if ((v.getTime() == latestNonPrimitiveValue.getTime()
						&& v.getIndex() > latestNonPrimitiveValue.getIndex())
						|| v.getTime() > latestNonPrimitiveValue.getTime()) {
					latestNonPrimitiveValue = v;
				}
			}
		}
		if (latestNonPrimitiveValue == null) {
			return true; // has no more
		}
		// there is a not primitive value
		// and calcurate more 

		this.remove(latestNonPrimitiveValue);
		this.xor(expansionSimulator.expansion(latestNonPrimitiveValue));
		return false;
	}

	/**
	 * Description of XorExpression.
	 * @return Description as like "A⊕B". Logical Xor operation is included.
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		List<SymbolicVariable> variableList = this.variables();
		if (variableList != null && variableList.size() > 0) {
			int i = 0;
			while (true) {
				s.append(variableList.get(i).toString());
				i++;
				if (i >= variableList.size()) {
					break;
				}
				s.append("\u2295");
			}
		}
		return s.toString();
	}

	/**
	 * Get if equals to another.
	 * @return True if equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof XorExpression) {
			XorExpression x = (XorExpression) o;
			if (this.size() == x.size() && this.contains(x)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return super.equals(o);
		}
	}
}
