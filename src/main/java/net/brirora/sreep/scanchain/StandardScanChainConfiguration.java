/*
 * Holds one scan chain setup: a circuit configuration, a map from each time-zero flip-flop
 * variable to the XOR expression of its initial value, a scan-chain I/O count, and a per-instance
 * cache of computed results. One constructor renumbers internal input variables before storing;
 * the other parses a comma-separated text with the same layout that toString writes. equals
 * compares the circuit and every initial expression, while hashCode uses only the circuit's dashed
 * hex and the key set, which equal objects share.
 */
package net.brirora.sreep.scanchain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public class StandardScanChainConfiguration implements ScanChainConfiguration {

	protected CircuitConfiguration esrConfiguration;

	private Map<SymbolicVariable, XorExpression> initialValues;
	int scanChainIOCount;
	
	/**
	 * Holds results computed for this configuration, such as "differentialGroup"; clone gives the
	 * copy an empty cache so these results are not carried over.
	 */
	private HashMap<String, Object> configurationInfoCache;

	/**
	 * The caller's map is not stored; its entries are copied through normalizeAndSetInitialValues
	 * into a fresh map.
	 */
	public StandardScanChainConfiguration(
			CircuitConfiguration circuitConfiguration,
			Map<SymbolicVariable, XorExpression> initialValues,
			int scanChainIOCount) {
		this.initialValues = new HashMap<SymbolicVariable, XorExpression>();
		configurationInfoCache = new HashMap<String, Object>();
		this.esrConfiguration = circuitConfiguration;
		this.scanChainIOCount = scanChainIOCount;
		normalizeAndSetInitialValues(initialValues);
	}

	/**
	 * Expects parts[0] to be the circuit, then exactly getSize() entries, each
	 * "variable=expression" or a bare variable, which gets the empty expression from
	 * XorExpression.create; too few parts throws ArrayIndexOutOfBoundsException, and extra parts
	 * are ignored. Expressions are stored as parsed, without renumbering.
	 */
	public StandardScanChainConfiguration(String stringReprensentation, int scanChainIOCount) {
		this.initialValues = new HashMap<SymbolicVariable, XorExpression>();
		configurationInfoCache = new HashMap<String, Object>();

		String[] parts = stringReprensentation.split(",");
		esrConfiguration = StandardCircuitConfiguration.createImmutable(parts[0]);
		this.scanChainIOCount = scanChainIOCount;
		int stage = esrConfiguration.getSize();
		for (int index = 1; index <= stage; index++) {
			String[] expression = parts[index].split("=");
			if (expression.length == 1) {
				initialValues.put(parseSymbolicVariable(expression[0]), XorExpression
						.create(esrConfiguration));
			} else {
				initialValues.put(parseSymbolicVariable(expression[0]),
						parseXorExpression(esrConfiguration, expression[1]));
			}
		}
	}

	/**
	 * Accepts "1" as the invert variable, "IV<n>" as internal input n, and "FF<n>@<t>" as
	 * flip-flop n at time t, so "FF3@0" gives number 3, time 0; any other text throws, and an "FF"
	 * text without '@' makes substring throw.
	 */
	public static SymbolicVariable parseSymbolicVariable(String stringReprensentation) {
		if ("1".equals(stringReprensentation)) {
			return SymbolicVariable.INVERT_VARIABLE;
		} else if (stringReprensentation.startsWith("IV")) {
			return SymbolicVariable.createScanChainInternalInputVariable(Integer
					.parseInt(stringReprensentation.substring(2), 10));
		} else if (stringReprensentation.startsWith("FF")) {
			int atIndex = stringReprensentation.indexOf('@');
			int ffNumber = Integer.parseInt(stringReprensentation.substring(2, atIndex), 10);
			int ffTime = Integer.parseInt(stringReprensentation.substring(atIndex + 1), 10);
			return SymbolicVariable.createFFVariable(ffNumber, ffTime);
		} else {
			throw new RuntimeException("Unknown variable " + stringReprensentation);
		}
	}

	public static XorExpression parseXorExpression(CircuitConfiguration circuitConfiguration,
			String stringReprensentation) {
		ArrayList<SymbolicVariable> variables = new ArrayList<SymbolicVariable>();
		// Terms are separated by the XOR sign U+2295, so "IV1⊕FF2@0" yields two variables.
		for (String v : stringReprensentation.split("\u2295")) {
			variables.add(parseSymbolicVariable(v));
		}
		return XorExpression.create(circuitConfiguration, variables);
	}

	public int getScanChainIOCount() {
		return scanChainIOCount;
	}

	/**
	 * Renumbers internal input variables to 1, 2, 3 and so on in order of first appearance,
	 * visiting keys in their natural order through the TreeSet and each expression from its last
	 * term back to its first. Example: if the first key's expression is [IV2, IV5], IV5 is met
	 * first and becomes 1, then IV2 becomes 2. As a result, setups that differ only in how their
	 * internal inputs are numbered end up with the same expressions.
	 */
	private void normalizeAndSetInitialValues(Map<SymbolicVariable, XorExpression> initialValues) {
		int lastIndex = 0;
		HashMap<Integer, Integer> normalizedInitialValueIndexMap = new HashMap<Integer, Integer>();
		for (SymbolicVariable key : new TreeSet<SymbolicVariable>(initialValues.keySet())) {
			XorExpression expression = initialValues.get(key);
			XorExpression normalizedExpression = expression.clone();
			// Reads from the original expression while the clone is edited, so the indices stay
			// valid while terms are swapped.
			for (int i = expression.size() - 1; i >= 0; i--) {
				SymbolicVariable v = expression.get(i);
				Integer normalizedIndex;
				if (v.isScanChainInternalInput()) {
					normalizedIndex = normalizedInitialValueIndexMap.get(v.getIndex());
					if (normalizedIndex == null) {
						lastIndex++;
						normalizedIndex = lastIndex;
						normalizedInitialValueIndexMap.put(v.getIndex(), normalizedIndex);
					}
					// A variable whose index already equals its new number is left as it is;
					// otherwise both the old and the new variable are XORed into the clone.
					if (v.getIndex() != normalizedIndex) {
						normalizedExpression.xor(v);
						normalizedExpression.xor(SymbolicVariable
								.createScanChainInternalInputVariable(normalizedIndex));
					}
				}
			}
			this.initialValues.put(key, normalizedExpression);
		}
	}

	/**
	 * @return the circuitConfiguration
	 */
	public CircuitConfiguration getCircuitConfiguration() {
		return esrConfiguration;
	}

	/**
	 * @param timeZeroFF
	 * @return the timeZeroInitialFlipFlopExpressions
	 */
	public XorExpression getInitialFFExpression(SymbolicVariable timeZeroFF) {
		return initialValues.get(timeZeroFF);
	}

	/**
	 * Assumes the keys are flip-flops 1..n at time 0, so result[i] holds flip-flop i+1; a missing
	 * key leaves null in that slot.
	 */
	public XorExpression[] getInitialFFExpressions() {
		XorExpression[] result = new XorExpression[initialValues.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = initialValues.get(SymbolicVariable.createFFVariable(i + 1, 0));
		}
		return result;
	}


	public Object getCircuitInfo(String key) {
		return configurationInfoCache.get(key);
	}

	public void putCircuitInfo(String key, Object value) {
		configurationInfoCache.put(key, value);
	}

	
	
	@Override
	public StandardScanChainConfiguration clone() {
		try {
			// The copy is shallow: the circuit and the initial value map are shared with the
			// original.
			StandardScanChainConfiguration c = (StandardScanChainConfiguration) super.clone();
			c.configurationInfoCache = new HashMap<String, Object>();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Writes the circuit, then one "flip-flop=expression," entry for each flip-flop 1..size at
		// time 0, then drops the trailing comma.
		StringBuffer result = new StringBuffer();
		result.append(esrConfiguration.toString());
		result.append(",");
		int stage = esrConfiguration.getSize();
		for (int index = 1; index <= stage; index++) {
			SymbolicVariable ff = SymbolicVariable.createFFVariable(index, 0);
			result.append(ff);
			result.append("=");
			result.append(getInitialFFExpression(ff));
			result.append(",");
		}
		// With a size of 0, this removes the comma written after the circuit.
		result.deleteCharAt(result.length() - 1);

		return result.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StandardScanChainConfiguration other = (StandardScanChainConfiguration) obj;
		if (esrConfiguration == null) {
			if (other.esrConfiguration != null)
				return false;
		} else if (!esrConfiguration.equals(other.esrConfiguration))
			return false;
		if (initialValues == null) {
			if (other.initialValues != null)
				return false;
		} else if (initialValues.size() != other.initialValues.size())
			return false;
		else {
			// Sizes already match, so checking each of this map's keys against the other map
			// covers both.
			for (SymbolicVariable key : initialValues.keySet()) {
				if (!initialValues.get(key).equals(other.initialValues.get(key)))
					return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// equal configurations have the same circuit id and the same initialized flip-flops
		return (esrConfiguration == null ? 0 : esrConfiguration.toDashedHex().hashCode()) * 31
				+ (initialValues == null ? 0 : initialValues.keySet().hashCode());
	}
}
