package net.brirora.sreep.enumerator;

import java.math.BigInteger;

/**
 * <p>
 * {@link XSREnumerator} の基本的な実装を提供する抽象クラスです。
 *
 */
public abstract class AbstractXSREnumerator implements XSREnumerator {

	public void remove() {
		// When the process was skipped, the number of iteration should be count.
		next();
	}

	public BigInteger remove(BigInteger count){
		BigInteger req = count;

		// Skip by BigInteger
		final BigInteger LongMax = BigInteger.valueOf(Long.MAX_VALUE);
		while(count.compareTo(LongMax)>0 && hasNext()){
			next();
			count = count.subtract(BigInteger.ONE);
		}
		BigInteger skipped = req.subtract(count);
		if(!hasNext())return skipped;

		// Skip by long
		long cntl = count.longValue();
		long reql = cntl;
		while(cntl>0 && hasNext()){
			next();
			cntl--;
		}
		skipped = skipped.add(BigInteger.valueOf(reql-cntl));

		return skipped;
	}
}
