/*
 * Enumerates the circuits of one dictionary in row order, with currentCount as the index of the
 * next row to return. next, both remove methods and getProgressCount read or move that one cursor
 * against dictionary.size(). Errors from the dictionary turn into null, false or zero instead of
 * exceptions. Instances sort by stage, then feedback count, then feed-forward count, then
 * dictionary size.
 */
package net.brirora.sreep.enumerator;

import java.math.BigInteger;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.dictionary.AbstractCircuitDictionary;
import net.brirora.sreep.dictionary.DictionaryFactory;

/**
 * <p>{@link AbstractCircuitDictionary}を使って回路を返す{@link CountableXSREnumerator}の実装です。
 *
 */
public class DictionaryXSREnumerator implements CountableXSREnumerator, Comparable<DictionaryXSREnumerator>{

	private int stage;
	private int feedForwardCount;
	private int feedbackCount;
	private AbstractCircuitDictionary dictionary;
	long currentCount;
	
	/**
	 * <p>段数のみでインタンスを作成します。</p>
	 */
	public DictionaryXSREnumerator(int stage){
		this.stage = stage;
		// -1 marks counts that were not given; the dictionary-only constructor leaves stage and
		// both counts at 0 instead.
		this.feedForwardCount = -1;
		this.feedbackCount = -1;
		this.dictionary = DictionaryFactory.getDictionary(stage);
	}
	
	/**
	 * 段数とFeedforward数、Feedback数を指定してインスタンス化する。
	 */
	public DictionaryXSREnumerator(int stage, int feedForwardCount, int feedbackCount) {
		this.stage = stage;
		this.feedForwardCount = feedForwardCount;
		this.feedbackCount = feedbackCount;
		this.dictionary = DictionaryFactory.getDictionary(stage, feedForwardCount, feedbackCount, 0);
	}
	
	/**
	 * 辞書となるオブジェクトを指定して、インスタンス化する。
	 */
	public DictionaryXSREnumerator(AbstractCircuitDictionary dictionary) {
		this.dictionary = dictionary;
	}

	@Override
	public BigInteger remove(BigInteger count) {
		try {
			long remain = dictionary.size() - currentCount;
			BigInteger biRemain = BigInteger.valueOf(remain);
			
			//カウント数が残りの数より多い場合は残りの数だけ、推移
			if(count.compareTo(biRemain) >= 0){
				currentCount = dictionary.size();
				return biRemain;
			}
			
			//そうでない場合は、カウント数だけ推移させる。
			currentCount += count.longValue();
			return count;
		}catch (Exception e) {
			return BigInteger.ZERO;
		}
	}

	@Override
	public boolean hasNext() {
		try {
			if(currentCount < dictionary.size()){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public CircuitConfiguration next() {
		try{
			if(!hasNext()){
				// An exhausted enumerator returns null rather than throwing.
				return null;
			}
			return dictionary.get(currentCount++);
		}catch (Exception e) {
			return null;
		}
	}

	@Override
	public void remove() {
		if(hasNext()){
			currentCount++;
		}
	}

	@Override
	public BigInteger getCurrentCount() {
		return BigInteger.valueOf(currentCount);
	}

	@Override
	public BigInteger getProgressCount() {
		// Once exhausted, progress reports the goal so it reads as complete.
		if(!hasNext()){
			return getProgressGoal();
		}
		return getCurrentCount();
	}

	@Override
	public BigInteger getProgressGoal() {
		return getTotalCount();
	}

	@Override
	public BigInteger getTotalCount() {
		try {
			return BigInteger.valueOf(dictionary.size());
		}catch (Exception e) {
			return BigInteger.ZERO;
		}
	}

	@Override
	public boolean isFullEnumerator() {
		return false;
	}

	@Override
	public int compareTo(DictionaryXSREnumerator o) {
		if(stage<o.stage)return -1;
		if(stage!=o.stage)return 1;
		if(feedbackCount<o.feedbackCount)return -1;
		if(feedbackCount!=o.feedbackCount)return 1;
		if(feedForwardCount<o.feedForwardCount)return -1;
		if(feedForwardCount!=o.feedForwardCount)return 1;
		// Ties on stage and both counts fall back to the dictionary sizes.
		return getTotalCount().compareTo(o.getTotalCount()); 
	}
}
