/*
 * Holds inclusive minimum and maximum counts for feed-forward connections, feedback connections
 * and inverters. A maximum of -1 passed to the six-argument constructor or to a max setter is
 * stored as unbounded. equals and hashCode cover all six bounds, which lets searchXSRClass map a
 * bounds object back to a named class. A static map of presets, one per SRClass, is built on first
 * use. createConstrainsForXSRClass hands out copies of those presets.
 */
package net.brirora.sreep.enumerator;

import java.util.HashMap;
import java.util.Map;

import net.brirora.sreep.Constants.SRClass;

/**
 * XSR回路の条件を表す。
 *
 */
public class XSRConnectionConstraints {

	/**
	 * 定数: MAX_VALUE
	 */
	public static int MAX_VALUE = Integer.MAX_VALUE;

	/**
	 * 前方結合の最低本数
	 */
	int minFeedForward;

	/**
	 * 前方結合の最大本数(これを含む)
	 */
	int maxFeedForward;

	/**
	 * 後退結合の最低本数
	 */
	int minFeedback;

	/**
	 * 後退結合の最大本数(これを含む)
	 */
	int maxFeedback;

	/**
	 * インバータの最低本数
	 */
	int minInverter;

	/**
	 * インバータの最大本数(これを含む)
	 */
	int maxInverter;

	/**
	 * 名前付き定数を持つマップ、ロードオンデマンド
	 */
	private static Map<SRClass, XSRConnectionConstraints> namedConstrains;


	/**
	 * インスタンスを構築する
	 *
	 * @param minFeedForward 前方結合の最低本数
	 * @param maxFeedForward 前方結合の最大本数(これを含む)、-1は無限大
	 * @param minFeedback 後退結合の最低本数
	 * @param maxFeedback 後退結合の最大本数(これを含む)、-1は無限大
	 * @param minInverter インバータの最低本数
	 * @param maxInverter インバータの最大本数(これを含む)、-1は無限大
	 */
	public XSRConnectionConstraints(
			int minFeedForward,
			int maxFeedForward,
			int minFeedback,
			int maxFeedback,
			int minInverter,
			int maxInverter) {


		// Only -1 is translated; any other value, negative ones included, is stored as given.
		if (maxFeedForward == -1)
			maxFeedForward = MAX_VALUE;
		if (maxFeedback == -1)
			maxFeedback = MAX_VALUE;
		if (maxInverter == -1)
			maxInverter = MAX_VALUE;

		this.minFeedForward = minFeedForward;
		this.maxFeedForward = maxFeedForward;
		this.minFeedback = minFeedback;
		this.maxFeedback = maxFeedback;
		this.minInverter = minInverter;
		this.maxInverter = maxInverter;
	}

	/**
	 * No bounds at all, the same six values as the ALL preset.
	 */
	public XSRConnectionConstraints() {
		this.minFeedForward = 0;
		this.maxFeedForward = MAX_VALUE;
		this.minFeedback = 0;
		this.maxFeedback = MAX_VALUE;
		this.minInverter = 0;
		this.maxInverter = MAX_VALUE;
	}

	/**
	 * Copies all six bounds, so later setter calls on either object leave the other unchanged.
	 */
	public XSRConnectionConstraints(XSRConnectionConstraints constrains) {
		this.minFeedForward = constrains.minFeedForward;
		this.maxFeedForward = constrains.maxFeedForward;
		this.minFeedback = constrains.minFeedback;
		this.maxFeedback = constrains.maxFeedback;
		this.minInverter = constrains.minInverter;
		this.maxInverter = constrains.maxInverter;
	}

	public void setMinFeedForward(int value) {
		this.minFeedForward = value;
	}

	public int getMinFeedForward() {
		return minFeedForward;
	}

	public void setMaxFeedForward(int value) {
		if (value == -1)
			maxFeedForward = MAX_VALUE;
		else
			maxFeedForward = value;
	}

	public int getMaxFeedForward() {
		return maxFeedForward;
	}

	public void setMinFeedback(int value) {
		this.minFeedback = value;
	}

	public int getMinFeedback() {
		return minFeedback;
	}

	public void setMaxFeedback(int value) {
		if (value == -1)
			maxFeedback = MAX_VALUE;
		else
			maxFeedback = value;

	}

	public int getMaxFeedback() {
		return maxFeedback;
	}

	public void setMinInverter(int value) {
		this.minInverter = value;
	}

	public int getMinInverter() {
		return minInverter;
	}

	public void setMaxInverter(int value) {
		if (value == -1)
			maxInverter = Integer.MAX_VALUE;
		else
			maxInverter = value;
	}

	public int getMaxInverter() {
		return maxInverter;
	}

	@Override
	public int hashCode() {
		// Combines all six bounds, so objects that are equal also have equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + maxFeedForward;
		result = prime * result + maxFeedback;
		result = prime * result + maxInverter;
		result = prime * result + minFeedForward;
		result = prime * result + minFeedback;
		result = prime * result + minInverter;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass is never equal to a base
		// instance.
		if (getClass() != obj.getClass())
			return false;
		XSRConnectionConstraints other = (XSRConnectionConstraints) obj;
		if (maxFeedForward != other.maxFeedForward)
			return false;
		if (maxFeedback != other.maxFeedback)
			return false;
		if (maxInverter != other.maxInverter)
			return false;
		if (minFeedForward != other.minFeedForward)
			return false;
		if (minFeedback != other.minFeedback)
			return false;
		if (minInverter != other.minInverter)
			return false;
		return true;
	}

	/**
	 * 指定した名前に対応する回路のSRの種類の境界条件を返す。
	 * 存在しない場合はnull.
	 *
	 * @param xsrClass 回路の種類
	 * @return 条件
	 */
	public static XSRConnectionConstraints createConstrainsForXSRClass(SRClass xsrClass) {

		// まだ未構築？
		if (namedConstrains == null) {
			// 名前付き定数のマップを構築する
			Map<SRClass, XSRConnectionConstraints> m = new HashMap<SRClass, XSRConnectionConstraints>();
			// Each kind is either forbidden (0..0), required (1..MAX) or, for ALL, free (0..MAX).
			// I2 names require inverters, LF2 names require feed-forward connections and names
			// ending in LFSR require feedback; e.g. I2LFSR means no feed-forward, at least 1
			// feedback and at least 1 inverter.
			m.put(SRClass.I2SR, new XSRConnectionConstraints(0, 0, 0, 0, 1, MAX_VALUE));
			m.put(SRClass.LF2SR, new XSRConnectionConstraints(1, MAX_VALUE, 0, 0, 0, 0));
			m.put(SRClass.I2LF2SR, new XSRConnectionConstraints(1, MAX_VALUE, 0, 0, 1, MAX_VALUE));
			m.put(SRClass.LFSR, new XSRConnectionConstraints(0, 0, 1, MAX_VALUE, 0, 0));
			m.put(SRClass.I2LFSR, new XSRConnectionConstraints(0, 0, 1, MAX_VALUE, 1, MAX_VALUE));
			m.put(SRClass.LF2LFSR, new XSRConnectionConstraints(1, MAX_VALUE, 1, MAX_VALUE, 0, 0));
			m.put(SRClass.I2LF2LFSR, new XSRConnectionConstraints(1, MAX_VALUE, 1, MAX_VALUE, 1, MAX_VALUE));
			m.put(SRClass.SR, new XSRConnectionConstraints(0, 0, 0, 0, 0, 0));
			m.put(SRClass.ALL, new XSRConnectionConstraints(0, MAX_VALUE, 0, MAX_VALUE, 0, MAX_VALUE));
			// The field is set only after the map is filled.
			namedConstrains = m;
		}

		// A class with no preset, or a null argument, finds no entry, and null is returned.
		XSRConnectionConstraints result = namedConstrains.get(xsrClass);

		// クローンを結果にする
		if (result != null)
			result = new XSRConnectionConstraints(result);

		return result;
	}

	/**
	 * 指定した境界条件と一致するSRの種類を返す。
	 * 一致するものが見つからなければnullを返す。
	 * @param constrains 境界条件
	 * @return 回路の種類
	 */
	public static SRClass searchXSRClass(XSRConnectionConstraints constrains) {

		// Called only to build the map; the ALL argument and its return value do not matter here.
		if (namedConstrains == null)
			createConstrainsForXSRClass(SRClass.ALL);

		// All nine presets differ, so at most one can match and the map's iteration order does not
		// change the result; e.g. (0,0,1,MAX,0,0) gives LFSR.
		for (SRClass xsrClass : namedConstrains.keySet()) {
			if (namedConstrains.get(xsrClass).equals(constrains))
				return xsrClass;
		}
		return null;
	}
}
