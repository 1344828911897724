package net.brirora.sreep.enumerator;

import java.math.BigInteger;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 *
 * ソースとなる回路列挙器の一部を部分集合として列挙する。
 *
 *
 */
public class RangeSubsetEnumerator extends AbstractXSREnumerator implements CountableXSREnumerator {
	/** ソース */
	XSREnumerator source;

	/** 次の回路をすでに準備したかの状態 */
	boolean prepared;

	/** 次の回路 */
	CircuitConfiguration next;

	/** 最初のインデックス */
	BigInteger firstIndex;

	/** トータルカウント */
	BigInteger totalCount;

	/** カレントカウント */
	BigInteger currentCount = BigInteger.ZERO;

	/** プログレスゴール */
	BigInteger progressGoal;

	/** 最後のインデックス(exclusive) */
	BigInteger endIndex;

	/** カレントインデックス */
	BigInteger index = BigInteger.ZERO;

	/**
	 * 最後以降の回路をすべて列挙(探索)してしまうか。
	 */
	boolean seekEntireSource;

	/** ソースが完全な列挙器かどうか */
	boolean fullEnumerator;

	/**
	 * インスタンスを構築する。
	 *
	 * @param source ソース
	 * @param firstIndex 先頭インデックス、1始まり
	 * @param lastIndex 終端インデックス(包含)、1始まり
	 */
	public RangeSubsetEnumerator(XSREnumerator source, BigInteger firstIndex, BigInteger lastIndex)
	{
		// ソースを保存
		this.source = source;

		fullEnumerator = !(source instanceof CountableXSREnumerator) ||
			((CountableXSREnumerator)source).isFullEnumerator();

		// 最初のインデックス
		if (firstIndex == null || firstIndex.compareTo(BigInteger.ZERO) <= 0)
			firstIndex = BigInteger.ONE;
		this.firstIndex = firstIndex;

		// 最後のインデックス（包含）
		if (lastIndex == null)
			endIndex = null;
		else if (lastIndex.compareTo(firstIndex) < 0)
			endIndex = firstIndex;
		else
			endIndex = lastIndex.add(BigInteger.ONE);

		// 指定されたインデックスになるまで回路を読み飛ばす(remove)
		BigInteger skipTo = firstIndex.subtract(BigInteger.ONE);
		while (index.compareTo(skipTo) < 0) {

			BigInteger removed = source.remove(skipTo.subtract(index));
			if (fullEnumerator && removed.compareTo(BigInteger.ZERO) > 0)
				index = index.add(removed);

			if (source.hasNext()) {

				// 次の回路をすで間に取得
				next = source.next();

				// ソースが完全な列挙器なら、もちろん次のインデックスは current + 1。
				// でなければ進捗から計算する。
				if (fullEnumerator)
					index = index.add(BigInteger.ONE);
				else
					index = ((CountableXSREnumerator)source).getProgressCount();

				prepared = true;
			}
			else {
				// これ以上 skipTo までにない。こうなった場合
				// 次はhasNext()で終端を飛び越えたことにする。
				if (!fullEnumerator)
					index = getProgressGoal();
				next = null;
				source = null;
				break;
			}
		}

		// 読み飛ばして準備した回路がすでに終端以降なら、終端
		if (prepared && endIndex != null && index.compareTo(endIndex) >= 0) {
			next = null;
			this.source = null;
		}

		// ここでnextを準備していなかったなら準備する。
		if (!prepared)
			prepareNext();
	}

	/**
	 * 最後以降の回路をすべて列挙(探索)してしまうかを指定する、デフォルトはfalse。
	 * @param value 最後以降の回路をすべて列挙するならtrue
	 */
	public void setSeekEntireSource(boolean value) {
		seekEntireSource = value;

	}

	/**
	 * 次の回路を準備する。
	 */
	void prepareNext()
	{
		// フラグセット
		prepared = true;

		if (fullEnumerator) {
			if (source != null) {

				// インデックスインクリメント
				index = index.add(BigInteger.ONE);

				// インデックスチェック、あるいはその後ソースにnextがなければ終端
				if (index.equals(endIndex) || !source.hasNext()) {
					next = null;

					if (seekEntireSource)
						while (source != null && source.hasNext())
							source.next();

					source = null;
					return;
				} else {
					next = source.next();
				}
			}
		} else {
			if (source != null) {
				if (source.hasNext()) {
					next = source.next();
					index = ((CountableXSREnumerator)source).getProgressCount();

					// 終端以降のインデックスになったら、終端
					if (endIndex != null && index.compareTo(endIndex) >= 0) {
						next = null;
					}
				} else {
					next = null;
				}

				// 発見できなければ終端
				if (next == null) {
					if (seekEntireSource)
						while (source != null && source.hasNext())
							source.next();

					source = null;
					return;
				}
			}
		}
	}


	@Override
	public boolean hasNext() {
		// 次がまだ準備されていなければ準備する。
		if (!prepared)
			prepareNext();

		// 次があればtrue, なければfalse
		if (source != null)
			return true;
		else
			return false;
	}

	@Override
	public CircuitConfiguration next() {
		// 次がまだ準備されていなければ準備する。
		if (!prepared)
			prepareNext();

		// 準備の必要性のフラグをリセットする
		prepared = false;

		// カレントカウントカウントアップ
		currentCount = currentCount.add(BigInteger.ONE);

		// 次を返す
		CircuitConfiguration result = next;

		return result;
	}

	@Override
	public BigInteger getCurrentCount() {
		return currentCount;
	}

	@Override
	public BigInteger getProgressCount() {
		if (source == null)
			return getProgressGoal();

		return (((CountableXSREnumerator)source).getProgressCount()).subtract(firstIndex.subtract(BigInteger.ONE));
	}

	@Override
	public BigInteger getTotalCount() {
		if (!fullEnumerator)
			return null;

		if (this.totalCount == null) {
			if (source == null)
				return null;
			BigInteger end;
			if (this.endIndex == null)
				end = ((CountableXSREnumerator)source).getTotalCount().add(BigInteger.ONE);
			else
				end = this.endIndex;
			this.totalCount = end.subtract(this.firstIndex);
		}
		return this.totalCount;
	}

	@Override
	public BigInteger getProgressGoal() {
		if (this.progressGoal == null) {
			if (source == null && this.endIndex == null)
				return null;
			BigInteger end;
			if (this.endIndex == null)
				end = (((CountableXSREnumerator)source).getProgressGoal()).add(BigInteger.ONE);
			else
				end = this.endIndex;
			this.progressGoal = end.subtract(this.firstIndex);
		}
		return this.progressGoal;
	}

	@Override
	public boolean isFullEnumerator() {
		return this.fullEnumerator;
	}

}
