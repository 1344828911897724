package net.brirora.sreep.ui.circuit;

import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.g.GFFSRCircuitConfiguration;
import net.brirora.sreep.io.pdf.CircuitPDFWriter;
import net.brirora.sreep.test.Components;

public class CircuitDesignerTest extends TestCase {

	public void testDesignerFollowsTheCircuitAndDrawsIt() throws Exception {
		CircuitDesignerView view = new CircuitDesignerView();
		view.setCircuit("3:01-02-06-08");
		assertTrue(view.synthesisSREButton.isEnabled());
		// Raising the stage count to 4 appends a fifth entry, 10, and the field writes '!' after
		// the count.
		view.stageModel.setValue(4);
		assertEquals("4!01-02-06-08-10", view.circuitIdField.getText());
		view.setCircuit("4:01-02-04-08-10");
		assertFalse(view.synthesisSREButton.isEnabled());

		CircuitConfiguration c = StandardCircuitConfiguration.createImmutable("4:01-02-04-08-10");
		CircuitPDFWriter writer = new CircuitPDFWriter(false);
		writer.setPageSizeForSingleCircuit(c);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		writer.open(pdf);
		writer.write(c, true, c.toString());
		writer.close();
		// A PDF starts with "%PDF"; ISO-8859-1 maps each byte to one char, so binary content
		// cannot break the check.
		assertTrue(pdf.toString("ISO-8859-1").startsWith("%PDF"));
		try {
			// Any RuntimeException counts as rejecting the id.
			StandardCircuitConfiguration.createImmutable("3:zz-q");
			fail("an invalid circuit id was taken");
		} catch (RuntimeException expected) {
		}
	}

	public void testGFFSRDesignerOpensTheGFFSRInspectorOnTheEditedId() throws Exception {
		final ExpressionCircuitDesignerView view = new ExpressionCircuitDesignerView();
		view.setCircuit("4#,FF1,,FF2&FF3,");
		// The id has five entries: "4#", "FF1", "", "FF2&FF3", "". Field (4, 2) is the empty third
		// one, so the result must read "!FF1" there.
		view.circuitExpressionEditor.getExpressionField(4, 2).setText("!FF1");
		view.convertToCircuitId();
		final String id = view.circuitIdField.getText();
		assertEquals(new GFFSRCircuitConfiguration(new String[] { "", "FF1", "!FF1", "FF2&FF3", "" }).toString(), id);
		// Queued, not waited for, so this thread goes on to look for the inspector frame while the
		// click runs on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Components.button(view, "Open Inspector").doClick();
			}
		});
		// The title is built from the id parsed back, so the id must round-trip through
		// GFFSRCircuitConfiguration.
		Components.frame("Circuit Inspector : " + new GFFSRCircuitConfiguration(id)).dispose();
	}
}
