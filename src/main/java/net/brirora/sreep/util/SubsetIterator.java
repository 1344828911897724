package net.brirora.sreep.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The class to calcurate all subsets of the given set.
 *
 * @param <T> the element's class.
 */
public class SubsetIterator<T> {
    T[] target;
    int minSubsetSize;
    int maxSubsetSize;
    int subsetSize;

    CombinationIterator combination;
    ArrayList<CombinationIterator> restCombinations = new ArrayList<CombinationIterator>();
    BigInteger totalCount;

    public SubsetIterator(T[] target) {
        this(target, 1, target.length);
    }

    /**
     * Constructor.
     *
     * @param target the initial set to make subset.
     * @param minSubsetSize the size of minimum subset. (inclusive)
     * @param maxSubsetSize the size of maximum subset. (inclusive)
     */
    public SubsetIterator(T[] target, int minSubsetSize, int maxSubsetSize) {
        this.target = target;
        this.minSubsetSize = minSubsetSize;
        this.maxSubsetSize = maxSubsetSize;
        if (maxSubsetSize > target.length) this.maxSubsetSize = target.length;
        reset();
        if (combination != null) {
            totalCount = combination.getTotal();
            for(CombinationIterator c : restCombinations) {
                totalCount = totalCount.add(c.getTotal());
            }
        } else {
            totalCount = BigInteger.ZERO;
        }
    }


    public void reset() {
        combination = null;
        restCombinations.clear();

        for (int i=minSubsetSize;i<=maxSubsetSize;i++) {
            final CombinationIterator c =  new CombinationIterator(target.length, i);
            restCombinations.add(c);
        }
        while(restCombinations.size() > 0) {
            combination = restCombinations.remove(0);
            if ( combination==null || combination.hasNext()) {
                break;
            }
        }
    }

    /**
     * Get the Total subset count.
     *
     * @return Total
     */
    public BigInteger getTotalCount() {
        return totalCount;
    }

    /**
     * Whether another subset is available.
     *
     * @return true if next() returns a subset.
     */
    public boolean hasNext() {
        if (combination == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * next subset
     *
     * @return subset or null.
     */
    public List<T> next() {
        if (combination == null) return null;

        List<T> result = null;
        final int[] indexes = combination.next();
        result = new ArrayList<T>(indexes.length);
        for (int targetIndex : indexes) {
            result.add(target[targetIndex]);
        }

        if  (!combination.hasNext()) {
            combination = null;
            do {
                if (restCombinations.size() > 0) {
                    combination = restCombinations.remove(0);
                } else {
                    break;
                }
            } while (combination!=null && !combination.hasNext());
        }

        return result;
    }


    /**
     * TESTING
     * @param args not used.
     */
    public static void main(String[] args) {
        ArrayList<String> data = new ArrayList<String>();
        data.add("0");
        data.add("1");
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        SubsetIterator<String> subsets = new SubsetIterator<String>(data.toArray(new String[data.size()]), 0, 0);
        List<String> s;
        while ((s = subsets.next()) != null) {
            for (String r : s) {
                System.out.print(r + " ");
            }
            System.out.println("");
        }
        System.out.println("Total: " + subsets.getTotalCount());
    }
}
