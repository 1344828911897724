/*
 * Opens an 800 by 500 window with an expression circuit designer view filling its center; run
 * calls setupView and turns any exception it throws into a printed stack trace and an error
 * dialog.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.brirora.sreep.ui.base.Frame;
import net.brirora.sreep.ui.circuit.ExpressionCircuitDesignerView;

public class GFFSRCircuitDesignerUI {

	JFrame frame;

	ExpressionCircuitDesignerView designerView;

	void setupView() throws Exception {
		frame = new Frame("Circuit Designer");
		frame.setLayout(new BorderLayout());
		frame.setSize(800, 500);

		designerView = new ExpressionCircuitDesignerView();
		frame.add(designerView, BorderLayout.CENTER);

		// Shown only after the view is added, so the first layout already includes it.
		frame.setVisible(true);
	}

	public void run() {

		try {
			setupView();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}

	}
}
