/*
 * Counts the results reported to this listener and the equivalent ones, and times a task between
 * startTask and endTask. The BigInteger counters cannot overflow. The elapsed time means something
 * only after both calls.
 */
package net.brirora.sreep.io;

import java.math.BigInteger;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;

public class ResultListenerUtility implements SREEPResultListener {
	BigInteger numberOfResult = BigInteger.ZERO;
	BigInteger numberOfSRE = BigInteger.ZERO;

	protected ResultListenerUtility() {
	}

	long startTime;
	long endTime;

	@Override
	public void startTask() throws Exception {
		startTime = System.currentTimeMillis();
	}

	public void addResult(SREEPResult result) throws Exception {
		numberOfResult = numberOfResult.add(BigInteger.ONE);
		// Every result adds to the total, and only equivalent ones also add to the SRE count.
		if (result.isEquivalent()) {
			numberOfSRE = numberOfSRE.add(BigInteger.ONE);
		}
	}

	public void endTask() throws Exception {
		endTime = System.currentTimeMillis();
	}

	public BigInteger getTotalResultCount() {
		return numberOfResult;
	}

	public BigInteger getTotalSRECount() {
		return numberOfSRE;
	}

	public long getTaskTimeMilliseconds() {
		return endTime - startTime;
	}
}
