package net.brirora.sreep.util;

import java.math.BigInteger;
import java.util.Iterator;

/**
 * n 個から r 個を選ぶ組み合わせを辞書順に列挙します。
 * <p>
 * 組み合わせの総数は巨大な数になりえます。なのでこのクラスは配列を一つだけ保持し、
 * 操作をするたびにその中身を書き換えて返すことでメモリ効率をよくします。
 * したがって、使用者は next() で取得された配列を変更してはいけません。
 * 保持したい場合は毎ループ毎に配列をクローンするとよいでしょう。
 * </p>
 * <p>
 * 残りの数は内部の BigInteger 型の cursor に、総数は total に保持します。
 * 総数は getTotal() で参照することができます。
 * </p>
 * <ul>
 * <li>hasNext(): cursor が 0 より大きい場合に true。</li>
 * <li>remove(): 組み合わせを一つ読み飛ばします。</li>
 * <li>remove(BigInteger): 指定した数だけ組み合わせを読み飛ばします。</li>
 * <li>moveTo(): 指定した位置(0 始まり)の組み合わせに移動し、それを返します。</li>
 * </ul>
 *
 */
public class CombinationIterator implements Iterator<int[]> {

    /**
     * Always strictly increasing, with each entry between 0 and n-1. next() and moveTo() both
     * return this same array.
     */
    private int[] indexes;
    private int n;
    private int r;
    private BigInteger cursor;
    private BigInteger total;

    /**
     * コンストラクタ.  
     *
     * @param n 元の数値。
     * @param r 取り出す要素数。
     * @throws IllegalArgumentException r>n または n<1 の場合に発生します。
     */
    public CombinationIterator(int n, int r) {
        if (r > n) {
            throw new IllegalArgumentException();
        }

        if (n < 1) {
            throw new IllegalArgumentException();
        }
        this.n = n;
        this.r = r;

        indexes = new int[r];

        // For n=5, r=2 this gives 120 / (2 * 6) = 10. r=0 gives a total of 1, the single empty
        // combination.
        final BigInteger nFact = getFactorial(n);
        final BigInteger rFact = getFactorial(r);
        final BigInteger nminusrFact = getFactorial(n - r);
        total = nFact.divide(rFact.multiply(nminusrFact));

        reset();
    }

    private static BigInteger getFactorial(final int n) {
        BigInteger fact = BigInteger.ONE;

        // The loop stops above 1, so 0! and 1! both stay ONE.
        for (int i = n; i > 1; i--) {
            fact = fact.multiply(new BigInteger(Integer.toString(i)));
        }

        return fact;
    }

    /**
     * Resets the combination to it's initial form.
     *
     */
    public void reset() {
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        // A cursor equal to total means the first combination has not been returned yet.
        cursor = total;
    }

    /**
     * Returns the total number of combinations.
     *
     * @return total
     */
    public BigInteger getTotal() {
        return total;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        if (cursor.signum() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * next pattern
     *
     * @return combination data.
     */
    @Override
    public int[] next() {
        // The first call returns the reset array without advancing it.
        if (cursor.equals(total)) {
                cursor = cursor.subtract(BigInteger.ONE);
                return indexes;
        } else {
                    // scan indexes right to left until we find one
                    // that is not maxed out.
                int i = r - 1;
                // Position i peaks at n-r+i. With n=5, r=3 the last combination is {2,3,4}.
                while (indexes[i] == (n - r + i)) {
                    i--;
                }

                // move right-most non-maxed index up one.
                ++indexes[i];

                // for all maxed out indices after i, set them to 1
                // greater than the element to their left.
                for (int j = i + 1; j < r; j++) {
                    // With n=5, r=3, {0,3,4} becomes {1,2,3}.
                    indexes[j] = indexes[i] + j - i;
                }
            cursor = cursor.subtract(BigInteger.ONE);
            return indexes;
        }
    }

    /**
     * 組み合わせを一つ読み飛ばします。
     *
     */
    @Override
    public void remove() {

        next();
        return;
    }

    /**
     * 指定した数だけ組み合わせを読み飛ばします。
     * @param count the number of combinations to skip.
     * @see #moveTo(BigInteger)
     */
    public void remove(BigInteger count) {
        // This is the number of combinations consumed so far plus count. Zero cannot go through
        // moveTo, which would need index -1.
        BigInteger realPosition = total.subtract(cursor).add(count);
        if (realPosition.signum() == 0) {
            // set start.
            reset();
        } else if (realPosition.equals(BigInteger.ONE)) {
            // just after the first combination.
            reset();
            // Counts the first combination as consumed, so next() advances past it.
            cursor = total.subtract(BigInteger.ONE);
        } else {
            // otherwise.
            moveTo(realPosition.subtract(BigInteger.ONE));
        }
    }

    public int[] moveTo(long index) {
        int nn = n;
        int rr = r;

        // 補数の位置を組み合わせ数系で分解し、最後に各要素を反転して辞書順の位置に対応させます。
        long x = choose(n, r)-1-index;

        for (int i = 0; i < r; i++) {
            indexes[i] = largestV(nn, rr, x);
            x -= choose(indexes[i], rr);
            nn = indexes[i];
            rr--;
        }
        for (int i = 0; i < r; i++) {
            indexes[i] = n - 1 - indexes[i];
        }
        // Counts index+1 combinations as consumed, so next() continues from the one after index.
        cursor = total.subtract(BigInteger.valueOf(index + 1));
        return indexes;
    }

    public int[] moveTo(BigInteger index) {
        int nn = n;
        int rr = r;

        // 補数の位置を組み合わせ数系で分解し、最後に各要素を反転して辞書順の位置に対応させます。
        BigInteger x = chooseBI(n, r).subtract(BigInteger.ONE).subtract(index);
        for (int i = 0; i < r; i++) {
            indexes[i] = largestV(nn, rr, x);
            x = x.subtract(chooseBI(indexes[i], rr));
            nn = indexes[i];
            rr--;
        }
        for (int i = 0; i < r; i++) {
            indexes[i] = n - 1 - indexes[i];
        }
        cursor = total.subtract(index.add(BigInteger.ONE));
        
        return indexes;
    }


    /**
     * Returns the largest v below a with C(v,b) not above x. C(v,b) is 0 for v<b, so the loop
     * stops whenever x is at least 0.
     */
    private int largestV(int a, long b, long x) {
        int v = a - 1;
        while (choose(v, b) > x) {
            v--;
        }
        return v;
    }

    private int largestV(int a, long b, BigInteger x) {
        int v = a - 1;
        while (chooseBI(v, b).compareTo(x) > 0) {
            v--;
        }
        return v;
    }

    private long choose(long x, long y) {
        if ((x < 0) || (y < 0)) {
            throw new RuntimeException("Choose() の負のパラメータは無効です");
        }
        if (x < y) {
            return 0;
        }
        if (x == y) {
            return 1;
        }
        // Loops over the smaller of y and x-y. Each step leaves C(delta+i, i), so the division is
        // exact. For choose(5,2): 4, then 4*5/2 = 10.
        long delta, iMax;
        if (y < (x - y)) {
            delta = x - y;
            iMax = y;
        } else {
            delta = y;
            iMax = x - y;
        }
        long ans = delta + 1;
        for (long i = 2; i <= iMax; ++i) {
            ans = (ans * (delta + i)) / i;
        }
        return ans;
    }

    private BigInteger chooseBI(long x, long y) {
        if ((x < 0) || (y < 0)) {
            throw new RuntimeException("Choose() の負のパラメータは無効です");
        }
        if (x < y) {
            return BigInteger.ZERO;
        }
        if (x == y) {
            return BigInteger.ONE;
        }
        long delta, iMax;
        if (y < (x - y)) {
            delta = x - y;
            iMax = y;
        } else {
            delta = y;
            iMax = x - y;
        }
        // Same steps as choose(), done in BigInteger.
        BigInteger answer = BigInteger.valueOf(delta + 1);
        for (long i = 2; i <= iMax; ++i) {
            answer = answer.multiply(BigInteger.valueOf(delta + i)).divide(BigInteger.valueOf(i));
        }
        return answer;
    }
}
