/*
 * Extends java.util.BitSet so that both valueOf factories return this subclass: each makes an
 * empty instance and ORs in the bits decoded by java.util.BitSet.valueOf.
 */
package net.brirora.sreep.util;

import java.nio.ByteBuffer;

/**
 * java.util.BitSet whose valueOf factories return this type.
 *
 */
public class BitSet extends java.util.BitSet {
    private static final long serialVersionUID = 1L;

    public BitSet() {
        super();
    }

    public BitSet(int nbits) {
        super(nbits);
    }

    public static BitSet valueOf(long[] longs) {
        BitSet result = new BitSet();
        // ORing into an empty set copies every bit; bit i of longs[k] becomes index 64*k+i.
        result.or(java.util.BitSet.valueOf(longs));
        return result;
    }

    public static BitSet valueOf(ByteBuffer bb) {
        BitSet result = new BitSet();
        result.or(java.util.BitSet.valueOf(bb));
        return result;
    }
}
