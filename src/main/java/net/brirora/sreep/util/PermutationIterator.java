package net.brirora.sreep.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 0 から n-1 までの順列を辞書順に列挙します。
 * <p>
 * next() は毎回新しい配列を返すので、使用者はそれを保持してもかまいません。
 * </p>
 *
 */
public class PermutationIterator implements Iterator<int[]> {

    private int[] indexes;
    private boolean hasNext;

    /**
     * コンストラクタ.
     *
     * @param n 要素数。
     */
    public PermutationIterator(int n) {
        indexes = new int[n];
        for (int i = 0; i < n; i++) {
            indexes[i] = i;
        }
        hasNext = true;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    /**
     * next pattern
     *
     * @return permutation data.
     */
    @Override
    public int[] next() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        int[] result = indexes.clone();

        // scan indexes right to left until we find one smaller than its right neighbour.
        int i = indexes.length - 2;
        while (i >= 0 && indexes[i] > indexes[i + 1]) {
            i--;
        }
        if (i < 0) {
            hasNext = false;
            return result;
        }
        // swap it with the smallest greater one on its right, then reverse the rest.
        int j = indexes.length - 1;
        while (indexes[j] < indexes[i]) {
            j--;
        }
        swap(i, j);
        for (int l = i + 1, r = indexes.length - 1; l < r; l++, r--) {
            swap(l, r);
        }
        return result;
    }

    private void swap(int a, int b) {
        int t = indexes[a];
        indexes[a] = indexes[b];
        indexes[b] = t;
    }
}
