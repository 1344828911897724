/*
 * Checks a circuit configuration by exhaustive logical simulation. For every input sequence of
 * 2·size bits and every starting state of the size flip-flops, it clocks the XOR network 2·size
 * times. After the first size clocks, the output must repeat the input delayed by size clocks. The
 * first mismatch produces a rejecting SREEPResult; surviving all runs produces a passing one.
 * BitListEnumerator supplies the input patterns and the starting states.
 */
package net.brirora.sreep;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.concurrent.Callable;

import net.brirora.sreep.circuit.BACircuitConfiguration;

public class SREEPFullLogicalSimulator implements Callable<SREEPResult> {
    protected BACircuitConfiguration configuration;

    /**
     * Yields BigIntegers from first to last inclusive, skipping values whose count of one bits
     * lies outside minBitCount..maxBitCount. end = last + 1 marks exhaustion, and current always
     * holds the value the next call to next returns. The object is its own iterator, so a for-each
     * loop consumes it, and walking the range again needs a new instance or a clone.
     */
    public class BitListEnumerator implements Iterator<BigInteger>,
            Iterable<BigInteger>, Cloneable {

        BigInteger first;
        BigInteger last;
        BigInteger end;
        int minBitCount;
        int maxBitCount;
        BigInteger current;

        //inclusive
        public BitListEnumerator(int size, int minBitCount, int maxBitCount) {
            this.minBitCount = minBitCount;
            // A maxBitCount of -1 means there is no upper limit on one bits.
            if (maxBitCount == -1) {
                this.maxBitCount = Integer.MAX_VALUE;
            } else {
                this.maxBitCount = maxBitCount;
            }
            this.first = BigInteger.ZERO;
            // last gets bits 0..size-1 set, giving 2^size - 1: size 3 gives last 7 and end 8. Size
            // 0 leaves last at 0, so only zero is produced.
            if (size != 0) {
                this.last = BigInteger.ONE;
                for (int i = 1; i < size; i++) {
                    this.last = this.last.setBit(i);
                }
            } else {
                this.last = BigInteger.ZERO;
            }
            this.end = last.add(BigInteger.ONE);
            prepareNext();
        }

        //inclusive
        public BitListEnumerator(BigInteger first, BigInteger last) {
            this.first = first;
            this.last = last;
            this.minBitCount = 0;
            this.maxBitCount = Integer.MAX_VALUE;
            this.end = last.add(BigInteger.ONE);
            prepareNext();
        }

        @Override
        public boolean hasNext() {
            return !current.equals(end);
        }

        /**
         * Moves current to the next value whose bit count is in range, starting at first itself on
         * the first call. It also halts on end, which is what makes hasNext return false.
         */
        void prepareNext() {
            while (true) {
                if (current == null) {
                    current = first;
                } else {
                    current = current.add(BigInteger.ONE);
                }
                int numberOfOneBits = current.bitCount();
                if (numberOfOneBits < minBitCount
                        || numberOfOneBits > maxBitCount) {

                } else {
                    break;
                }
                if (current.equals(end)) {
                    break;
                }
            }
        }

        @Override
        public BigInteger next() {
            BigInteger result = current;
            // The exhausted case throws InternalError rather than NoSuchElementException.
            if (!hasNext()) {
                throw new InternalError("No more item.");
            }
            prepareNext();
            return result;
        }

        @Override
        public void remove() {
            remove(1);
        }

        /**
         * Skips up to count values and returns how many it skipped. With no upper limit and
         * minBitCount at most 1, it jumps arithmetically: current 5, end 8, count 10 gives remain
         * 3, so current becomes 8 and 3 is returned. Otherwise it steps through next, which
         * applies the bit-count filter.
         */
        public long remove(long count) {
            if (minBitCount <= 1 && maxBitCount == Integer.MAX_VALUE) {
                BigInteger bigCount = BigInteger.valueOf(count);
                BigInteger remain = end.subtract(current);
                if (remain.compareTo(bigCount) >= 0) {
                    current = current.add(bigCount);
                    return count;
                } else {
                    current = end;
                    return remain.longValue();
                }
            } else {
                long removed = 0;
                for (; removed < count; removed++) {
                    if (hasNext())
                        next();
                    else
                        break;
                }
                return removed;
            }
        }

        @Override
        public Iterator<BigInteger> iterator() {
            return this;
        }

        @Override
        public BitListEnumerator clone() {
            try {
                return (BitListEnumerator) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public SREEPFullLogicalSimulator(BACircuitConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public SREEPResult call() throws Exception {
        int size = configuration.getSize();
        BitListEnumerator allInputPatterns =
            new BitListEnumerator(size * 2, 0, -1);
        for (BigInteger inputPattern : allInputPatterns) {
            BitListEnumerator allFirstFFConditions =
                new BitListEnumerator(size, 0, -1);
            for (BigInteger firstFFCondition : allFirstFFConditions) {
                // Condition bits: 0 = input, 1..size = FFs, size+1 = output, size+2 = constant one
                BigInteger condition = firstFFCondition.shiftLeft(1);
                if (inputPattern.testBit(0)) {
                    condition = condition.setBit(0);
                }
                // Bit size+2 is always 1, so a source mask that includes it flips that node's
                // parity.
                condition = condition.setBit(size + 2);
                int validOutputCount = 0;
                for (int clock = 1; clock <= size * 2; clock++) {
                    // Each clock builds a fresh state while every node reads only the old
                    // condition, so the flip-flops and the output all update at once.
                    BigInteger nextCondition = BigInteger.ZERO;
                    if (inputPattern.testBit(clock)) {
                        nextCondition = BigInteger.ONE;
                    }
                    // Each node (1..size for the flip-flops, size+1 for the output) becomes the
                    // parity of the condition bits selected by its source mask.
                    for (int i = 1; i <= size + 1; i++) {
                        BigInteger connectFromMask =
                            configuration.getConnectionSourceList(i);
                        BigInteger maskedCondition =
                            condition.and(connectFromMask);
                        boolean xor = (maskedCondition.bitCount() % 2) == 1;
                        if (xor) {
                            nextCondition = nextCondition.setBit(i);
                        }
                    }
                    nextCondition = nextCondition.setBit(size + 2);
                    // Clocks 1..size only fill the register. From clock size+1 the output must
                    // equal the input loaded size clocks earlier: with size 2, clock 3 compares
                    // against input bit 0.
                    if (clock > size) {
                        if (nextCondition.testBit(size + 1) != inputPattern
                                .testBit(clock - size - 1)) {
                            // The first mismatch in any run ends the whole simulation.
                            return new SREEPResult(configuration, false,
                                "CircuitSimulation: rejected OUT!=IN@clk"
                                    + (clock - size - 1));
                        } else {
                            validOutputCount++;
                        }
                    }
                    condition = nextCondition;
                }
                // Each of the size checked clocks must have matched; the check only runs with
                // assertions enabled.
                assert validOutputCount == size : "Internal Error";
            }
        }
        return new SREEPResult(configuration, true, "CircuitSimulation: passed");
    }
}
