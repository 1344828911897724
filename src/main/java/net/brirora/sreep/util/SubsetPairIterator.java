/*
 * Walks through the ways of splitting a list into two non-empty parts, keeping each part in the
 * list's original order. Each next call fills the right and left output lists from one combination
 * of right-side indexes. The right side starts at size n-1 and shrinks by one each time its
 * combinations run out. It stops before the right side becomes smaller than the left.
 */
package net.brirora.sreep.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 与えられたセットを2分割して返す。
 * 各分割内の要素の順番は元のセットの順番が保たれます。
 *
 * @param <T> the element's class.
 */
public class SubsetPairIterator<T> {

    List<T> target;
    int size;
    /**
     * Current right side size, counted down from size-1.
     */
    int rightSubsetSize;

    CombinationIterator combination;
    long index;
    /**
     * -1 means every combination of the current size is used, and any other value limits how many
     * are used.
     */
    long lastIndex = -1;

    public SubsetPairIterator(List<T> target) {
        this.target = target;
        size = target.size();
        setupRightSubsetSize(target.size()-1);
    }

    
    void setupRightSubsetSize(int subsetSize) {
        this.rightSubsetSize = subsetSize;
        // With six elements, sizes 5 and 4 take this branch, size 3 takes the next one, and size 2
        // stops the walk.
        if (subsetSize > size/2) {
            combination = new CombinationIterator(size, subsetSize);
        } else if (subsetSize > (size-1)/2) {
            // even split: only the first half of the combinations is needed.
            combination = new CombinationIterator(size, subsetSize);
            index = 0;
            // At an even split, each pair also shows up with its two sides swapped, so only half
            // of the combinations are used.
            lastIndex = combination.getTotal().intValue() / 2;
        } else {
            // A null combination makes every later next call return false, and lists with one
            // element or none start this way.
            combination = null;
        }
    }

    /**
     * next subset
     *
     * @param outRight the container for right side.
     * @param outLeft the container for left side.
     * @return true if it changed.
     */
    public boolean next(List<T> outRight, List<T> outLeft) {
        if (combination == null) return false;

        if (combination.hasNext()) {
            if (lastIndex != -1) {
                index++;
                // index counts calls made during the even split, so it stops once lastIndex pairs
                // have been returned.
                if (lastIndex < index) {
                    combination = null;
                    return false;
                }
            }
            outRight.clear();
            outLeft.clear();

            int[] rightIndexes = combination.next();
            // Walking the right indexes with one pointer only works if they come in ascending
            // order.
            for (int index=0,i=0;index<size;index++) {
                if (rightIndexes[i] == index) {
                    // The pointer stays on the last right index, so higher positions can no longer
                    // match it and go to the left.
                    if (i < rightIndexes.length-1) i++;

                    outRight.add(target.get(index));
                } else {
                    outLeft.add(target.get(index));
                }
            }

        }
        if  (!combination.hasNext()) {
            // This moves on to the next smaller size as soon as the current size runs out, so the
            // next call already has a combination ready.
            setupRightSubsetSize(rightSubsetSize-1);
        }

        return true;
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
        SubsetPairIterator<String> divider = new SubsetPairIterator<String>(data);
        ArrayList<String> right = new ArrayList<String>();
        ArrayList<String> left = new ArrayList<String>();
        while (divider.next(left, right)) {
            for (String l : left) {
                System.out.print(l + " ");
            }
            System.out.print(" | ");
            for (String r : right) {
                System.out.print(r + " ");
            }
            System.out.println("");

        }
        System.out.print("Done");
    }
}
