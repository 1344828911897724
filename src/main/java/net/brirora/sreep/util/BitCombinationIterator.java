package net.brirora.sreep.util;

import java.math.BigInteger;

/**
 * The class to iterate over all combinations of the given bit indexes
 * with the given number of bits, each returned as a BitSet.
 *
 */
public class BitCombinationIterator {
    
    int[] bitIndexSet;
    int bitCount;

    CombinationIterator combination;

    /**
     * Constructor.
     * @param bitIndexSet the bit indexes to choose from.
     * @param bitCount the number of bits set in each combination.
     */
    public BitCombinationIterator(int[] bitIndexSet, int bitCount) {
        this.bitIndexSet = bitIndexSet;
        this.bitCount = bitCount;
        if (bitCount > bitIndexSet.length) this.bitCount = bitIndexSet.length;
        this.combination = new CombinationIterator(bitIndexSet.length, this.bitCount);
    }


    public void reset() {
        combination.reset();
    }

    public BigInteger getTotalCount() {
        return combination.getTotal();
    }

    public boolean hasNext() {
        if (combination == null) return false;
        if (combination.hasNext()) return true;
        return false;
    }

    public BitSet next() {
        if (combination == null) return null;
        if (combination.hasNext()) {
            BitSet result = new BitSet();
            for (int bit : combination.next()) {
                result.set(bitIndexSet[bit]);
            }
            return result;
        } else {
            return null;
        }
    }

    public boolean remove() {
        if (combination == null) return false;
        if (!combination.hasNext()) return false;
        combination.remove();
        return true;
    }

    public boolean remove(BigInteger count) {
        if (combination == null) return false;
        if (!combination.hasNext()) return false;
        combination.remove(count);
        return true;
    }


    /**
     * TESTING
     * @param args not used.
     */
    public static void main(String[] args) {
        long time = System.currentTimeMillis();
        int[] indexes = new int[]{
                            0,1,2,3,4,5,6,7,8,9,
                            10,11,12,13,14,15,16,17,18,19,
                            20,21,22,23,24,25,26,27,28,29,
                            30
        };
        BitCombinationIterator subsets = new BitCombinationIterator(indexes, 5);
        BitSet s;
        while ((s = subsets.next()) != null) {
            System.out.print(s + " ");
            System.out.println("");
        }
        System.out.println("Total: " + subsets.getTotalCount() + " (" + (System.currentTimeMillis() - time) + "ms)");
    }
}
