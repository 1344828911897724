/*
 * Lets the user pick a file, hands it to RequestDocumentReader for processing, and then reports
 * either the exception or "Done."
 */
package net.brirora.sreep.ui;

import java.io.File;
import java.io.FileReader;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.brirora.sreep.io.RequestDocumentReader;

public class ProcessRequestXMLFileUI {

	public void run() {
		JFileChooser chooser = new JFileChooser(".");
		switch (chooser.showOpenDialog(null)) {
		case JFileChooser.APPROVE_OPTION:
			File file = chooser.getSelectedFile();
			try {
				new RequestDocumentReader(new FileReader(file)).read();
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error. " + e.toString(),
						"", JOptionPane.ERROR_MESSAGE);
				// Skips the "Done." message after a failure. Cancelling the chooser shows nothing.
				break;
			}
			JOptionPane.showMessageDialog(null, "Done.",
					"Process Request XML File", JOptionPane.INFORMATION_MESSAGE);
			break;
		}
	}

}
