/*
 * Builds a window where the user sets a shift-register stage count and picks one of two sets of
 * scan chain types, then hands them to a compile statistics run. setupView creates the frame and
 * calls setupSourceView, which creates the text fields and radio buttons. setupView then fills the
 * fields, so that call has to come first. On Run, the field texts and the Full choice are read on
 * the event thread and passed to SREEP2Test.goFull or SREEP2Test.go on a fresh thread. The shared
 * estimateUpdater listener is attached to the stage field and both radio buttons.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

import net.brirora.sreep.test.SREEP2Test;

/**
 * Window for configuring a compile statistics task for scan chains.
 */
public class ScanChainCompileStatUI {

	/**
	 * Assigned in setupView; stays null until run has been called.
	 */
	JFrame frame;
	private ButtonGroup inputSelection;
	private JRadioButton inputAllButton, inputFullButton;
	private JTextField stageField, nonDummyCountField;
	
	/**
	 * Opens the window with stage 4 and a non-dummy count of 3. Any exception during setup is
	 * printed and shown in an error dialog instead of being thrown to the caller.
	 */
	public void run(){
		try{
			setupView(4, 3);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Defines source circuit
	 */
	private JPanel setupSourceView(){
		// Assigns stageField, nonDummyCountField and both radio buttons, so it must run before
		// anything reads those fields.
		JPanel inputPane = new JPanel();
		inputPane.setLayout(new BorderLayout());
		inputPane.setBorder(new TitledBorder(new EtchedBorder(), "SOURCE"));
		/* circuit configuration */
		JPanel sizePane = new JPanel();
		sizePane.add(new JLabel("Stage of SR (= # of FFs):"));
		sizePane.add(stageField = new JTextField("2", 5));
		// Pressing Enter in the field and leaving it (focusLost) both notify estimateUpdater.
		stageField.addActionListener(this.estimateUpdater);
		stageField.addFocusListener(this.estimateUpdater);
		sizePane.add(new JLabel("# of non-dummy FFs:"));
		sizePane.add(this.nonDummyCountField = new JTextField(""));
		// Read-only for the user; its value is set only by setupView.
		this.nonDummyCountField.setEditable(false);
		inputPane.add(sizePane, BorderLayout.NORTH);
		/* type of ScanChain */
		this.inputSelection = new ButtonGroup();
		JPanel inputSelectionPane = new JPanel();
		inputSelectionPane.setLayout(new GridLayout(0, 1));
		this.inputAllButton = new JRadioButton("All : SR, I2SR, LF2SR, I2LF2SR, LFSR, I2LFSR");
		this.inputAllButton.addActionListener(this.estimateUpdater);
		this.inputSelection.add(inputAllButton);
		inputSelectionPane.add(inputAllButton);
		this.inputFullButton = new JRadioButton("Full : SR, I2SR, LF2SR, I2LF2SR, LFSR, I2LFSR, LF2LFSR, I2LF2LFSR");
		this.inputFullButton.addActionListener(this.estimateUpdater);
		this.inputSelection.add(inputFullButton);
		inputSelectionPane.add(inputFullButton);
		inputPane.add(inputSelectionPane);
		return inputPane;
	}
	
	/**
	 * Create the frame and its components, and make it visible.
	 */
	private void setupView(int stage, int usedFFCount) {
		frame = new JFrame("Compile Statistics Task");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The page-axis BoxLayout stacks children in the order they are added: source panel first,
		// run button panel below it.
		frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.PAGE_AXIS));
		frame.setSize(700, 600);

		/* run button */
		JPanel bottomPane = new JPanel();
		JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The values are copied into finals on the event thread, so the worker uses the
				// text as it was at the moment of the click.
				final String stage = stageField.getText();
				final String usedFF = nonDummyCountField.getText();
				final boolean full = inputFullButton.isSelected();
				// Each click starts its own thread, so a long run does not block the window.
				new Thread(new Runnable() {
					public void run() {
						try {
							if (full) {
								SREEP2Test.goFull(stage, usedFF);
							} else {
								SREEP2Test.go(stage, usedFF);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
						}
					}
				}).start();
			}
		});
		bottomPane.add(runButton);

		// Must come before the setText calls below, because it is what creates stageField and
		// nonDummyCountField.
		frame.add(setupSourceView());

		frame.add(bottomPane);

		// Replaces the initial "2" with the stage argument.
		stageField.setText(Integer.toString(stage));
		nonDummyCountField.setText(Integer.toString(usedFFCount));

		//Display the window.
		frame.pack();
		// pack has already sized the frame from its components' preferred sizes, replacing the
		// 700x600 set earlier. A null argument centers the frame on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Field initializers run before any method, so this is non-null by the time setupSourceView
	 * registers it.
	 */
	EstimateUpdater estimateUpdater = new EstimateUpdater();

	/**
	 * Updates the estimation shown in the panel.
	 */
	class EstimateUpdater implements ActionListener, PropertyChangeListener, FocusListener {
		/** action events (JRadioButton or JComboBox or JButton ) */
		public void actionPerformed(ActionEvent e){
			updateEstimate();
		}
		/** events (e.g. JTextField) */
		public void propertyChange(PropertyChangeEvent evt){
			updateEstimateLater();}
		public void changedUpdate(DocumentEvent e){updateEstimateLater();}
		public void insertUpdate(DocumentEvent e){updateEstimateLater();}
		public void removeUpdate(DocumentEvent e){updateEstimateLater();}
		/** focus Events */
		public void focusGained(FocusEvent e){};
		/**
		 * Only losing focus is handled, so an estimate is requested once the user has left the
		 * field; gaining focus is ignored.
		 */
		public void focusLost(FocusEvent e){updateEstimateLater();}
		/** private method */
		private void updateEstimateLater(){
			new Thread(new Runnable(){public void run(){updateEstimate();}}).start();
		}
		private void updateEstimate(){
		}
	}
}
