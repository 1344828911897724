package net.brirora.sreep.symbolic;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.util.SubsetIterator;

import org.apache.commons.collections.CollectionUtils;

/**
 * Symbolic expansion simulator.
 * 
 */
public class SymbolicSimulator {
	
	
	static ThreadLocal<WeakHashMap<CircuitConfiguration, SymbolicSimulator>> simulatorLocalCache = 
		new ThreadLocal<WeakHashMap<CircuitConfiguration,SymbolicSimulator>>() {
		protected synchronized WeakHashMap<CircuitConfiguration, SymbolicSimulator> initialValue() {
			return new WeakHashMap<CircuitConfiguration, SymbolicSimulator>();
		}
	};
	/**
	 * Each thread keeps its own map, so lookups and inserts need no locking, and two threads
	 * asking for the same circuit get different simulators with separate caches.
	 */
	public static SymbolicSimulator getSimulator(CircuitConfiguration circuit) {
		WeakHashMap<CircuitConfiguration, SymbolicSimulator> map = simulatorLocalCache.get();
		SymbolicSimulator simulator = map.get(circuit);
		if (simulator == null) {
			simulator = new SymbolicSimulator(circuit);
			// Once more than 1024 circuits are held, the whole map is dropped rather than one
			// entry, so a thread holds at most 1025 simulators.
			if (map.size() > 1024) {
				map.clear(); // keep the per-thread cache bounded
			}
			map.put(circuit, simulator);
		}
		return simulator;
	}

	/**
	 * Target circuit.
	 */
	protected CircuitConfiguration configuration;

	/**
	 * Cache of expansion result.
	 * 
	 * This map is used to avoid redundancy of expansion calculation.
	 */
	protected Reference<Map<SymbolicVariable, XorExpression>> weakCache, softCache;

	/**
	 * Create a symbolic expansion simulator.
	 * @param c Target circuit configuration.
	 */
	public SymbolicSimulator(CircuitConfiguration c) {
		setCircuit(c);
	}

	/**
	 * Set a new circuit to the simulator.
	 * @param c Target circuit configuration.
	 */
	void setCircuit(CircuitConfiguration c) {
		this.configuration = c;
		// clear all cache
		this.weakCache = new WeakReference<Map<SymbolicVariable,XorExpression>>(
				new HashMap<SymbolicVariable, XorExpression>());
		// Two caches with different lifetimes: the soft map survives until memory runs short,
		// while the weak map may be emptied by any collection.
		this.softCache = new SoftReference<Map<SymbolicVariable,XorExpression>>(
				new HashMap<SymbolicVariable, XorExpression>());
	}

	/**
	 * Get the target circuit.
	 * @return target circuit
	 */
	public CircuitConfiguration getCircuit() {
		return configuration;
	}

	/**
	 * Calcurate an symbolic expansion to one step, and generate new xor-expression.
	 *
	 * WARNING: The result of XorExpression is filled illegal value.
	 *          Non-primitive value like FF(f, t) will stay in the expression.
	 * 
	 * @param target Target value to get symbolic expansion.
	 * @return Symbolic expansion result.
	 */
	public XorExpression expansion(SymbolicVariable target) {
		XorExpression result = null;
		// For boost up symbolic expansion,
		// I use caches to avoid redundancy calculation.
		Map<SymbolicVariable, XorExpression> cache = softCache.get();
		if (cache != null) {
			result = cache.get(target);
		}
		if (result == null) {
			cache = weakCache.get();
			if (cache != null) {
				result = cache.get(target);
			}
		}
		// The variable is reused below for whichever map receives the new entry.
		cache = null;

		if (result == null) {// no cache found: expand it.
			result = XorExpression.create(configuration);
			int size = configuration.getSize();
			// Here are 2 kind of Next State functions
			// F(i, t) = Σ_{j=0}^{size-1} a(i, j) x FF(size - j, t - 1) ⊕ x(i, j) x IN@(t - 1) ⊕ d(i)
			//                             ^^^^^^^^^^^^^^^^^^^^^^^^^^^            ^^^^^^^^^^^^^^
			//                             case (FF)                              case (INPUT)
			// COUT(t) = F(size + 1, t)

			if (target.isFF() || target.isOutput()) { // normal Next State function result.
				// Row 0 marks an input feed, rows 1..size mark flip-flop feeds, and
				// INVERT_CONNECTION marks the constant. Example: for FF3@5 with rows 0 and 2 set,
				// the result is IN@4 ⊕ FF2@4.
				if (configuration.get(0, target.getIndex())) // INPUT COMPONENT
					result.xor(SymbolicVariable.createInputVariable(target.getTime() - 1));
				// Because this is a software implementation,
				// I have to be careful to calculate index from scan chain 
				// index to bit-set index.
				for (int from = size; from >= 1; from--) {
					if (configuration.get(from, target.getIndex())) { // FF components
						result.xor(
								SymbolicVariable.createFFVariable(from, target.getTime() - 1));
					}
				}
				if (configuration.get(CircuitConfiguration.INVERT_CONNECTION, target.getIndex())) // Invert flag
					result.xor(SymbolicVariable.INVERT_VARIABLE);
			}

			// Early times, which later expansions keep coming back to, go to the longer-lived soft
			// cache. If a map was collected it is rebuilt and the reference replaced before the
			// put.
			if (target.getTime() < 5) { // use soft-cache when time < 5
				cache = softCache.get();
				if (cache == null) {
					cache = new HashMap<SymbolicVariable, XorExpression>();
					softCache = new SoftReference<Map<SymbolicVariable, XorExpression>>(cache);
				}
				cache.put(target, result);					
			}
			else { // use weak-cache when time >= 5, and they would be garbage collected.
				cache = weakCache.get();	
				if (cache == null) {
					// make new
					cache = new HashMap<SymbolicVariable, XorExpression>();
					weakCache = new WeakReference<Map<SymbolicVariable, XorExpression>>(cache);
				}
				cache.put(target, result);
			}
		}
		return result;
	}

	/**
	 * Get and calcurate an symbolic expansion of XorExpression to the end.
	 *
	 * WARNING: The result of XorExpression is filled illegal value.
	 *          All values is primitive.
	 * 
	 * @param target Target value to get symbolic expansion.
	 * @return Symbolic expansion result.
	 */
	public XorExpression expansionAll(SymbolicVariable target) {
		XorExpression expression = expansion(target);
		while (!expression.expansion(this));
		return expression;
	}
	
	/**
	 * Verifier for expansion results.
	 * This verifier is used to verify expansion with many conditions.
	 */
	public static class Verifier {
		/**
		 * Verify an result.
		 * @param xorTarget expression to verify
		 * @return true if the expression is empty
		 */
		public boolean verify(XorExpression xorTarget) {
			// Accepts only an empty expression, meaning the chosen sources cancelled every term of
			// the target.
			if (xorTarget.size() == 0)
				return true;
			else
				return false;
		}
	}
	/**
	 * Search an combination of expansion which equals to the target xor-expressions.
	 * @param target Target XorExpression targeted to solve.
	 * @param combinationSource All possible source of xor-expressions.
	 * @param verifier Verifier for expansion results.
	 * @return Found combination. If there is no combination found, an null is returned.
	 */
	public SymbolicVariable[] searchCombination(XorExpression target,
			SymbolicVariable[] combinationSource, Verifier verifier) {
		// A source is marked when its full expansion shares at least one variable with the target.
		ArrayList<SymbolicVariable> markedSourceList = new ArrayList<SymbolicVariable>();
		{ // calcurate markedList
			for (int i = 0; i < combinationSource.length; i++) {
				XorExpression expression =
					this.expansionAll(combinationSource[i]);
				// pre-expand combinationSource and search including symbols.
				if (CollectionUtils.containsAny(
						target.variables(), expression.variables())) {
					// check in
					markedSourceList.add(combinationSource[i]);
				}
			}
		}

		// Subsets are drawn from all sources, not only marked ones, so the search can visit up to
		// 2^n subsets. The first accepted subset wins.
		SubsetIterator<SymbolicVariable> subsetIterator = 
				new SubsetIterator<SymbolicVariable>(combinationSource);
		List<SymbolicVariable> subset;
		while ((subset = subsetIterator.next()) != null) {
			// subset has to include at least one marked source.
			if (!CollectionUtils.containsAny(subset, markedSourceList)) {
				continue;
			}
			// Work on a copy so the target stays intact for the next subset.
			XorExpression subsetXorTarget = target.clone();
			for (SymbolicVariable ff : subset) {
				if (ff.isPrimitive()) {
					subsetXorTarget.xor(ff);
				}
				else {
					// this may be very slow?
					subsetXorTarget.xor(this.expansionAll(ff));
				}
			}
			// An empty result is accepted with or without a verifier. A verifier can only widen
			// what counts as a match.
			if ((verifier != null && verifier.verify(subsetXorTarget))
					|| subsetXorTarget.size() == 0) {
				return subset.toArray(new SymbolicVariable[subset.size()]);
			}
		}
		// Also reached when combinationSource is empty.
		return null;
	}

	/**
	 * Evaluate if the scan chain of target circuit is SR-equivalent.
	 * @return {@code true} if the circuit is SR-equivalent, otherwise false.
	 */
	public Boolean evaluateSREquivalence() {
		int size = this.configuration.getSize();
		// The output at time size+1 is expanded fully. The chain is SR-equivalent only if that
		// reduces to the single term IN@0. Example: size 3 gives OUT at time 4.
		SymbolicVariable target = SymbolicVariable.createOutputVariable(size + 1);
		XorExpression expression = this.expansionAll(target);
		Boolean result = expression.equalsToSymbolicVariable(
				SymbolicVariable.createInputVariable(0));
		// Side effect: the verdict is stored on the circuit as well as returned.
		configuration.setSREquivalent(result);
		return result;
	}

}
