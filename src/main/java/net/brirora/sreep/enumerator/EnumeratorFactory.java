/*
 * Counts and builds enumerators of shift-register connection patterns, grouped by how many
 * feed-forward, feedback and inverter connections each pattern has. Counts come either from closed
 * formulas or tables keyed by SRClass, or from summing products of CombinationIterator totals over
 * constraint ranges. The builders walk the same ranges, create one sub-enumerator per combination,
 * sort them, and wrap them in a ComposedXSREnumerator. The SRClass builder first turns the class
 * into constraints and then defers to the constraint-based builder.
 */
package net.brirora.sreep.enumerator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;

import net.brirora.sreep.Constants;
import net.brirora.sreep.Constants.SRClass;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.util.CombinationIterator;

public class EnumeratorFactory {
	/**
	 * Created on the first call to getSharedInstance and reused afterwards.
	 */
	static EnumeratorFactory sharedInstance;
	public static EnumeratorFactory getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new EnumeratorFactory();
		}
		return sharedInstance;
	}
	
	/**
	 * Closed-form count per class, e.g. stage 2: ALL gives 2^9 = 512, I2SR gives 2^3 - 1 = 7,
	 * LF2SR gives 2^3 - 1 = 7, LF2LFSR gives 7^2 = 49; any class not matched returns null.
	 */
	public BigInteger estimateTotalXSR(int stage, SRClass srClass) {
		if (srClass.equals(SRClass.ALL)) {
			return BigInteger.valueOf(2).pow((int) Math.pow(stage+1, 2));
		} else if (srClass.equals(SRClass.I2SR)) {
			return BigInteger.valueOf(2).pow(stage+1).subtract(BigInteger.ONE);
		} else if (srClass.equals(SRClass.LF2SR) || srClass.equals(SRClass.LFSR)) {
			return BigInteger.valueOf(2).pow((stage*(stage+1))/2).subtract(BigInteger.ONE);
		} else if (srClass.equals(SRClass.LF2LFSR)) {
			return BigInteger.valueOf(2).pow((stage*(stage+1))/2).subtract(BigInteger.ONE).pow(2);
		} else if (srClass.equals(SRClass.I2LF2SR) || srClass.equals(SRClass.I2LFSR)) {
			return (BigInteger.valueOf(2).pow((stage*(stage+1))/2).subtract(BigInteger.ONE)).
					multiply(BigInteger.valueOf(2).pow(stage+1).subtract(BigInteger.ONE));
		} else if (srClass.equals(SRClass.I2LF2LFSR)) {
			return 
			(BigInteger.valueOf(2).pow((stage*(stage+1))/2).subtract(BigInteger.ONE)).pow(2).
			multiply(BigInteger.valueOf(2).pow(stage+1).subtract(BigInteger.ONE));
		} else if (srClass.equals(SRClass.SR)) {
			return BigInteger.ONE;
		} else {
			return null;
		}
	}
	public BigInteger estimateTotalXSR(int stage, XSRConnectionConstraints constraints) {
		// Clamping below writes to this new object, not to the object the caller passed in.
		constraints = new XSRConnectionConstraints(constraints);
		// A negative or too-large maximum means "up to every one of the stage+1 inverter
		// positions".
		if (constraints.maxInverter < 0 || constraints.maxInverter > stage + 1) {
			constraints.maxInverter = stage + 1;
		}
		// Feed-forward and feedback each have stage*(stage+1)/2 positions, e.g. 6 for stage 3.
		int maxFFFb = stage*(stage+1)/2;
		if (constraints.maxFeedback < 0 || constraints.maxFeedback > maxFFFb) {
			constraints.maxFeedback = maxFFFb;
		}
		if (constraints.maxFeedForward < 0 || constraints.maxFeedForward > maxFFFb) {
			constraints.maxFeedForward = maxFFFb;
		}
		BigInteger result = BigInteger.ZERO;
		// Minimums are not clamped, so each loop starts exactly at the caller's minimum; every
		// (feedForward, feedback, inverter) triple adds the product of the three
		// CombinationIterator totals.
		for (int feedForward=constraints.minFeedForward; feedForward<=constraints.maxFeedForward; feedForward++) {
			for (int feedback=constraints.minFeedback; feedback<=constraints.maxFeedback; feedback++) {
				for (int inverter=constraints.minInverter; inverter<=constraints.maxInverter; inverter++) {
					BigInteger totalFeedForwards = new CombinationIterator(maxFFFb, feedForward).getTotal();					
					BigInteger totalFeedbacks = new CombinationIterator(maxFFFb, feedback).getTotal();					
					BigInteger totalInverters = new CombinationIterator(stage+1, inverter).getTotal();					
					result = result.add(totalFeedForwards.multiply(totalFeedbacks).multiply(totalInverters));					
				}
			}
		}
		return result;
	}
	
	/**
	 * Multiplies n down to 2, e.g. 4 gives 4*3*2 = 24; zero, and any value below 2, returns 1.
	 */
	static BigInteger factorial(BigInteger n) {
		BigInteger result = BigInteger.ONE;
		if (n.equals(BigInteger.ZERO)) return result;
		for (BigInteger i=n; i.compareTo(BigInteger.ONE)>0; i=i.subtract(BigInteger.ONE)) {
			result = result.multiply(i);
		}
		return result;
	}

	/**
	 * With a null class this returns (2^stage)! / stage!, e.g. stage 2 gives 4!/2! = 12. ALL is
	 * only summed over the eight classes for stages 1 to 6; other stages fall through to null.
	 */
	public BigInteger estimateTotalSREquivalentXSR(int stage, SRClass srClass) {
		if (srClass==null) {
			return factorial(BigInteger.valueOf(2).pow(stage)).divide(factorial(BigInteger.valueOf(stage)));
		} else if (srClass.equals(SRClass.ALL)) {
			if (stage > 0 && stage <= 6) {
				return 
					estimateTotalSREquivalentXSR(stage, SRClass.SR).
					add(estimateTotalSREquivalentXSR(stage, SRClass.I2SR)).
					add(estimateTotalSREquivalentXSR(stage, SRClass.LF2SR)).
					add(estimateTotalSREquivalentXSR(stage, SRClass.I2LF2SR)).
					add(estimateTotalSREquivalentXSR(stage, SRClass.LFSR)).
					add(estimateTotalSREquivalentXSR(stage, SRClass.I2LFSR)).
					add(estimateTotalSREquivalentXSR(stage, SRClass.LF2LFSR)).
					add(estimateTotalSREquivalentXSR(stage, SRClass.I2LF2LFSR));
			}
		} else if (srClass.equals(SRClass.I2SR)) {
			// One fewer than the stage+1 formula above, e.g. stage 3 gives 2^3 - 1 = 7.
			return BigInteger.valueOf(2).pow(stage).subtract(BigInteger.ONE);					
		} else if (srClass.equals(SRClass.LF2SR) || srClass.equals(SRClass.LFSR)) {
			// Uses stage*(stage-1)/2 positions, e.g. stage 3 gives 2^3 - 1 = 7.
			return BigInteger.valueOf(2).pow((stage*(stage-1))/2).subtract(BigInteger.ONE);
		} else if (srClass.equals(SRClass.LF2LFSR)) {
			// Table lookup for stages 1 to 6; any other stage leaves the switch and returns null
			// at the end.
			switch (stage) {
			case 1:
			case 2:
				return BigInteger.ZERO;
			case 3:
				return BigInteger.valueOf(12);
			case 4:
				return BigInteger.valueOf(905);
			case 5:
				return new BigInteger("198505");
			case 6:
				return new BigInteger("180038401");
			default:
			}
		} else if (srClass.equals(SRClass.I2LF2SR) || srClass.equals(SRClass.I2LFSR)) {
			return
			(BigInteger.valueOf(2).pow((stage*(stage-1))/2).subtract(BigInteger.ONE)).
			multiply(BigInteger.valueOf(2).pow(stage).subtract(BigInteger.ONE));
			
		} else if (srClass.equals(SRClass.I2LF2LFSR)) {
			// Same table pattern as LF2LFSR: stages 1 to 6 only, otherwise null.
			switch (stage) {
			case 1:
			case 2:
				return BigInteger.ZERO;
			case 3:
				return BigInteger.valueOf(84);
			case 4:
				return BigInteger.valueOf(13575);
			case 5:
				return new BigInteger("6153655");
			case 6:
				return new BigInteger("11342419263");
			default:
			}
		} else if (srClass.equals(SRClass.SR)) {
			return BigInteger.ONE;
		}
		return null;
	}
	
	public BigInteger estimateTotalSREquivalentXSR(int stage, XSRConnectionConstraints constrains) {
		// Returns null when the constraints map to no known class.
		Constants.SRClass xsrClass = XSRConnectionConstraints.searchXSRClass(constrains);
		if (xsrClass != null) {
			return estimateTotalSREquivalentXSR(stage, xsrClass);
		}
		return null;
	}

	/**
	 * Has no inverter dimension: one DictionaryXSREnumerator per (feedForward, feedback) pair,
	 * after clamping the maximums to size*(size+1)/2.
	 */
	public ComposedXSREnumerator createDictionaryEnumerator(int size, 
			int minFeedForward, int maxFeedForward,
			int minFeedback, int maxFeedback) {
		int maxFFFb = size*(size+1)/2;
		if (maxFeedback < 0 || maxFeedback > maxFFFb) {
			maxFeedback = maxFFFb;
		}
		if (maxFeedForward < 0 || maxFeedForward > maxFFFb) {
			maxFeedForward = maxFFFb;
		}
		ArrayList<DictionaryXSREnumerator> enumerators = 
				new ArrayList<DictionaryXSREnumerator>();
		for (int feedForward=minFeedForward; feedForward<=maxFeedForward; feedForward++) {
			for (int feedback=minFeedback; feedback<=maxFeedback; feedback++) {
				enumerators.add(new DictionaryXSREnumerator(size, feedForward, feedback));
			}
		}
		// Sub-enumerators are put in their natural order before being composed.
		Collections.sort(enumerators);
		return new ComposedXSREnumerator(enumerators);
	}
	
	/**
	 * Unlike estimateTotalXSR, this clamps the maximums on the caller's own constraints object.
	 */
	public ComposedXSREnumerator createSimpleEnumerator(int size, 
			XSRConnectionConstraints constrains) {
		if (constrains.maxInverter < 0 || constrains.maxInverter > size + 1) {
			constrains.maxInverter = size + 1;
		}
		int maxFFFb = size*(size+1)/2;
		if (constrains.maxFeedback < 0 || constrains.maxFeedback > maxFFFb) {
			constrains.maxFeedback = maxFFFb;
		}
		if (constrains.maxFeedForward < 0 || constrains.maxFeedForward > maxFFFb) {
			constrains.maxFeedForward = maxFFFb;
		}
		// One base configuration is made once and handed to every sub-enumerator.
		StandardCircuitConfiguration baseSR = StandardCircuitConfiguration.createMutable(size);
		ArrayList<FixedSizeXSREnumerator> enumerators = 
				new ArrayList<FixedSizeXSREnumerator>();
		for (int feedForward=constrains.minFeedForward; feedForward<=constrains.maxFeedForward; feedForward++) {
			for (int feedback=constrains.minFeedback; feedback<=constrains.maxFeedback; feedback++) {
				for (int inverter=constrains.minInverter; inverter<=constrains.maxInverter; inverter++) {
					enumerators.add(new FixedSizeXSREnumerator(baseSR, feedForward, feedback, inverter));
				}
			}
		}
		// Sorted by the sub-enumerators' natural order, so the output order does not follow the
		// loop nesting.
		Collections.sort(enumerators);
		return new ComposedXSREnumerator(enumerators);
	}
	
	/**
	 * One composed enumerator per class, kept in array order without sorting across classes; an
	 * empty array gives an empty composition.
	 */
	public ComposedXSREnumerator createSimpleEnumerator(int size, 
			SRClass[] srClasses) {
		ArrayList<CountableXSREnumerator> enumerators = new ArrayList<CountableXSREnumerator>();
		for (Constants.SRClass srClass : srClasses) {
			enumerators.add(createSimpleEnumerator(size, srClass));
		}
		return new ComposedXSREnumerator(enumerators);
	}
	
	public ComposedXSREnumerator createSimpleEnumerator(int size, 
			SRClass srClass) {
		ComposedXSREnumerator source = null;
		XSRConnectionConstraints constrains = XSRConnectionConstraints.createConstrainsForXSRClass(srClass);
		if (constrains != null) {
			source = createSimpleEnumerator(size, constrains);
		} else {
			// Classes with no constraint template fail here rather than returning null.
			throw new InternalError("Unknow param: template=" + srClass);
		}
		return source;
	}
}
