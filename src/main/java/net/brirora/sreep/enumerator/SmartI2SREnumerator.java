/*
 * Wraps a countable source enumerator and expands each source circuit, through the analyzer, into
 * its inverter-inserted variants within [minInverter, maxInverter]. It buffers them in
 * preparedCircuits and hands them out one per next() call. Progress is counted in blocks: each
 * source circuit stands for blockSize units, so progressGoal is the source goal times blockSize.
 * remove(BigInteger) skips whole source circuits while nothing has been consumed yet, then steps
 * with next(). While it steps, includeNonSREForRemove is set so that skipped positions follow the
 * unfiltered order. The source field becomes null once it is exhausted.
 */
package net.brirora.sreep.enumerator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.brirora.sreep.EvaluatorFactory;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.evaluator.InverterInsertedSREEnumerator;

/**
 * I2SR等価な回路を賢く生成していく回路列挙器。
 *
 *
 */
public class SmartI2SREnumerator implements CountableXSREnumerator {

	/** ソースエニュメレータ */
	CountableXSREnumerator source;

	/** ステージ数 */
	int stage;

	/** インバータ挿入範囲の最小値 */
	int minInverter;

	/** インバータ挿入範囲の最大値 */
	int maxInverter;

	/** 可能ならSR等価でない回路を除外する */
	boolean excludeNonSREIfPossible;

	/** remove()のスコープ内でのみtrue、SR等価でない回路も含めて列挙する */
	boolean includeNonSREForRemove;

	/** フルエニュメレータかどうか */
	boolean fullEnumerator;

	/** プログレスゴール */
	BigInteger progressGoal;

	/** 元回路ごとのブロックサイズ */
	BigInteger blockSize;

	/** プログレスカウント */
	BigInteger progressCount = BigInteger.ZERO;

	/** カレントカウント */
	BigInteger currentCount = BigInteger.ZERO;

	/** 準備済みの回路 */
	ArrayList<CircuitConfiguration> preparedCircuits = new ArrayList<CircuitConfiguration>();

	/** インバータ挿入アナライザ */
	InverterInsertedSREEnumerator analyzer;

	/**
	 * インスタンスを構築する。
	 *
	 * @param source 抽象回路列挙器
	 * @param stage ステージ数
	 * @param minInverter インバータ挿入範囲の最小値
	 * @param maxInverter インバータ挿入範囲の最大値
	 * @param evaluatorFactory フィルタ評価器のファクトリ
	 * @param excludeNonSREIfPossible 可能ならSR等価でない回路を除外する
	 */
	public SmartI2SREnumerator(CountableXSREnumerator source, int stage, int minInverter, int maxInverter,
			EvaluatorFactory evaluatorFactory, boolean excludeNonSREIfPossible) {
		this.source = source;
		this.stage = stage;
		this.minInverter = minInverter;
		this.maxInverter = maxInverter;
		// A negative or too large maximum is clamped to stage+1, e.g. stage 5 with maxInverter -1
		// gives 6; blockSize below uses the clamped value.
		if (maxInverter < 0 || maxInverter > stage+1)
			this.maxInverter = stage+1;
		this.excludeNonSREIfPossible = excludeNonSREIfPossible;

		// フルエニュメレータ
		this.fullEnumerator = source.isFullEnumerator() && !excludeNonSREIfPossible;

		// 解析器構築
		this.analyzer = new InverterInsertedSREEnumerator(stage, evaluatorFactory);

		// ブロックサイズ
		this.blockSize = analyzer.getTotalCount(minInverter, this.maxInverter);

		// プログレスゴール計算
		this.progressGoal = source.getProgressGoal().multiply(blockSize);
	}

	@Override
	public BigInteger getTotalCount() {
		// With exclusion, how many circuits survive is not known in advance, so no total is given.
		if (excludeNonSREIfPossible)
			return null;
		else
			return source.getTotalCount().multiply(blockSize);
	}

	@Override
	public BigInteger getProgressGoal() {
		return progressGoal;
	}

	@Override
	public BigInteger getCurrentCount() {
		return currentCount;
	}

	@Override
	public BigInteger getProgressCount() {
		return progressCount;
	}

	@Override
	public boolean isFullEnumerator() {
		return fullEnumerator;
	}

	@Override
	public boolean hasNext() {
		// An empty inverter range yields nothing even if the source still has circuits.
		if (minInverter > maxInverter)
			return false;

		if (preparedCircuits.size() > 0 || (source != null && source.hasNext()))
			return true;

		return false;
	}

	@Override
	public CircuitConfiguration next() {

		// 準備済み回路の準備サイズを決める
		int prepareSize = (excludeNonSREIfPossible ? 1 : 0);

		// 準備済み回路数が準備サイズ以下の場合
		if (preparedCircuits.size() <= prepareSize && source != null) {
			do {

				// ソースが回路を持つ限り
				if (source.hasNext()) {
					CircuitConfiguration next = source.next();

					// インバータ挿入で新しく発見した回路を準備済み回路リストに加える
					int start = minInverter;

					// この結果にSR等価でない回路が含まれるかどうか
					boolean includeNonSRE = includeNonSREForRemove || !excludeNonSREIfPossible;

					// 新しく作った回路s
					List<CircuitConfiguration> result = analyzer.enumerateI2SREquivalents(
																	(StandardCircuitConfiguration)next, start, maxInverter, includeNonSRE);
					preparedCircuits.addAll(result);

					// プログレスカウントを進める
					if (!includeNonSRE) {
						int resultSize = result.size();
						if (minInverter == 0)
							resultSize++;

						progressCount = progressCount.add(blockSize.subtract(BigInteger.valueOf(result.size())));
					}
				}

				// ソースが枯渇したら終了
				else {
					// After this, hasNext() depends only on the buffer.
					source = null;
					break;
				}
			}
			// 準備済みが準備サイズ以下なら続行
			while (preparedCircuits.size() <= prepareSize);
		}

		// 準備済み回路があるか?
		if (preparedCircuits.size() > 0) {

			// プログレスカウント
			progressCount = progressCount.add(BigInteger.ONE);

			// カレントカウント
			currentCount = currentCount.add(BigInteger.ONE);

			// 回路を返す
			return preparedCircuits.remove(0);
		}
		else
			return null;
	}

	@Override
	public void remove() {
		// Discards one circuit by advancing past it.
		next();
	}

	/**
	 * 指定した数の回路を読み飛ばす
	 */
	@Override
	public BigInteger remove(BigInteger requested) {

		if (!hasNext())
			return BigInteger.ZERO;

		BigInteger count = requested;

		// プログレスカウントが0か?
		if (progressCount.equals(BigInteger.ZERO) && preparedCircuits.size() == 0) {

			// プログレスゴール以上を削除する？
			if (count.compareTo(progressGoal) >= 0) {
				source = null;
				preparedCircuits.clear();
				return progressGoal;
			}

			// With one taken off before dividing and added back after, the final circuit is always
			// removed by stepping. For example, count 16 with sourceSize 8: 15/8 skips 1 source
			// circuit (8 units), then 15-8+1 = 8 are stepped.
			count = count.subtract(BigInteger.ONE);

			// 完全な列挙器はインデックスが自明なので、
			// サイズで割って商を計算すればよい
			BigInteger sourceTotal = source.getTotalCount();
			// sourceSize is the number of units per source circuit, taken from the goal and the
			// source total.
			BigInteger sourceSize = progressGoal.divide(sourceTotal);
			BigInteger skipCount = count.divide(sourceSize);

			if (!skipCount.equals(BigInteger.ZERO)) {
				// 飛ばしてしまう
				BigInteger removed = source.remove(skipCount);
				// Uses the number of circuits the source actually removed, which may be fewer than
				// asked.
				BigInteger skipSize = removed.multiply(sourceSize);

				count = count.subtract(skipSize);
				progressCount = progressCount.add(skipSize);
			}

			// 1を足して戻してやる
			count = count.add(BigInteger.ONE);
		}

		// 保存しておく
		BigInteger savedCurrentCount = currentCount;

		// remove()スコープ
		{
			// SR等価でない回路もこの列挙器に含める
			includeNonSREForRemove = true;

			// カウントぶんループ
			while (hasNext() && count.compareTo(BigInteger.ZERO) > 0) {
				next();
				count = count.subtract(BigInteger.ONE);
			}

			includeNonSREForRemove = false;
		}

		// Current Countを復旧
		currentCount = savedCurrentCount;

		// 消した回路数=要求された(requested)-残り(count)
		return requested.subtract(count);
	}
}
