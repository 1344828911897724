/*
 * Chains countable enumerators and drains them one after another in list order, taking each child
 * off the front of the list as it becomes current. When a child is finished, its progress goal and
 * total are added to the past counters, so finished, current and remaining children together still
 * give the whole sum. hasNext and next share the prepared flag, so the move to the next child
 * happens at most once per returned item.
 */
package net.brirora.sreep.enumerator;

import java.math.BigInteger;
import java.util.List;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * <p>複数のEnumeratorを並べて順に処理します。
 *
 */
public class ComposedXSREnumerator implements CountableXSREnumerator {
	/**
	 * Children are removed from this list as they are used, so the list given to the constructor
	 * must be mutable.
	 */
	List<? extends CountableXSREnumerator> children;
	boolean prepared;
	CountableXSREnumerator currentChild;
	BigInteger totalCount, currentCount = BigInteger.ZERO, pastTotalCount = BigInteger.ZERO;
	BigInteger progressGoal, pastProgressCount = BigInteger.ZERO;
	boolean fullEnumerator;

	
	public ComposedXSREnumerator(List<? extends CountableXSREnumerator> enumerators){
		this.children = enumerators;
		this.fullEnumerator = true;
		// The composite is full only when every child is full; an empty list gives true.
		for(int i=enumerators.size()-1;i>=0;i--){
			if(!enumerators.get(i).isFullEnumerator()){
				this.fullEnumerator = false;
				break;
			}
		}
	}
	
	@Override
	public BigInteger getTotalCount() {
		// The result is cached, and the sum is the same at any point because finished children
		// move from the list into pastTotalCount.
		if(totalCount==null){
			BigInteger totalCount;
			if(currentChild!=null){
				totalCount = pastTotalCount.add(currentChild.getTotalCount());
			}else{
				totalCount = pastTotalCount;
			}
			for(CountableXSREnumerator e : children){
				totalCount = totalCount.add(e.getTotalCount());
			}
			this.totalCount = totalCount; 
		}
		return totalCount;
	}
	
	@Override
	public BigInteger getProgressGoal() {
		if(progressGoal==null){
			BigInteger progressGoal;
			if(currentChild!=null){
				progressGoal = pastProgressCount.add(currentChild.getProgressGoal());
			}else{
				progressGoal = pastProgressCount;
			}
			for(CountableXSREnumerator e : children){
				progressGoal = progressGoal.add(e.getProgressGoal());
			}
			this.progressGoal = progressGoal; 
		}
		return progressGoal;
	}
	
	@Override
	public BigInteger getCurrentCount() {
		return currentCount;
	}

	@Override
	public BigInteger getProgressCount(){
		BigInteger result = pastProgressCount;
		if(currentChild != null){
			result = result.add(currentChild.getProgressCount());
		}
		return result;
	}
	

	@Override
	public boolean isFullEnumerator() {
		return fullEnumerator;
	}

	/**
	 * Skips exhausted children: with a list of A (no items) and B (5 items), A's counts go into
	 * the past counters and B becomes current.
	 */
	private void prepareNext() {
		assert !prepared;
		prepared = true;
		//a-----------child is OK
		if(currentChild!=null){
			//currentChildにNextがまだあるなら即座に終了する
			if(currentChild.hasNext()){
				return;
			}
			pastProgressCount = pastProgressCount.add(currentChild.getProgressGoal());
			pastTotalCount = pastTotalCount.add(currentChild.getTotalCount());
			currentChild = null;
		}
		//b-----------child is finished
		while(currentChild==null && children.size()>0){
			currentChild = children.remove(0);
			if(!currentChild.hasNext()){
				pastProgressCount = pastProgressCount.add(currentChild.getProgressGoal());
				pastTotalCount = pastTotalCount.add(currentChild.getTotalCount());
				currentChild = null;
			}
		}
	}
	
	@Override
	public boolean hasNext() {
		if(!prepared){
			prepareNext();
		}
		//currentChildにNextがまだあるなら即座に終了する
		if(currentChild!=null && currentChild.hasNext())return true;
		return false;
	}

	@Override
	public CircuitConfiguration next() {
		if(!prepared){
			prepareNext();
		}
		// Clearing the flag makes the next hasNext or next check again whether the current child
		// still has items.
		prepared= false;
		currentCount = currentCount.add(BigInteger.ONE);
		return currentChild.next();
	}

	@Override
	public void remove() {
		next();
	}

	@Override
	public BigInteger remove(BigInteger count) {
		BigInteger result = BigInteger.ZERO;
		while(count.compareTo(BigInteger.ZERO)>0 && hasNext()){
			// The skip is passed to the current child; if 10 are requested and it has 4 left, 4
			// are skipped and the loop moves on to ask the next child for 6.
			BigInteger removed = currentChild.remove(count);
			prepared = false;
			// A child that skips nothing ends the loop, which otherwise could repeat forever.
			if(removed.equals(BigInteger.ZERO))break;
			count = count.subtract(removed);
			result = result.add(removed);
			if(currentChild.hasNext()){
				break;
			}
		}
		currentCount = currentCount.add(result);
		return result;
	}

}
