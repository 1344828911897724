/*
 * Holds an XOR of symbolic variables as a 64-bit mask over a fixed static table, toggling one bit
 * per XOR. Variables without a bit go to a lazily created list-based expression.
 * getBitIndexForVariable must match the table's layout, and the primitive mask lets non-primitive
 * checks and expansion use bit operations.
 */
package net.brirora.sreep.symbolic;

import java.util.ArrayList;
import java.util.List;

/**
 * Long整数を利用した簡略版XOR計算クラス。
 * 64種類のシンボルに制限される。
 *
 */
public class LIXorExpression extends XorExpression {
	/*Long整数の中の各ビットに入力、レジスタ、出力を表す。*/
	long variableBitmap;

	/*
	 * レジスタの数を制限。（sharedVariableWorldSizeまで)
	 * 実際の値はこの数値+2
	 */
	static  int sharedVariableWorldSize = 6;
	/**
	 * Entry i is the variable for bit i: bit 0 is the invert variable, then each time step holds
	 * an input, FF 1 to sharedVariableWorldSize and an output.
	 */
	static SymbolicVariable[] sharedVariableWorld;
	/**
	 * Bit i is set when sharedVariableWorld[i] is primitive.
	 */
	static long sharedVariableWorldPrimitiveMask;

	static {
		ArrayList<SymbolicVariable> variables = new ArrayList<>();
		variables.add(SymbolicVariable.INVERT_VARIABLE);
		for(int time = 0; time <= sharedVariableWorldSize + 1; time++){
			variables.add(SymbolicVariable.createInputVariable(time));
			for(int i = 1; i <= sharedVariableWorldSize; i++){
				variables.add(SymbolicVariable.createFFVariable(i, time));
			}
			variables.add(SymbolicVariable.createOutputVariable(time));
		}
		// With size 6 the loop yields 1 + 8 * 8 = 65 entries, so the output at time 7 is dropped
		// to fit a long.
		while(variables.size() > 64){
			variables.remove(variables.size() - 1);
		}
		sharedVariableWorld = variables.toArray(new SymbolicVariable[variables.size()]);

		for(int i = sharedVariableWorld.length - 1; i >= 0; i--){
			if(sharedVariableWorld[i].isPrimitive()){
				sharedVariableWorldPrimitiveMask |= (1L << i);
			}
		}
	}

	/**
	 * Computes the bit by formula: with 8 slots per time step, the input at time t is 8t+1, FF i
	 * is 8t+i+1 and the output 8t+8, so time 2 FF 3 maps to 20; -1 means no bit.
	 */
	static int getBitIndexForVariable(SymbolicVariable v) {
		if(v.isInvert()) return 0;
		int time = v.getTime();
		if(time < 0 || time > sharedVariableWorldSize + 1) return -1;

		int result;
		if(v.isInput()) {
			result = ((sharedVariableWorldSize + 2) * (time)) + 1;
		} else if (v.isOutput()) {
			result = ((sharedVariableWorldSize + 2) * (time + 1));
		} else if (v.isFF()) {
			int index = v.getIndex();
			if(index < 1 || index > sharedVariableWorldSize) {result = -1;}
			else {result = ((sharedVariableWorldSize + 2) * (time)) + index + 1;}
		} else {
			result = -1;
		}

		// The output at time 7 gives 64, the slot dropped from the table.
		if(result >= 64) result = -1;
		return result;
	}

	/*Long整数で表現できる範囲外の変数は別途クラスで管理*/
	ALXorExpression outsideVariables;


	public LIXorExpression() {

	}

	public LIXorExpression (List<SymbolicVariable> variables) {
		this();
		for(SymbolicVariable v: variables) {
			this.xor(v);
		}
	}

	public LIXorExpression(SymbolicVariable[] variables) {
		this();
		for(SymbolicVariable v: variables) {
			this.xor(v);
		}
	}

	@Override
	public int size() {
		int size = Long.bitCount(variableBitmap);

		if(outsideVariables != null) {
			size += outsideVariables.size();
		}

		return size;
	}

	@Override
	public SymbolicVariable get(int index) {
		// Walks set bits upward, counting index down; past all 64 bits the remainder indexes the
		// overflow list. For bits 1 and 3 set and index 1, bit 1 is skipped and bit 3 returned.
		int i = 0;
		while(i < sharedVariableWorld.length){
			if((variableBitmap & (1L << i)) != 0){
				if(index <= 0){
					break;
				}
				index--;
			}
			i++;
		}

		if(outsideVariables != null && i >= sharedVariableWorld.length) {
			return outsideVariables.get(index);
		} else {
			return sharedVariableWorld[i];
		}
	}

	public boolean isExtended() {
		if(outsideVariables != null && outsideVariables.size() > 0){
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void remove(SymbolicVariable v) {
		int bitIndex = getBitIndexForVariable(v);
		if(bitIndex != -1){
			variableBitmap &= ~(1L << bitIndex);
		} else {
			if(outsideVariables != null){
				outsideVariables.remove(v);
			}
		}
	}

	@Override
	public boolean equalsToSymbolicVariable(SymbolicVariable o) {
		int index = LIXorExpression.getBitIndexForVariable(o);
		// A mapped variable matches only when its bit is the sole bit set and the overflow list is
		// empty.
		if(index != -1) return variableBitmap == (1L << index) && (isExtended() == false);
		return super.equalsToSymbolicVariable(o);
	}

	@Override
	public boolean contains(SymbolicVariable v) {
		int bitIndex = getBitIndexForVariable(v);
		if(bitIndex != -1){
			return (variableBitmap & (1L << bitIndex)) != 0;
		} else {
			if(outsideVariables != null) {
				return outsideVariables.contains(v);
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean contains(XorExpression x) {
		if(x instanceof LIXorExpression){
			LIXorExpression lix = (LIXorExpression) x;
			if(lix.isExtended()){
				if(outsideVariables == null || !(outsideVariables.contains(lix.outsideVariables))){
					return false;
				}
			} else {
				if(isExtended()){
					return false;
				}
			}

			if((variableBitmap | lix.variableBitmap)
					== lix.variableBitmap){
				return true;
			} else {
				return false;
			}
		} else {
			return super.contains(x);
		}
	}

	@Override
	public XorExpression clone() {
		LIXorExpression clone = (LIXorExpression) super.clone();
		// An empty overflow list is not copied, leaving null so the clone is not extended.
		if(outsideVariables != null && outsideVariables.size() > 0) {
			clone.outsideVariables = (ALXorExpression) outsideVariables.clone();
		} else {
			clone.outsideVariables = null;
		}
		return clone;
	}

	@Override
	public List<SymbolicVariable> variables() {
		ArrayList<SymbolicVariable> result = new ArrayList<>();
		int i = 0;
		for(i = 0; i < sharedVariableWorld.length; i++){
			if((variableBitmap & (1L << i)) != 0){
				result.add(sharedVariableWorld[i]);
			}
		}

		if(isExtended()) {
			result.addAll(outsideVariables.variables());
		}
		return result;
	}

	@Override
	public void xor(XorExpression x) {
		// A non-bitmap operand is toggled one variable at a time so each lands in the bitmap or
		// the overflow list.
		if(!(x instanceof LIXorExpression)){
			for(SymbolicVariable v: x.variables()){
				this.xor(v);
			}
			return;
		}

		LIXorExpression lix = (LIXorExpression) x;
		// Shared bitmap members cancel in one XOR; overflow members merge only when the operand
		// has some.
		variableBitmap ^= lix.variableBitmap;
		if(lix.isExtended()){
			if(outsideVariables == null){
				outsideVariables = new ALXorExpression();
			}
			outsideVariables.xor(lix.outsideVariables);
		}
	}

	@Override
	public void xor(SymbolicVariable v){
		int bitIndex = getBitIndexForVariable(v);
		if(bitIndex != -1){
			variableBitmap ^= (1L << bitIndex);
		} else {
			if(outsideVariables == null){
				outsideVariables = new ALXorExpression();
			}
			outsideVariables.xor(v);
		}
	}

	@Override
	public boolean containsNonPrimitiveValue() {
		// Clearing primitive bits leaves only non-primitive members; the overflow list is checked
		// only when the bitmap has none.
		long nonPrimitives = variableBitmap;
		nonPrimitives &= ~sharedVariableWorldPrimitiveMask;

		boolean result = nonPrimitives != 0;
		if(!result && outsideVariables != null) {
			result = outsideVariables.containsNonPrimitiveValue();
		}
		return result;
	}

	@Override
	public boolean expansion(SymbolicSimulator simulator) {
		SymbolicVariable latestNonPrimitiveValue = null;
		long nonPrimitives = variableBitmap;
		nonPrimitives &= ~sharedVariableWorldPrimitiveMask;

		if(nonPrimitives != 0){
			// Later time steps and higher slots get higher bits, so the highest remaining bit is
			// the latest bitmap candidate; overflow candidates are then compared by time and
			// index.
			int maxBitIndex = 63 - Long.numberOfLeadingZeros(nonPrimitives);
			latestNonPrimitiveValue = sharedVariableWorld[maxBitIndex];
		}

		if(outsideVariables != null){
			for(int i = outsideVariables.size() - 1; i >= 0; i--){
				SymbolicVariable v = outsideVariables.get(i);
				if(!v.isPrimitive()){
					if(latestNonPrimitiveValue == null){
						latestNonPrimitiveValue = v;
					} else if((v.getTime() == latestNonPrimitiveValue.getTime()) && (v.getIndex() > latestNonPrimitiveValue.getIndex())
							|| v.getTime() > latestNonPrimitiveValue.getTime()){
						latestNonPrimitiveValue = v;
					}
				}
			}
		}

		if(latestNonPrimitiveValue == null){
			return true;
		} else {
			// False reports that one substitution was made; true means no non-primitive variable
			// is left.
			remove(latestNonPrimitiveValue);
			this.xor(simulator.expansion(latestNonPrimitiveValue));
			return false;
		}
	}
}
