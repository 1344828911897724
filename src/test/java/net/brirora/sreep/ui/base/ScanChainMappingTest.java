package net.brirora.sreep.ui.base;

import java.awt.Frame;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import net.brirora.sreep.test.Components;
import net.brirora.sreep.ui.ScanChainInspectorUI;

public class ScanChainMappingTest extends TestCase {

	@Override
	protected void tearDown() {
		Components.disposeAll();
	}

	public void testChainsInitialStatesAreMarkedInTheStateDiagram() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { // as the menu starts it: on the event thread
			public void run() {
				new ScanChainInspectorUI().run("2:1-A-C");
			}
		});
		// The title writes the id given as 2:1-A-C with '=' in place of ':'.
		Frame frame = Components.frame("Scan Chain Inspector : 2=1-A-C");
		final JList chains = Components.findAll(frame, JList.class).get(0);
		ListModel model = chains.getModel();
		int chain = -1;
		for (int i = 0; i < model.getSize(); i++) {
			// If several entries matched, the last one would win; none leaves -1.
			if (model.getElementAt(i).toString().equals("2=1-A-C,FF1@0=IV1,FF2@0=")) {
				chain = i;
			}
		}
		final int selection = chain;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chains.setSelectedIndex(selection);
			}
		});

		List<String> initialStates = new ArrayList<String>();
		for (JTable table : Components.findAll(frame, JTable.class)) {
			// The state table is the one with over two columns and "IV" as column 1; a non-null IV
			// marks column 0's state as an initial state.
			if (table.getColumnCount() > 2 && "IV".equals(table.getColumnName(1))) {
				for (int row = 0; row < table.getRowCount(); row++) {
					if (table.getValueAt(row, 1) != null) {
						initialStates.add((String) table.getValueAt(row, 0));
					}
				}
			}
		}
		assertEquals(2, initialStates.size());

		ScanChainStateDiagramView diagram = Components.findAll(frame, ScanChainStateDiagramView.class).get(0);
		StringWriter dot = new StringWriter();
		diagram.graph.printGraph(dot);
		List<String> marked = new ArrayList<String>();
		// Matches node names such as "5\nIO101" (backslash-n as written in DOT) whose one
		// attribute list has doublecircle, and captures the leading state number, 5.
		Matcher m = Pattern.compile("\"(\\d+)\\\\nIO\\d+\" \\[[^\\]]*\"shape\"=\"doublecircle\"").matcher(dot.toString());
		while (m.find()) {
			marked.add(m.group(1));
		}
		// Table order and DOT order can differ; sorted lists compare the same states with the same
		// counts.
		Collections.sort(initialStates);
		Collections.sort(marked);
		assertEquals(initialStates, marked);
	}
}
