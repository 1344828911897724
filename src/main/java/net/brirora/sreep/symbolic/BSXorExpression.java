/*
 * Represents an XOR (mod-2 sum) of symbolic variables. Each variable that fits a fixed shared
 * table is stored as one bit of a BitSet, and any other variable goes into an ALXorExpression
 * fallback. getBitIndexForVariable maps a variable to its bit. Every operation first tries that
 * bit and falls back to outsideVariables when the mapping gives -1. The static table
 * sharedVariableWorld and its primitive mask are built once and shared by all instances, so bit i
 * of any bitmap stands for sharedVariableWorld[i].
 */
package net.brirora.sreep.symbolic;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class BSXorExpression extends XorExpression {
	/**
	 * Bit i set means sharedVariableWorld[i] is in the sum. The static table is built before any
	 * instance exists, so its length is available here.
	 */
	BitSet variableBitmap = new BitSet(sharedVariableWorld.length);
	/*
	 * シンボル空間を決める為の変数.
	 * 各時刻のシンボルは2のsharedVariableWorldBits乗ビットのブロックに配置される
	 */
	static int sharedVariableWorldBits = 5;
	 /*
	  * 0が定数符号
	  * 各時刻ブロックの先頭が入力シンボル、続いてflip-flop(sharedVariableWorldSize個)、最後が出力シンボル
	  */
	static int sharedVariableWorldSize = (int) (Math.pow(2, sharedVariableWorldBits) - 2);
	static SymbolicVariable[] sharedVariableWorld;
	/**
	 * Bit i is set when sharedVariableWorld[i] is primitive, so and-not with this mask leaves only
	 * the non-primitive bits.
	 */
	static BitSet sharedVariableWorldPrimitiveMask;

	static {
		// Appends variables in the same order getBitIndexForVariable computes, so list position
		// equals bit index: slot 0 is the invert variable, then each time 0 to 30 gets an input,
		// flip-flops 1 to 30 and an output. That gives 1 + 31*32 = 993 entries.
		ArrayList<SymbolicVariable> variables = new ArrayList<>();
		variables.add(SymbolicVariable.INVERT_VARIABLE);
		for(int time = 0; time <= sharedVariableWorldSize; time++){
			variables.add(SymbolicVariable.createInputVariable(time));
			for(int i = 1; i <= sharedVariableWorldSize; i++){
				variables.add(SymbolicVariable.createFFVariable(i, time));
			}
			variables.add(SymbolicVariable.createOutputVariable(time));
		}
		sharedVariableWorld = variables.toArray(new SymbolicVariable[variables.size()]);

		sharedVariableWorldPrimitiveMask = new BitSet(sharedVariableWorld.length);
		for(int i = sharedVariableWorld.length - 1; i >= 0; i--){
			if(sharedVariableWorld[i].isPrimitive()){
				sharedVariableWorldPrimitiveMask.set(i);
			}
		}
	}

	/**
	 * Returns the bit for v, or -1 when v lies outside the table (time outside 0 to 30, flip-flop
	 * index outside 1 to 30, or another kind), which sends v to outsideVariables. For time 2, the
	 * input is 65, flip-flop 3 is 64+3+1 = 68, and the output is 3<<5 = 96, the last slot of that
	 * block.
	 */
	static int getBitIndexForVariable(SymbolicVariable v) {
		if(v.isInvert()) return 0;
		int time = v.getTime();
		if(time < 0 || time > sharedVariableWorldSize) return -1;

		if(v.isInput()) {
			return (time << sharedVariableWorldBits) + 1;
		} else if (v.isOutput()) {
			return (time + 1) << sharedVariableWorldBits;
		} else if (v.isFF()) {
			int index = v.getIndex();
			if(index < 1 || index > sharedVariableWorldSize) return -1;

			return (time << sharedVariableWorldBits) + index + 1;
		}
		return -1;
	}

	/**
	 * Holds only variables that have no bit in the table; null and empty both mean there are none.
	 */
	ALXorExpression outsideVariables;


	public BSXorExpression() {

	}

	public BSXorExpression (List<SymbolicVariable> variables) {
		this();
		for(SymbolicVariable v: variables) {
			this.xor(v);
		}
	}

	public BSXorExpression(SymbolicVariable[] variables) {
		this();
		for(SymbolicVariable v: variables) {
			this.xor(v);
		}
	}

	@Override
	public int size() {
		int size = variableBitmap.cardinality();

		if(outsideVariables != null) {
			size += outsideVariables.size();
		}

		return size;
	}

	@Override
	public SymbolicVariable get(int index) {
		// Walks the set bits in ascending order, counting index down. Once the bits run out, the
		// remaining index is passed to outsideVariables, so positions follow the order of
		// variables().
		int i = 0;
		while(true){
			i = variableBitmap.nextSetBit(i);

			if(i == -1) {
				if(outsideVariables != null) {
					return outsideVariables.get(index);
				} else {
					return null;
				}
			}

			if(index <= 0) return sharedVariableWorld[i];

			index--;
			i++;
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
			variableBitmap.clear(bitIndex);
		} else {
			if(outsideVariables != null){
				outsideVariables.remove(v);
			}
		}
	}

	@Override
	public boolean contains(SymbolicVariable v) {
		int bitIndex = getBitIndexForVariable(v);
		if(bitIndex != -1){
			return variableBitmap.get(bitIndex);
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
		if(x instanceof BSXorExpression){
			BSXorExpression bsx = (BSXorExpression) x;
			// The bitmap check below is true when every bit of this expression is also set in x,
			// because then their union has no more bits than x alone.
			if(bsx.isExtended() && (outsideVariables == null || !(outsideVariables.contains(bsx.outsideVariables)))){
				return false;
			}
			if(!bsx.isExtended() && isExtended()){
				return false;
			}

			BitSet or = (BitSet) variableBitmap.clone();
			or.or(bsx.variableBitmap);
			if(or.cardinality() == bsx.variableBitmap.cardinality()){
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
		// Copies the bitmap and the outside part so the clone can be changed independently; an
		// empty outside part becomes null.
		BSXorExpression clone = (BSXorExpression) super.clone();
		clone.variableBitmap = (BitSet) variableBitmap.clone();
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
		while(true){
			i = variableBitmap.nextSetBit(i);

			if(i == -1) {
				if(isExtended()) {
					result.addAll(outsideVariables.variables());
				}
				return result;
			}
			result.add(sharedVariableWorld[i]);
			i++;
		}
	}

	@Override
	public void xor(XorExpression x) {
		if(!(x instanceof BSXorExpression)) {
			for(SymbolicVariable v : x.variables()){
				this.xor(v);
			}
			return;
		}
		BSXorExpression bsx = (BSXorExpression) x;
		// Bitwise xor cancels variables present in both, matching x xor x = 0.
		variableBitmap.xor(bsx.variableBitmap);
		if(bsx.isExtended()) {
			if(outsideVariables == null){
				outsideVariables = new ALXorExpression();
			}
			outsideVariables.xor(bsx.outsideVariables);
		}
	}

	@Override
	public void xor(SymbolicVariable v) {
		int bitIndex = getBitIndexForVariable(v);
		if(bitIndex != -1){
			// Flipping adds v if it is absent and cancels it if it is present.
			variableBitmap.flip(bitIndex);
		} else {
			if(outsideVariables == null){
				outsideVariables = new ALXorExpression();
			}
			outsideVariables.xor(v);
		}
	}

	@Override
	public boolean containsNonPrimitiveValue() {
		BitSet nonPrimitives = (BitSet) variableBitmap.clone();
		nonPrimitives.andNot(sharedVariableWorldPrimitiveMask);

		boolean result = !nonPrimitives.isEmpty();
		if(!result && outsideVariables != null) {
			result = outsideVariables.containsNonPrimitiveValue();
		}
		return result;
	}

	@Override
	public boolean expansion(SymbolicSimulator simulator) {
		SymbolicVariable latestNonPrimitiveValue = null;
		BitSet nonPrimitives = (BitSet) variableBitmap.clone();
		nonPrimitives.andNot(sharedVariableWorldPrimitiveMask);

		if(!nonPrimitives.isEmpty()){
			// The table order is time-major, so the highest set bit is the latest non-primitive
			// variable in the bitmap.
			int i = 0;
			int maxBitIndex = -1;
			while( (i = nonPrimitives.nextSetBit(i)) != -1){
				maxBitIndex = i;
				i++;
			}
			latestNonPrimitiveValue = sharedVariableWorld[maxBitIndex];
		}

		if(outsideVariables != null){
			for(int i = outsideVariables.size() - 1; i >= 0; i--){
				SymbolicVariable v = outsideVariables.get(i);
				// An outside variable wins when its time is later, or when its time is equal and
				// its index is higher.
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
			// Drops the chosen variable before xoring in the simulator's expansion of it. The
			// method returns false after one substitution and true only when no non-primitive
			// variable is left.
			remove(latestNonPrimitiveValue);
			this.xor(simulator.expansion(latestNonPrimitiveValue));
			return false;
		}
	}
}
