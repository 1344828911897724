/*
 * Shows a Swing window in which a circuit ID typed into a text field is turned into an immutable
 * circuit configuration and drawn in a diagram view. run builds the window through setupView,
 * which assigns the shared frame and diagramView fields, and only then loads a circuit through
 * setCircuit; pressing Enter in the field loads the typed ID.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.ui.base.Frame;

public class CircuitInspectorUI {
	JFrame frame;
	
	CircuitInspectorView diagramView;
	
	/**
	 * Any failure is caught and shown in a dialog; the view and title change only after parsing
	 * and evaluation both succeed.
	 */
	void setCircuit(String id) {
		try {
			CircuitConfiguration circuit = StandardCircuitConfiguration.createImmutable(id);
			SymbolicSREEvaluator sreEvaluator = null;
			// A null result means equivalence is not yet known, so the symbolic evaluator runs
			// before the circuit is shown.
			if(circuit.isSREquivalent() == null) {
				sreEvaluator = new SymbolicSREEvaluator();
				sreEvaluator.evaluateSREquivalence(circuit);
			}
			diagramView.setCircuitConfiguration(circuit);
			
			frame.setTitle("Circuit Inspector : " + circuit);
		}
		catch(Throwable ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Invalid Circuit ID. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	void setupView(String initialID) throws Exception {
		frame = new Frame("Circuit Inspector");		
		
		frame.setLayout(new BorderLayout());
		frame.setSize(800, 500);
		diagramView = new CircuitInspectorView();
		// A null initial ID prefills a sample ID that is not loaded until Enter is pressed.
		final JTextField circuitIDField = new JTextField(initialID == null ? "3:01-02-06-08" : initialID);
		
		circuitIDField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCircuit(circuitIDField.getText());				
			}
		});
		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.add(circuitIDField, BorderLayout.CENTER);
		frame.add(inputPanel, BorderLayout.NORTH);
		JPanel diagramPane = new JPanel(new GridLayout(0, 1));
		JPanel diagramViewBox = new JPanel(new BorderLayout());
		diagramViewBox.add(diagramView, BorderLayout.CENTER);
		diagramPane.add(diagramViewBox);
		frame.add(diagramPane, BorderLayout.CENTER);
		frame.setVisible(true);
	}
	
	public void run() {run(null);}
	
	public void run(String initialID) {
		try {
			setupView(initialID);
			if(initialID != null)
				setCircuit(initialID);
		}
		catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}	
}
