/*
 * Splits an enumeration range into fixed-size chunks, each returned as a plain
 * EnumerateSREquivalentsMainTask bounded by subsetFirst and subsetLast parameters.
 */
package net.brirora.sreep.task;

import java.math.BigInteger;

public class EnumerateSREquivalentsDistributedTask extends EnumerateSREquivalentsMainTask {
    BigInteger subtaskSize;
    BigInteger subtaskCount;

    public EnumerateSREquivalentsDistributedTask() {
    }

    @Override
    public void run() throws Exception {
        // do nothing
    }

    @Override
    protected void prepareTaskSize() {
        super.prepareTaskSize();
        // Runs once; later calls keep the first chunk size and count.
        if (subtaskSize == null) {
            String subtaskSizeParam = getParam("subtaskSize");
            if (subtaskSizeParam != null) {
                subtaskSize = new BigInteger(subtaskSizeParam);
            }
            if (subtaskSize == null) {
                // The default chunk is 100000000 values; a parameter of zero makes the division
                // below throw ArithmeticException.
                subtaskSize = BigInteger.valueOf(100000000L);
            }
            // Ceiling division: taskSize 250 with subtaskSize 100 gives (250 + 99) / 100 = 3
            // chunks.
            subtaskCount = taskSize.add(subtaskSize).subtract(BigInteger.ONE).divide(subtaskSize);
        }
    }

    @Override
    public BigInteger getSubtaskCount() {
        prepareTaskSize();
        return subtaskCount;
    }

    @Override
    public EnumerateSREquivalentsMainTask createDividedTaskAt(BigInteger index) {
        prepareTaskSize();
        EnumerateSREquivalentsMainTask task = new EnumerateSREquivalentsMainTask();
        task.getParams().putAll(params);
        // Index 2 with size 100 and first 0 gives 200 to 299, cut back to last when it is lower,
        // such as 249.
        BigInteger subsetFirst = first.add(subtaskSize.multiply(index));
        BigInteger subsetLast = subsetFirst.add(subtaskSize).subtract(BigInteger.ONE);
        if (subsetLast.compareTo(last) > 0) {
            subsetLast = last;
        }
        task.setParam("subsetFirst", subsetFirst.toString());
        task.setParam("subsetLast", subsetLast.toString());
        return task;
    }

    public void joinResult() {
    }
}
