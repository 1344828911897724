package net.brirora.sreep.ui;

import javax.swing.table.TableModel;

import junit.framework.TestCase;
import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.SymbolicSRESynthesiser;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class CircuitInspectorTest extends TestCase {

	/**
	 * The configuration is evaluated in place by the symbolic evaluator.
	 */
	static CircuitConfiguration evaluated(String id) {
		CircuitConfiguration c = StandardCircuitConfiguration.createImmutable(id);
		new SymbolicSREEvaluator().evaluateSREquivalence(c);
		return c;
	}

	/**
	 * Counts the rows whose column 1 shows "-".
	 */
	static int dashes(TableModel table) {
		int count = 0;
		for (int row = 0; row < table.getRowCount(); row++) {
			if ("-".equals(table.getValueAt(row, 1))) {
				count++;
			}
		}
		return count;
	}

	public void testStatesWithoutMappingAreShownAsDash() throws Exception {
		CircuitInspectorView view = new CircuitInspectorView();
		view.setCircuitConfiguration(evaluated("2:1-6-6"));
		// After evaluation, the id shows "!" where the input had ":".
		assertEquals("2!1-6-6", view.infoTable.getValueAt(0, 1));
		// One row per state for stage 2.
		assertEquals(2, view.stateJustificationTable.getRowCount());
		assertEquals(0, dashes(view.stateJustificationTable.getModel()));
		assertTrue(dashes(view.stateObservationTable.getModel()) > 0);
		assertEquals("-", view.secureStateTable.getValueAt(1, 1));
	}

	public void testSynthesisGivesAnSREquivalent() throws Exception {
		CircuitConfiguration c = new SymbolicSRESynthesiser(evaluated("3:01-02-06-08")).call().getConfiguration();
		// Synthesis from "3:01-02-06-08" gives "3=01-02-06-0C".
		assertEquals("3=01-02-06-0C", c.toString());
	}
}
