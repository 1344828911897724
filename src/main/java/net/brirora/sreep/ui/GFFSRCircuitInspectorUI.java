/*
 * Opens a window with an editable circuit ID field above an inspector view; pressing Enter in the
 * field parses the text into a GFFSRCircuitConfiguration, passes it to the view and puts it in the
 * frame title. setupView must run before setCircuit, because setCircuit uses the frame and
 * diagramView fields that setupView assigns.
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

import net.brirora.sreep.g.GFFSRCircuitConfiguration;
import net.brirora.sreep.ui.base.Frame;

public class GFFSRCircuitInspectorUI {

	JFrame frame;

	GFFSRCircuitInspectorView diagramView;

	/**
	 * Any Throwable is caught here, so if building the configuration fails, an error dialog is
	 * shown and the view and title keep the previous circuit.
	 */
	void setCircuit(String circuitID) {

		try {
			GFFSRCircuitConfiguration c = new GFFSRCircuitConfiguration(
					circuitID);
			diagramView.setCircuitConfiguration(c);
			frame.setTitle("Circuit Inspector : " + c);
		} catch (Throwable ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Invalid Circuit ID. "
					+ ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}

	void setupView(String circuitID) throws Exception {
		frame = new Frame("Circuit Inspector");
		frame.setLayout(new BorderLayout());
		frame.setSize(800, 500);

		diagramView = new GFFSRCircuitInspectorView();

		// With a null ID the field is prefilled with a sample ID, but that sample is only loaded
		// once the user presses Enter, since run loads only a non-null ID.
		final JTextField circuitIDField = new JTextField(
				(circuitID == null ? "16#,,,,,,,FF1&FF4,,1,,,,,,!FF9|FF12,"
						: circuitID));

		circuitIDField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCircuit(circuitIDField.getText());
			}
		});

		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.add(circuitIDField, BorderLayout.CENTER);

		frame.add(inputPanel, BorderLayout.NORTH);

		// A single-column grid with any number of rows holds the view's box, which stretches to
		// fill the center area.
		JPanel diagramPane = new JPanel(new GridLayout(0, 1));
		JPanel diagramViewBox = new JPanel(new BorderLayout());
		diagramViewBox.add(diagramView, BorderLayout.CENTER);
		diagramPane.add(diagramViewBox);
		frame.add(diagramPane, BorderLayout.CENTER);

		frame.setVisible(true);
	}

	public void run() {
		run(null);
	}

	/**
	 * The view is built first and only then is a given ID loaded, so setCircuit finds both fields
	 * set.
	 */
	public void run(String circuitID) {

		try {
			setupView(circuitID);
			if (circuitID != null) {
				setCircuit(circuitID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}

	}

}
