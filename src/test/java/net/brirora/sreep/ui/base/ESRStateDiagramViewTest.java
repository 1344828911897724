package net.brirora.sreep.ui.base;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import guru.nidi.graphviz.engine.Format;
import guru.nidi.graphviz.engine.Graphviz;
import junit.framework.TestCase;
import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.g.GFFSRCircuitConfiguration;

public class ESRStateDiagramViewTest extends TestCase {

	/**
	 * Only the circuit after its SR-equivalence evaluation is returned, so every view under test
	 * gets an evaluated configuration.
	 */
	static CircuitConfiguration evaluated(String id) {
		CircuitConfiguration c = StandardCircuitConfiguration.createImmutable(id);
		new SymbolicSREEvaluator().evaluateSREquivalence(c);
		return c;
	}

	static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a,b,"
		// split on "," gives 3 pieces, so 2 matches. Pattern.quote makes brackets and quotes
		// literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	public void testCircuitDiagramRedrawsTheCircuitLastGiven() throws Exception {
		BasicCircuitDiagramPanel panel = new BasicCircuitDiagramPanel(true);
		// A different circuit goes in first, so the later call must replace it rather than be the
		// only one ever given.
		panel.setCircuitConfiguration(new GFFSRCircuitConfiguration(new String[] { "", "!IN" }));
		CircuitConfiguration c = evaluated("3:01-02-06-0C");
		panel.setCircuitConfiguration(c);
		// The redraw comes after two circuits were set, so the name shows which one it used.
		panel.outputSideInverter.setSelected(false); // redraws
		assertEquals(c.toString(), panel.circuitDiagramView.getName());
	}

	public void testStateDiagramShowsEveryStateAndRendersWithDot() throws Exception {
		ESRStateDiagramView view = new ESRStateDiagramView();
		view.setCircuitConfiguration(evaluated("3:01-02-06-0C"));
		StringWriter shown = new StringWriter();
		view.graph.printGraph(shown);
		String dot = shown.toString();
		// Eight ellipse nodes, one per state of three bits (2^3 = 8).
		assertEquals(8, count(dot, "[\"shape\"=\"ellipse\""));
		// value/number labels: blue where the state value is not the state number
		assertTrue(dot.contains("\"011\\nIO010\" [\"shape\"=\"ellipse\", \"fontcolor\"=\"blue\"]"));
		assertTrue(dot.contains("\"000\\nIO000\" [\"shape\"=\"ellipse\"];"));
		assertEquals(4, count(dot, "\"fontcolor\"=\"blue\""));
		assertEquals(16, count(dot, "\"label\"="));

		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		view.writeGraphVizData(saved);
		// A PNG exactly 400 wide shows the saved DOT text parses and that dot honours the width.
		BufferedImage image = Graphviz.fromString(saved.toString("UTF-8")).width(400).render(Format.PNG).toImage();
		assertEquals(400, image.getWidth());
	}

	/** The width of the picture once it is rendered and laid out. */
	static int renderedWidth(ESRStateDiagramView view) throws Exception {
		// Polls up to 300 times, 100 ms apart (about 30 s), because the icon may not be set yet
		// when this is called.
		for (int i = 0; i < 300; i++) {
			Icon icon = view.graphView.getIcon();
			if (icon != null) {
				// The empty task waits until work already queued on the event thread has run
				// before the width is read.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
				return icon.getIconWidth();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not rendered");
	}

	public void testZoomInThenOutReturnsToTheFirstWidth() throws Exception {
		final ESRStateDiagramView view = new ESRStateDiagramView();
		JFrame frame = new JFrame();
		frame.add(view);
		frame.setSize(700, 500);
		frame.setVisible(true);
		final CircuitConfiguration c = evaluated("3:01-02-06-0C");
		// The frame is visible, so the view is changed only on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.setCircuitConfiguration(c);
			}
		});
		int first = renderedWidth(view);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.zoomIn();
			}
		});
		int zoomed = renderedWidth(view);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.zoomOut();
			}
		});
		int back = renderedWidth(view);
		frame.dispose();
		// One zoom step is 1.25; the tolerance of 1 covers int truncation, e.g. 401 gives 501.
		assertEquals((int) (first * 1.25), zoomed, 1);
		// Exact equality: zooming out must undo zooming in without drift.
		assertEquals(first, back);
	}
}
