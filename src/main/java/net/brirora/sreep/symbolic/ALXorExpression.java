/*
 * Holds an XOR of symbolic variables as a list in which XOR-ing a variable toggles its membership,
 * so a repeated variable cancels out. A cached flag for non-primitive members is cleared by each
 * xor, and expansion replaces the latest non-primitive variable with the simulator's expansion of
 * it.
 */
package net.brirora.sreep.symbolic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ArrayListを利用して最大のシンボルをカバーしたXOR式
 */
public class ALXorExpression extends XorExpression {
	ArrayList<SymbolicVariable> variables = new ArrayList<>();

	/**
	 * Null means unknown; containsNonPrimitiveValue fills it lazily and both xor methods reset it.
	 */
	Boolean containsNonPrimitiveValue;

	/**
	 * 定数式の生成
	 */
	public ALXorExpression() {
	}

	/**
	 * 配列からのコンストラクタ
	 * @param variables シンボルの配列
	 */
	public ALXorExpression(SymbolicVariable[] variables) {
		if(variables != null) this.variables.addAll(Arrays.asList(variables));
	}
	public ALXorExpression (List<SymbolicVariable> variables){
		this.variables.addAll(variables);
	}

	@Override
	public int size() {
		return variables.size();
	}

	@Override
	public SymbolicVariable get(int index) {
		return variables.get(index);
	}

	@Override
	protected void remove(SymbolicVariable v){
		variables.remove(v);
	}

	@Override
	public boolean contains(SymbolicVariable v) {
		return variables.contains(v);
	}

	@Override
	public boolean contains(XorExpression x) {
		// True when every variable of x is present here; an empty x yields true.
		for(int i = x.size() - 1; i >= 0; i--){
			SymbolicVariable v = x.get(i);
			if(!variables.contains(v)) return false;
		}
		return true;
	}

	@Override
	public XorExpression clone() {
		ALXorExpression clone = (ALXorExpression) super.clone();
		// The copy gets its own list, so later xor calls on either object leave the other
		// untouched.
		clone.variables = new ArrayList<SymbolicVariable>(variables);
		return clone;
	}

	@Override
	public List<SymbolicVariable> variables() {
		// Returns the live list, so changes made through it alter this expression without clearing
		// the cached flag.
		return variables;
	}

	@Override
	public void xor(XorExpression x) {
		for(int i = x.size() - 1; i >= 0; i--){
			SymbolicVariable v = x.get(i);
			if(variables.contains(v)){
				variables.remove(v);
			} else {
				variables.add(v);
			}
		}
		containsNonPrimitiveValue = null;
	}

	@Override
	public void xor(SymbolicVariable v){
		if(variables.contains(v)){
			variables.remove(v);
		} else {
			variables.add(v);
		}
		containsNonPrimitiveValue = null;
	}

	@Override
	public boolean containsNonPrimitiveValue() {
		if(containsNonPrimitiveValue == null){
			containsNonPrimitiveValue = false;
			for(int i = variables.size() - 1; i >= 0; i--){
				SymbolicVariable v = variables.get(i);
				if(!v.isPrimitive()){
					containsNonPrimitiveValue = true;
					break;
				}
			}
		}
		return containsNonPrimitiveValue;
	}

	@Override
	public boolean expansion(SymbolicSimulator simulator) {
		SymbolicVariable latestNonPrimitiveValue = null;
		for(int i = variables.size() - 1; i >= 0; i--){
			SymbolicVariable v = variables.get(i);
			if(!v.isPrimitive()){
				if(latestNonPrimitiveValue == null){
					latestNonPrimitiveValue = v;
				} else if((v.getTime() == latestNonPrimitiveValue.getTime()) && (v.getIndex() > latestNonPrimitiveValue.getIndex())
						|| v.getTime() > latestNonPrimitiveValue.getTime()){
					latestNonPrimitiveValue = v;
				}
			}
		}

		if(latestNonPrimitiveValue == null){
			containsNonPrimitiveValue = Boolean.FALSE;
			return true;
		} else {
			// Removing the variable and XOR-ing in its expansion clears the cached flag; false
			// reports that one substitution was made.
			variables.remove(latestNonPrimitiveValue);
			this.xor(simulator.expansion(latestNonPrimitiveValue));
			return false;
		}
	}

}
