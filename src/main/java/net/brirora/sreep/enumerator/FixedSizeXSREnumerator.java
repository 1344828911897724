package net.brirora.sreep.enumerator;

import java.math.BigInteger;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.util.BitCombinationIterator;
import net.brirora.sreep.util.BitSet;

public class FixedSizeXSREnumerator
		implements CountableXSREnumerator,	Cloneable, Comparable<FixedSizeXSREnumerator>
		
{
	StandardCircuitConfiguration baseCircuit;
	int feedForwardCount;
	int feedbackCount;
	int inverterCount;
	BitCombinationIterator feedForwardSets;
	BitCombinationIterator feedbackSets;
	BitCombinationIterator inverterSets;
	BigInteger totalCount;
	BigInteger currentCount = BigInteger.ZERO;
	BitSet currentFeedForwards;
	BitSet currentFeedbacks;
	BitSet currentInverters;
	BitSet lastInverterRemovedFeedForwards;
	BitSet lastInverterRemovedFeedbacks;
	StandardCircuitConfiguration lastInverterRemovedCircuit;
	
	public FixedSizeXSREnumerator(StandardCircuitConfiguration baseCircuit, 
			int feedForwardCount, int feedbackCount, int inverterCount) {
		this.baseCircuit = baseCircuit;
		this.feedForwardCount = feedForwardCount;
		this.feedbackCount = feedbackCount;
		this.inverterCount = inverterCount;
		init();
		totalCount = feedForwardSets.getTotalCount().
				multiply(feedbackSets.getTotalCount()).
				multiply(inverterSets.getTotalCount());
	}
	
	public BigInteger getTotalCount() {
		return totalCount;
	}
	
	@Override
	public BigInteger getProgressGoal() {
		return totalCount;
	}
	
	@Override
	public BigInteger getCurrentCount() {
		return currentCount;
	}
	
	@Override
	public BigInteger getProgressCount() {
		return currentCount;
	}
	
	@Override
	public boolean isFullEnumerator() {
		return true;
	}
	
	private void init() {
		int size = baseCircuit.getSize();
		int[] connectionIDs = new int[size*(size+1)/2];
		int i=0;
		for (int from=size-1; from>=0; from--) {
			for (int to=size+1; to>from+1; to--) {
				connectionIDs[i++] = baseCircuit.convertToConnectionID(from, to);
			}
		}		
		feedForwardSets = new BitCombinationIterator(connectionIDs, feedForwardCount);
		
		connectionIDs = new int[size*(size+1)/2];
		i=0;
		for (int from=size; from>0; from--) {
			for (int to=from; to>=1; to--) {
				connectionIDs[i++] = baseCircuit.convertToConnectionID(from, to);
			}
		}
		feedbackSets = new BitCombinationIterator(connectionIDs, feedbackCount);
				
		connectionIDs = new int[size+1];
		i=0;
		for (int to=size+1; to>=1; to--) {
			connectionIDs[i++] = baseCircuit.convertToConnectionID(CircuitConfiguration.INVERT_CONNECTION, to);
		}
		inverterSets = new BitCombinationIterator(connectionIDs, inverterCount);		
	}
	
	public boolean hasNext() {
		if (currentInverters == null && (
				currentCount.equals(totalCount)
				||
				( 
					!feedForwardSets.hasNext() && !feedbackSets.hasNext() && !inverterSets.hasNext()
				))
			)
		{
			return false;
		}
		return true;
	}
	
	public StandardCircuitConfiguration next() {
		if (!hasNext())
			return null;
		if (currentInverters == null) {
			if (currentFeedForwards == null) {
				currentFeedForwards = feedForwardSets.next();
				if (currentFeedForwards == null) {
					return null;
				}
				feedbackSets.reset();
			}
			if (currentFeedbacks == null) {
				currentFeedbacks = feedbackSets.next();
				inverterSets.reset();
			}
			currentInverters = inverterSets.next();
		}
		StandardCircuitConfiguration inverterRemovedNext = null;
		currentCount = currentCount.add(BigInteger.ONE);
		BitSet mask = (BitSet) currentFeedForwards.clone();
		mask.or(currentFeedbacks);
		if (inverterCount != 0) {
			if ((lastInverterRemovedFeedForwards == currentFeedForwards 
					&& lastInverterRemovedFeedbacks == currentFeedbacks)) 
			{				
				inverterRemovedNext = lastInverterRemovedCircuit;
			} else {
				inverterRemovedNext = baseCircuit.clone();
				inverterRemovedNext.set(mask, true);
				inverterRemovedNext.setImmutable();
				inverterRemovedNext.putCircuitInfo("inverterRemovedESR", inverterRemovedNext);
				inverterRemovedNext.putCircuitInfo("feedForwardConnectionCount", feedForwardCount);
				inverterRemovedNext.putCircuitInfo("feedbackConnectionCount", feedbackCount);
				inverterRemovedNext.putCircuitInfo("inverterConnectionCount", 0);
				lastInverterRemovedFeedForwards = currentFeedForwards;
				lastInverterRemovedFeedbacks = currentFeedbacks;
				lastInverterRemovedCircuit = inverterRemovedNext;
			}
		}
		mask.or(currentInverters);
		StandardCircuitConfiguration next = baseCircuit.clone();
		next.set(mask, true);
		next.setImmutable();
		next.putCircuitInfo("inverterRemovedESR", (inverterRemovedNext==null) ? next : inverterRemovedNext);
		next.putCircuitInfo("feedForwardConnectionCount", feedForwardCount);
		next.putCircuitInfo("feedbackConnectionCount", feedbackCount);
		next.putCircuitInfo("inverterConnectionCount", inverterCount);
		currentInverters = null;
		if (!inverterSets.hasNext()) {
			currentFeedbacks = null;
			if (!feedbackSets.hasNext()) {
				currentFeedForwards = null;
			}
		}
		return next;
	}
	
	public void remove() {
		if (!remove(BigInteger.ONE).equals(BigInteger.ONE))
			throw new RuntimeException("remove() is not supported.");
	}

	public BigInteger remove(BigInteger requested) {
		if (hasNext() && !requested.equals(BigInteger.ZERO)) {
			BigInteger count = requested;
			if (currentCount.equals(BigInteger.ZERO)) {
				
				if (count.compareTo(totalCount)>=0) {
					currentCount = totalCount;
					return totalCount;
				}
				BigInteger skipCount, skipSize;
				BigInteger feedbackTotal = feedbackSets.getTotalCount();
				BigInteger inverterTotal = inverterSets.getTotalCount();
				BigInteger feedForwardSize = feedbackTotal.multiply(inverterTotal);
				skipCount  = count.divide(feedForwardSize);
					if (!skipCount.equals(BigInteger.ZERO)) {
						skipSize = skipCount.multiply(feedForwardSize);
						if (feedForwardSets.remove(skipCount)) {
							count = count.subtract(skipSize);
							currentCount = currentCount.add(skipSize);
						} else {
							return null;
						}
					}				
					skipCount = count.divide(inverterTotal);
					if (!skipCount.equals(BigInteger.ZERO)) {
						skipSize = skipCount.multiply(inverterTotal);
						if (feedbackSets.remove(skipCount)) {
							count = count.subtract(skipSize);
							currentCount = currentCount.add(skipSize);
						} else {
							return null;
						}
					}				
					skipCount = count;
					if (skipCount.compareTo(BigInteger.ZERO)>0) {
						skipSize = count;
						if (inverterSets.remove(skipCount)) {
							count = count.subtract(skipSize);
							currentCount = currentCount.add(skipSize);
						} else {
							return null;
						}
					}
					currentFeedForwards = feedForwardSets.next();
					currentFeedbacks = feedbackSets.next();
					currentInverters = inverterSets.next();
			}
			while (hasNext() && count.compareTo(BigInteger.ZERO)>0) {
				next();
				count = count.subtract(BigInteger.ONE);
			}
			return requested.subtract(count);
		} else {
			return BigInteger.ZERO;
		}
	}
	
	public int compareTo(FixedSizeXSREnumerator o) {
		if (baseCircuit.getSize() < o.baseCircuit.getSize()) {
			return -1;
		} else if (baseCircuit.getSize() != o.baseCircuit.getSize()) {
			return 1;
		}
		if (feedbackCount < o.feedbackCount) {
			return -1;
		} else if (feedbackCount != o.feedbackCount) {
			return 1;
		}
		if (feedForwardCount < o.feedForwardCount) {
			return -1;
		} else if (feedForwardCount != o.feedForwardCount) {
			return 1;
		}
		if (inverterCount < o.inverterCount) {
			return -1;
		} else if (inverterCount != o.inverterCount) {
			return 1;
		}
		return 0;
	}
}
