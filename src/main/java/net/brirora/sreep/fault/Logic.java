/*
 * Five-valued fault-simulation logic whose operators are table lookups indexed by the ordinals of
 * the two operands. nand and nor apply not to the and or or result. A null operand makes every
 * binary operator return the receiver.
 */
package net.brirora.sreep.fault;

/**
 * Five-valued logic (0, 1, D bar, D, X) used in fault simulation
 */
public enum Logic {
	ZERO,
	ONE,
	D_ /* D_ = D bar */,
	D,
	X;

	/**
	 * Rows and columns follow the constant order ZERO, ONE, D_, D, X, so reordering or inserting
	 * constants silently changes every operator's result.
	 */
	private static Logic[] not;
	private static Logic[][] and;
	private static Logic[][] or;
	private static Logic[][] xor;
	static {
		not = new Logic[]{ONE, ZERO, D, D_,     X};
		 // Example: D.and(D_) reads row 3, column 2, giving ZERO; any operand combined with ZERO
		 // gives ZERO, even X.
		 and = new Logic[][]{
				 {ZERO, ZERO, ZERO, ZERO, ZERO},
				 {ZERO,  ONE,   D_,    D,    X},
				 {ZERO,   D_,   D_, ZERO,    X},
				 {ZERO,    D, ZERO,    D,    X},
				 {ZERO,    X,    X,    X,    X}};
				 
		  or = new Logic[][]{
				  {ZERO,  ONE,   D_,    D,    X},
				  { ONE,  ONE,  ONE,  ONE, ONE},
				  { D_,   ONE,   D_,  ONE,    X},
				  { D,    ONE,  ONE,    D,    X},
				  { X,    ONE,    X,    X,    X}};
				  
		 xor = new Logic[][]{
				 {ZERO,  ONE,   D_,    D,    X},
				 { ONE, ZERO,    D,   D_,    X},
				 { D_,    D, ZERO,  ONE,    X},
				 { D,    D_,  ONE, ZERO,    X},
				 { X,    X,    X,    X,    X}};
	}

	@Override
	public String toString() {
		switch (this) {
			case ZERO:
				return "0";
			case ONE:
				return "1";
			case D_:
				return "D\u0305";	// bar(D)
			// D and X fall through to their constant names, "D" and "X".
			default:
				return super.toString();
		}
	}
	
	public boolean faultPropagated() {
		if (this == D || this == D_) {
			return true;
		} else {
			return false;
		}
	}
	
	public Logic not() {
		return not[this.ordinal()];
	}

	public Logic and(Logic b) {
		if (b == null) { return this; }
		return and[this.ordinal()][b.ordinal()];
	}
	
	public Logic or(Logic b) {
		if (b == null) { return this; }
		return or[this.ordinal()][b.ordinal()];
	}
	
	public Logic xor(Logic b) {
		if (b == null) { return this; }
		return xor[this.ordinal()][b.ordinal()];
	}
	
	public Logic nand(Logic b) {
		if (b == null) { return this; }
		return and(b).not();
	}
	
	public Logic nor(Logic b) {
		if (b == null) { return this; }
		return or(b).not();
	}
}
