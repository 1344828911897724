package net.brirora.sreep.enumerator;

import java.math.BigInteger;
import java.util.Iterator;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 *
 * 抽象回路列挙器のインタフェース。
 *
 *
 */
public interface XSREnumerator extends Iterator<CircuitConfiguration> {

	/**
	 * 指定回数分の回路を廃棄する。
	 *
	 * @param count 削除する回数
	 * @return 実際に削除された回数
	 */
	public BigInteger remove(BigInteger count);

}
