package net.brirora.sreep.dictionary;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * SR等価および非等価回路を管理する辞書
 */
public interface SREquivalentsDictionary extends AbstractCircuitDictionary{
	/**
	 * 辞書にあるか調べてほしい!!
	 */
	public Boolean isSREquivalent(CircuitConfiguration circuit);
	/**
	 * 全体像を教えてほしい!!
	 */
	public long size() throws Exception;
	/**
	 * ここにあるのはこれなんですが!!
	 */
	public CircuitConfiguration get(long index) throws Exception;
}
