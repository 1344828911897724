package net.brirora.sreep.enumerator;

import java.math.BigInteger;

/**
 * <p>総数が既知のXSREnumeratorです。
 *
 */
public interface CountableXSREnumerator extends
		XSREnumerator {

	/**
	 * <p>Obtain the amount of circuits that should be iterated.
	 * @return the number of circuits
	 */
	public BigInteger getTotalCount();
	
	/**
	 * <p>Obtain the amount of the current iteration.
	 * @return the iteration count.
	 */
	public BigInteger getCurrentCount();
	
	/**
	 * <p>Obtain the number of iterations to the end of enumeration.
	 */
	public BigInteger getProgressGoal();
	
	/**
	 * <p>Obtain the number of iterations from the beginning of enumeration.
	 */
	public BigInteger getProgressCount();
	
	/**
	 * <p>Obtain flag is full enumerator or not.
	 * @return true if it is a full enumerator.
	 */
	public boolean isFullEnumerator();
}
