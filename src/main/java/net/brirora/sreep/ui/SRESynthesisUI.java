/*
 * Window that parses a circuit ID and shows that circuit in the top "Before" view and an
 * SR-equivalent circuit in the bottom "After" view. If the parsed circuit is already
 * SR-equivalent, the After view shows that same circuit; otherwise it shows the synthesiser's
 * result. setupView must run before setCircuit, because setCircuit writes to frame, both views and
 * afterField. run does both steps, and pressing Enter in the ID field calls setCircuit again with
 * the new text.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.SymbolicSRESynthesiser;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class SRESynthesisUI {
	
	JFrame frame;
	CircuitInspectorView diagramView;
	CircuitInspectorView resultDiagramView;
	JTextField afterField;

	/**
	 * Any failure along the way, whether parsing, evaluation or synthesis, is caught and shown as
	 * an "Invalid Circuit ID" dialog, and the views keep whatever was last set on them.
	 */
	void setCircuit(String circuitID) {
		try {
			CircuitConfiguration configuration = StandardCircuitConfiguration
					.createImmutable(circuitID);
			SymbolicSREEvaluator evaluator = null;
			// A null result means equivalence has not been worked out yet, so the evaluator is run
			// on the configuration before the boolean test below.
			if (configuration.isSREquivalent() == null) {
				evaluator = new SymbolicSREEvaluator();
				evaluator.evaluateSREquivalence(configuration);
			}
			diagramView.setCircuitConfiguration(configuration);
			frame.setTitle("SR-Equivalent Synthesis : " + configuration);
			if (!configuration.isSREquivalent()) {
				SymbolicSRESynthesiser synthesiser = new SymbolicSRESynthesiser(
						configuration);
				// From here on the local variable holds the synthesised circuit, so the After view
				// and afterField show the result, while the Before view keeps the input.
				configuration = synthesiser.call().getConfiguration();
			}
			resultDiagramView.setCircuitConfiguration(configuration);
			afterField.setText(configuration.toString());
		} catch (Throwable ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Invalid Circuit ID. " + ex.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	void setupView(String circuitID) throws Exception {
		frame = new JFrame("SR-Equivalent Synthesis");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		frame.setSize(600, 800);

		diagramView = new CircuitInspectorView(true);
		resultDiagramView = new CircuitInspectorView(true);

		final JTextField circuitIDField = new JTextField(
				circuitID == null ? "3:01-02-06-08" : circuitID);
		circuitIDField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCircuit(circuitIDField.getText());
			}
		});
		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 8));
		inputPanel.add(circuitIDField, BorderLayout.CENTER);

		afterField = new JTextField();
		afterField.setEditable(false);
		JPanel afterFieldPanel = new JPanel(new BorderLayout());
		afterFieldPanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 8));
		afterFieldPanel.add(afterField, BorderLayout.CENTER);

		JPanel diagramPane = new JPanel(new BorderLayout());
		diagramPane.add(inputPanel, BorderLayout.NORTH);
		diagramPane.add(diagramView, BorderLayout.CENTER);
		JPanel resultDiagramPane = new JPanel(new BorderLayout());
		resultDiagramPane.add(afterFieldPanel, BorderLayout.NORTH);
		resultDiagramPane.add(resultDiagramView, BorderLayout.CENTER);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(new TitlePanel("Before"), BorderLayout.NORTH);
		topPanel.add(diagramPane, BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(new TitlePanel("After"), BorderLayout.NORTH);
		bottomPanel.add(resultDiagramPane, BorderLayout.CENTER);

		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				topPanel, bottomPanel);
		splitter.setOneTouchExpandable(true);
		frame.add(splitter, BorderLayout.CENTER);
		frame.setVisible(true);
	}
	
	public void run() {
		run(null);
	}

	public void run(String circuitID) {
		try {
			setupView(circuitID);
			// With a null ID only the window is built, and a circuit is loaded later through the
			// text field.
			if (circuitID != null) setCircuit(circuitID);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
