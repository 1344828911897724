/*
 * Builds a customised copy of a circuit by symbolic expansion. The output variable is expanded,
 * and each term still present is cancelled by toggling one connection in a cloned
 * StandardCircuitConfiguration. call runs the steps in order: first the feedback and inverter
 * terms, then the input term, and then, if anything is left, a search over FF variables for
 * feed-forward connections. The result pairs the customised circuit with the SR-equivalence that a
 * fresh simulator reports for it.
 */
package net.brirora.sreep;

import java.util.concurrent.Callable;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public class SymbolicSRESynthesiser implements Callable<SREEPResult> {

	/**
	 * This circuit is never edited; call clones it and casts the clone to
	 * StandardCircuitConfiguration, so it must be of that kind.
	 */
	CircuitConfiguration circuit;

	SymbolicSimulator simulator;

	public SymbolicSRESynthesiser(SymbolicSimulator simulator) {
		this.simulator = simulator;
		this.circuit = simulator.getCircuit();
	}

	public SymbolicSRESynthesiser(CircuitConfiguration circuit) {
		this.circuit = circuit;
		this.simulator = SymbolicSimulator.getSimulator(circuit);
	}

	/**
	 * フィードバックとインバータのカスタマイズ
	 * 
	 * @param customizingCircuit
	 *            カスタマイズするサーキット
	 * @param outputExpression
	 *            カスタマイズに使う残り変数
	 * @return カスタマイズで使った変数を取り除いた残りの式
	 */
	XorExpression customizeForFeedbacksAndInverters(
			StandardCircuitConfiguration customizingCircuit,
			XorExpression outputExpression) {
		// The loop walks the original expression while only the clone is changed, so cancelling
		// terms cannot disturb the iteration.
		XorExpression restExpression = outputExpression.clone();
		for (SymbolicVariable v : outputExpression.variables()) {
			if (v.isInvert()) {
				int to = CircuitConfiguration.OUTPUT_CONNECTION;
				int from = CircuitConfiguration.INVERT_CONNECTION;
				// The connection is toggled rather than set, so an existing INVERT->OUTPUT link is
				// removed and a missing one is added; xor-ing the inverter variable then drops it
				// from the rest.
				customizingCircuit.set(from, to, !customizingCircuit.get(from,
						to));
				restExpression.xor(SymbolicVariable.INVERT_VARIABLE);
			} else if (v.isFF()) {
				// An FF term is cancelled through a link from that FF's index into the first FF
				// connection; variables that are neither inverter nor FF stay in the result.
				int to = CircuitConfiguration.FF_CONNECTION_BEGIN;
				int from = v.getIndex();
				customizingCircuit.set(from, to, !customizingCircuit.get(from,
						to));
				restExpression.xor(v);
			}
		}
		return restExpression;
	}

	/**
	 * フィードフォワードをカスタマイズする
	 * 
	 * @param customizingCircuit
	 *            　カスタマイズするサーキット
	 * @param ffList
	 *            カスタマイズに使うFF変数の配列
	 * @return 組み合わせが見つかればカスタマイズ後のサーキット そうでなければ元のサーキット
	 */
	StandardCircuitConfiguration customizeForFeedForward(
			StandardCircuitConfiguration customizingCircuit,
			SymbolicVariable[] ffList) {
		final SymbolicSimulator simulatorForCustomizing = SymbolicSimulator
				.getSimulator(customizingCircuit);
		final SymbolicVariable output0 = SymbolicVariable
				.createOutputVariable(customizingCircuit.getSize() + 1);
		final SymbolicVariable input0 = SymbolicVariable.createInputVariable(0);

		// The target is the output at time size+1, expanded over this circuit, with input0
		// cancelled; it is what the feed-forward search must remove.
		XorExpression target = simulatorForCustomizing.expansionAll(output0);
		target.xor(input0);

		final StandardCircuitConfiguration customized = customizingCircuit
				.clone();
		SymbolicVariable[] subset = simulatorForCustomizing.searchCombination(
				target, ffList, new SymbolicSimulator.Verifier() {
					@Override
					public boolean verify(XorExpression expression) {
						// A candidate passes when nothing is left, or when only inverter and FF
						// terms are left; those are then cancelled on the shared clone, so the
						// verifier edits customized as a side effect.
						if (expression.size() == 0) {
							return true;
						}
						for (SymbolicVariable v : expression.variables()) {
							if (v.isInvert() || v.isFF()) {
								continue;
							}
							return false;
						}
						customizeForFeedbacksAndInverters(customized,
								expression);
						return true;
					}
				});
		if (subset != null) {
			for (SymbolicVariable ff : subset) {
				int to = CircuitConfiguration.OUTPUT_CONNECTION;
				int from;
				// The chosen subset may include the inverter variable, which is wired through
				// INVERT_CONNECTION instead of an FF index.
				if (ff.isInvert()) {
					from = CircuitConfiguration.INVERT_CONNECTION;
				} else {
					from = ff.getIndex();
				}
				customized.set(from, to, !customized.get(from, to));
			}
			return customized;
		} else {
			// When no combination is found, the input circuit comes back unchanged, and any edits
			// the verifier made to the clone are dropped.
			return customizingCircuit;
		}
	}

	@Override
	public SREEPResult call()
			throws Exception {
		StandardCircuitConfiguration customizedCircuit = (StandardCircuitConfiguration) this.circuit
				.clone();
		int size = this.circuit.getSize();
		final SymbolicVariable input0 = SymbolicVariable.createInputVariable(0);
		final SymbolicVariable output0 = SymbolicVariable
				.createOutputVariable(size + 1);

		XorExpression outputExpresion = simulator.expansionAll(output0);
		XorExpression restVariables = customizeForFeedbacksAndInverters(
				customizedCircuit, outputExpresion);
		restVariables.xor(input0);

		final SymbolicVariable inputOnTime = SymbolicVariable
				.createInputVariable(size);

		// The input at time size is cancelled by toggling the direct IN->OUT connection.
		if (restVariables.contains(inputOnTime)) {
			int to = CircuitConfiguration.OUTPUT_CONNECTION;
			int from = CircuitConfiguration.INPUT_CONNECTION;
			customizedCircuit.set(from, to, !customizedCircuit.get(from, to));
			System.out.println("New/Delete Line: IN->OUT");
			restVariables.xor(inputOnTime);
		}
		if (restVariables.size() > 0) {
			// FF variables 1..size are offered as candidate feed-forward sources; entry i-1 holds
			// FF i.
			SymbolicVariable[] ffList = new SymbolicVariable[size];
			for (int i = 1; i <= size; i++) {
				ffList[i - 1] = SymbolicVariable.createFFVariable(i, size);
			}
			customizedCircuit = customizeForFeedForward(customizedCircuit,
					ffList);
		}

		boolean customized = (customizedCircuit != null);
		if (!customized) {
			System.out.println("Give up!");
		}
		customizedCircuit.setImmutable();
		return new SREEPResult(
				customizedCircuit,
				SymbolicSimulator.getSimulator(customizedCircuit)
						.evaluateSREquivalence().booleanValue());
	}
}
