package net.brirora.sreep.symbolic;

/**
 * Symbol used for symbolic expansion.
 *
 * Box below is a type of variables.
 * <pre>
 * Type  Symbol   Usage
 *    0  S 0@t    input end. (t is time) is an external input at time t
 *    0  S i@t    input end. (i is index) is an external input at index i in a vector.
 *    1  S i@t    Symbolic expansion. Fi, t or Xi, t. 
 *                (i is index) is a value of i-th flip-flop in scan chain at t.
 *   -1  S @t     {@type OUTPUT_TYPE}
 *   -2  S 1      Invert variable FOR INTERNAL USE
 * </pre>
 * 
 */
public class SymbolicVariable implements Comparable<SymbolicVariable> {

	public static int INPUT_TYPE = 0;
	/**
	 * Same code as INPUT_TYPE. External and internal inputs differ only by index, where 0 means
	 * external.
	 */
	public static int SCANCHAIN_INTERNAL_INPUT_TYPE = 0;
	public static int FF_TYPE = 1;
	public static int OUTPUT_TYPE = -1;
	public static int INVERT_TYPE = -2;

	/**
	 * Type labels:
	 * All symbolic variable value is labeled following types.
	 * <pre>
	 * Label String  Diff.   Description
	 * -1    "OUT@t" OUTPUT  Scan-out point. (imaginary scan chain's higher order position)
	 * -2    "1"     INVERT  Invert flag. 
	 *                       (means the value on the symbolic expansion expression inverted)
	 * 0     "IN@t"  INPUT   External input value ("IVi" for scan chain internal input)
	 * 1     "FFi@t" FF      Scan chain position
	 * </pre>
	 */
	private int type;

	/**
	 * get index labeled on this variable.
	 * @return Index which this variable includes.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * Label index used for specifying scan chain.
	 */
	private int index;

	/**
	 * Label time.
	 */
	private int time;

	/**
	 * Get time.
	 * @return Time value of this variable
	 */
	public int getTime() {
		return time;
	}

	/**
	 * Invert flag.
	 */
	public static final SymbolicVariable INVERT_VARIABLE =
		new SymbolicVariable(INVERT_TYPE, 0, 0);

	// Shared instances for times -10 to 10.
	static SymbolicVariable[] sharedInputVariables = new SymbolicVariable[21];
	/**
	 * Slot i holds time i-10, so time 3 is slot 13. Times outside -10..10 get fresh objects, so
	 * compare with equals, never ==.
	 */
	static SymbolicVariable[] sharedOutputVariables = new SymbolicVariable[21];
	static {
		for (int i = 0; i < sharedInputVariables.length; i++) {
			sharedInputVariables[i] = new SymbolicVariable(INPUT_TYPE, 0, i - 10);
		}
		for (int i = 0; i < sharedOutputVariables.length; i++) {
			// Output variables carry OUTPUT_TYPE (-1) as their index too.
			sharedOutputVariables[i] = new SymbolicVariable(OUTPUT_TYPE, OUTPUT_TYPE, i - 10);
		}
	}
	/**
	 * Create a variable on input port.
	 * @param time Time clock.
	 * @return Corresponding SymbolicVariable
	 */
	public static SymbolicVariable createInputVariable(int time) {
		int i = time + 10;
		if (i >= 0 && i < sharedInputVariables.length) {
			return sharedInputVariables[i];
		}
		return new SymbolicVariable(INPUT_TYPE, 0, time);
	}
	public static SymbolicVariable createScanChainInternalInputVariable(int index) {
		// With index 0 this yields a variable equal to createInputVariable(0).
		return new SymbolicVariable(SCANCHAIN_INTERNAL_INPUT_TYPE, index, 0);
	}
	/**
	 * Create a variable on output port.
	 * @param time Time clock.
	 * @return Corresponding SymbolicVariable
	 */
	public static SymbolicVariable createOutputVariable(int time) {
		int i = time + 10;
		if (i >= 0 && i < sharedOutputVariables.length) {
			return sharedOutputVariables[i];
		}
		return new SymbolicVariable(OUTPUT_TYPE, OUTPUT_TYPE, time);
	}
	/**
	 * Create a variable on a flip-flop.
	 * @param index Flip-flop index.
	 * @param time Time clock.
	 * @return Corresponding SymbolicVariable
	 */
	public static SymbolicVariable createFFVariable(int index, int time) {
		return new SymbolicVariable(FF_TYPE, index, time);
	}


	/**
	 * Instances come only from the factories and INVERT_VARIABLE.
	 */
	private SymbolicVariable(int type, int index, int time) {
		this.type = type;
		this.index = index;
		this.time = time;
	}

	/**
	 * Get if this variable is primitive value.
	 * Inputs and values at time 0 are primitive.
	 * @return true if this value is primitive, false otherwise.
	 */
	public boolean isPrimitive() {
		// This covers internal inputs and every type at time 0, including INVERT_VARIABLE and
		// time-0 outputs. Outputs at other times are not primitive; isAtomic accepts them as well.
		if (type == INPUT_TYPE || time == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get if this variable is atomic value.
	 * Inputs, outputs and values at time 0 are atomic.
	 * @return true if this value is atomic, false otherwise.
	 */
	public boolean isAtomic() {
		if (type == INPUT_TYPE || type == OUTPUT_TYPE || time == 0) {
			return true;
		}
		return false;
	}

	public boolean isInput() {
		if (type == INPUT_TYPE && index == 0) {
			return true;
		}
		return false;
	}
	public boolean isScanChainInternalInput() {
		if (type == INPUT_TYPE && index != 0) {
			return true;
		}
		return false;
	}
	public boolean isOutput() {
		if (type == OUTPUT_TYPE) {
			return true;
		}
		return false;
	}
	public boolean isFF() {
		if (type == FF_TYPE) {
			return true;
		}
		return false;
	}
	public boolean isInvert() {
		if (type == INVERT_TYPE) {
			return true;
		}
		return false;
	}

	/**
	 * Generate hash code for this object.
	 * @return Generated hash code
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the same three fields that equals compares, so equal variables hash alike.
		result = prime * result + index;
		result = prime * result + time;
		result = prime * result + type;
		return result;
	}

	/**
	 * see {@link Object#equals(Object)}
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SymbolicVariable) {
			SymbolicVariable v = (SymbolicVariable) o;
			if (this.type == v.type && this.index == v.index && this.time == v.time) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			// For anything else, including null, this is identity comparison and so false.
			return super.equals(o);
		}
	}

	/**
	 * see {@link Object#toString()}
	 */
	@Override
	public String toString() {
		if (type == INPUT_TYPE) {
			if (index == 0) {
				return "IN@" + time;
			}
			else {
				return "IV" + index;
			}
		}
		else if (type == OUTPUT_TYPE) {
			// Prints one less than the stored time: createOutputVariable(4) shows "OUT@3".
			return "OUT@" + (time - 1);
		}
		else if (type == INVERT_TYPE) {
			return "1";
		}
		else if (type == FF_TYPE) {
			return "FF" + index + "@" + time;
		}
		else {
			return "?" + type + ":" + index + ":" + time;
		}
	}

	/**
	 * Orders by type, then index, then time: invert (-2) first, then outputs, inputs and
	 * flip-flops. It agrees with equals.
	 */
	public int compareTo(SymbolicVariable v) {
		if (this == v) {
			return 0;
		}
		if (this.type < v.type) {
			return -1;
		}
		if (this.type != v.type) {
			return 1;
		}
		if (this.index < v.index) {
			return -1;
		}
		if (this.index != v.index) {
			return 1;
		}
		if (this.time < v.time) {
			return -1;
		}
		if (this.time != v.time) {
			return 1;
		}
		return 0;
	}
}
