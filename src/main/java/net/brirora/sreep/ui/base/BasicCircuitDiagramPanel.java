/*
 * Combines a scan-chain diagram view with a bottom control bar: the view's scale slider, a
 * checkbox whose state is passed to the view on every redraw, a button that opens SR-equivalent
 * synthesis, and a PDF save button. It remembers which of three configuration kinds it was last
 * given, and the checkbox listener redraws that one. Only the plain circuit setter enables or
 * disables the two buttons, which start disabled.
 */
package net.brirora.sreep.ui.base;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.g.GFFSRCircuitConfiguration;
import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.ui.SRESynthesisUI;

public class BasicCircuitDiagramPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	GFFSRCircuitConfiguration gffsrCircuit;

	ScanChainConfiguration scanChainCircuit;

	CircuitConfiguration srCircuit;

	ScanChainCircuitDiagramView circuitDiagramView;

	JCheckBox outputSideInverter;

	JButton synthesisSREButton;

	JButton saveButton;

	public BasicCircuitDiagramPanel(boolean hideSynthesisButton) {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		circuitDiagramView = new ScanChainCircuitDiagramView();
		add(circuitDiagramView, BorderLayout.CENTER);
		{
			// Starts selected, so diagrams are first drawn with the flag set to true.
			outputSideInverter = new JCheckBox("□⟜□");
			outputSideInverter.setSelected(true);
			outputSideInverter.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					try {
						// The checks run in fixed order, and each setter clears the fields checked
						// before its own, so a redraw uses the configuration kind set most
						// recently; if none is set, srCircuit is passed even when null.
						if (gffsrCircuit != null) {
							circuitDiagramView.setCircuitConfiguration(gffsrCircuit,
									outputSideInverter.isSelected());
						} else if (scanChainCircuit != null) {
							circuitDiagramView.setCircuitConfiguration(scanChainCircuit,
									outputSideInverter.isSelected());
						} else {
							circuitDiagramView.setCircuitConfiguration(srCircuit,
									outputSideInverter.isSelected());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		{
			// Stays disabled until a non-null plain circuit configuration that is not
			// SR-equivalent is set.
			synthesisSREButton = new JButton("Synthesize SR-equivalent");
			synthesisSREButton.setEnabled(false);
			synthesisSREButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The synthesis UI receives the circuit's string form, not the object.
						new SRESynthesisUI().run(srCircuit.toString());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		{
			saveButton = new JButton("Save As PDF");
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The diagram view runs its own file dialog and error reporting.
					circuitDiagramView.saveGraphAsPdf();
				}
			});
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		buttonPanel.add(circuitDiagramView.getScaleSlider());
		// The glue pushes the checkbox and buttons to the right end of the bar, with the slider on
		// the left.
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(outputSideInverter);
		// When hidden, the button is still created and its enabled state is still updated; it is
		// just not shown.
		if (!hideSynthesisButton) {
			buttonPanel.add(synthesisSREButton);
		}
		buttonPanel.add(saveButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Leaves the other two fields untouched; this kind is checked first, so it still wins on
	 * redraw.
	 */
	public void setCircuitConfiguration(GFFSRCircuitConfiguration c) throws Exception {
		gffsrCircuit = c;
		circuitDiagramView.setCircuitConfiguration(c,
				outputSideInverter.isSelected());
	}

	public void setCircuitConfiguration(ScanChainConfiguration c) throws Exception {
		scanChainCircuit = c;
		gffsrCircuit = null;
		circuitDiagramView.setCircuitConfiguration(c,
				outputSideInverter.isSelected());
	}
	
	public void setCircuitConfiguration(CircuitConfiguration c) throws Exception {
		srCircuit = c;
		gffsrCircuit = null;
		scanChainCircuit = null;
		circuitDiagramView.setCircuitConfiguration(c,
				outputSideInverter.isSelected());
		// A null configuration disables both buttons, so neither action runs without a circuit.
		if (c == null) {
			synthesisSREButton.setEnabled(false);
			saveButton.setEnabled(false);
		} else {
			synthesisSREButton.setEnabled(!c.isSREquivalent());
			saveButton.setEnabled(true);
		}
	}
}
