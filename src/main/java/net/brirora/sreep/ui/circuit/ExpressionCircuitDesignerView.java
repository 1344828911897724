/*
 * Lets the user edit a circuit as one feed-forward expression per line or as its ID text, and
 * keeps both, the stage spinner and a diagram preview in step. Enter in an expression field or a
 * stage change runs convertToCircuitId, which builds a GFFSRCircuitConfiguration from the fields
 * and writes its ID back. Enter in the ID field or setCircuit runs convertFromCircuitId, which
 * parses the ID and refills the fields. The updating flag keeps either direction from re-entering
 * the other.
 */
package net.brirora.sreep.ui.circuit;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirora.sreep.g.GFFSRCircuitConfiguration;
import net.brirora.sreep.ui.GFFSRCircuitInspectorUI;
import net.brirora.sreep.ui.SRESynthesisUI;
import net.brirora.sreep.ui.TitlePanel;
import net.brirora.sreep.ui.base.BasicCircuitDiagramPanel;

public class ExpressionCircuitDesignerView extends JPanel {
	private static final long serialVersionUID = 1L;

	public ExpressionCircuitDesignerView() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		setupContents();
	}

	/**
	 * Takes the same path as Enter in the ID field; a bad ID only shows an error dialog.
	 */
	public void setCircuit(String circuitID) {
		circuitIdField.setText(circuitID);
		convertFromCircuitId();
	}

	SpinnerNumberModel stageModel;
	JTextField circuitIdField;
	CircuitExpressionEditor circuitExpressionEditor;
	BasicCircuitDiagramPanel circuitDiagramPane;
	JButton synthesisSREButton;

	private void setupContents() {
		// setup
		{
			JPanel designPane = new JPanel(new BorderLayout());

			// option pane
			{
				JPanel stagePane = new JPanel(new GridLayout(1, 4));
				JSpinner stageField = new JSpinner(stageModel = new SpinnerNumberModel());
				// Set before the minimum and the listener, so nothing converts here, and the
				// editor stays empty until setCircuit or a spinner change.
				stageModel.setValue(999);
				stageModel.setMinimum(1);
				stageModel.addChangeListener(toIdUpdater);
				stagePane.add(new JLabel("Stage:", SwingConstants.RIGHT));
				stagePane.add(stageField);
				stagePane.add(new JLabel());
				stagePane.add(new JLabel());
				designPane.add(stagePane, BorderLayout.NORTH);
			}

			circuitExpressionEditor = new CircuitExpressionEditor();
			JScrollPane circuitPatchTableScroller = new JScrollPane(circuitExpressionEditor);
			designPane.add(circuitPatchTableScroller, BorderLayout.CENTER);

			circuitIdField = new JTextField();
			circuitIdField.addActionListener(fromIdUpdater);
			JButton circuitInspectorButton = new JButton("Open Inspector");
			circuitInspectorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new GFFSRCircuitInspectorUI().run(circuitIdField.getText());
				}
			});
			synthesisSREButton = new JButton("Synthesize SR-equivalent");
			synthesisSREButton.setEnabled(false);
			synthesisSREButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						new SRESynthesisUI().run(circuitIdField.getText());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			JPanel circuitIdButtonPanel = new JPanel();
			circuitIdButtonPanel.setLayout(new BoxLayout(circuitIdButtonPanel, BoxLayout.LINE_AXIS));
			circuitIdButtonPanel.add(circuitInspectorButton);
			circuitIdButtonPanel.add(synthesisSREButton);

			JPanel circuitIdPanel = new JPanel(new BorderLayout());
			circuitIdPanel.add(circuitIdField, BorderLayout.CENTER);
			circuitIdPanel.add(circuitIdButtonPanel, BorderLayout.EAST);

			circuitDiagramPane = new BasicCircuitDiagramPanel(true);

			JPanel topPane = TitlePanel.wrapWithTopTitle("Circuit Design", designPane);

			JPanel bottomPane = new JPanel(new BorderLayout());
			bottomPane.add(TitlePanel.wrapWithTopTitle("SR-ID", circuitIdPanel), BorderLayout.SOUTH);
			bottomPane.add(TitlePanel.wrapWithTopTitle("Preview", circuitDiagramPane), BorderLayout.CENTER);

			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPane, bottomPane);
			splitPane.setDividerLocation(200);
			add(splitPane, BorderLayout.CENTER);
		}

	}

	class CircuitExpressionEditor extends JPanel {
		private static final long serialVersionUID = 1L;

		int stage;

		public int getStage() {
			return stage;
		}

		/**
		 * Cached by line index only, so typed expressions survive a stage change.
		 */
		Hashtable<Integer, JTextField> cells = new Hashtable<Integer, JTextField>();

		JLabel getLineLabel(int stage, int line) {
			String label;
			if (line == 0) {
				label = "FF" + (line + 1) + " = IN \u2295 ";
			} else if (line == stage) {
				label = "OUT = FF" + line + " \u2295 ";
			} else {
				label = "FF" + (line + 1) + " = FF" + line + " \u2295 ";
			}

			JLabel view = new JLabel(label, SwingConstants.RIGHT);

			return view;
		}

		JTextField getExpressionField(int stage, int line) {
			Integer key = line;
			JTextField cell = cells.get(key);

			if (cell == null) {
				cell = new JTextField();
				// Enter in a field rebuilds the circuit; setText in applyCircuit fires no action
				// event, so loading does not loop back.
				cell.addActionListener(toIdUpdater);
				cells.put(key, cell);
			}
			return cell;
		}

		public void applyCircuit(GFFSRCircuitConfiguration c) {
			stage = c.getSize();
			removeAll();
			setLayout(new GridLayout(0, 2));
			for (int line = 0; line < stage + 1; line++) {
				add(getLineLabel(stage, line));
				JTextField field = getExpressionField(stage, line);
				field.setText(c.getFeedForwardingExpression(line));
				add(field);
			}
			revalidate();
		}

		/**
		 * Collects newStage+1 strings in line order, creating empty fields for lines not cached
		 * yet, and passes them to the GFFSRCircuitConfiguration constructor.
		 */
		public GFFSRCircuitConfiguration createCircuit(int newStage) {
			String[] expressions = new String[newStage + 1];
			for (int line = 0; line < newStage + 1; line++) {
				JTextField field = getExpressionField(newStage, line);
				expressions[line] = field.getText();
			}
			return new GFFSRCircuitConfiguration(expressions);
		}
	}

	private ToCircuitIdUpdater toIdUpdater = new ToCircuitIdUpdater();
	private FromCircuitIdUpdater fromIdUpdater = new FromCircuitIdUpdater();

	class ToCircuitIdUpdater implements ActionListener, ChangeListener {
		public void actionPerformed(ActionEvent e) {
			convertToCircuitId();
		}

		public void stateChanged(ChangeEvent e) {
			convertToCircuitId();
		}
	}

	/**
	 * Apply Circuit id to Table
	 */
	class FromCircuitIdUpdater implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			convertFromCircuitId();
		}
	}

	/**
	 * Guards both conversions; the spinner change fired by setValue in convertFromCircuitId hits
	 * this and returns.
	 */
	boolean updating;

	void convertToCircuitId() {
		if (updating) {
			return;
		}
		updating = true;
		int stage = stageModel.getNumber().intValue();
		GFFSRCircuitConfiguration c = circuitExpressionEditor.createCircuit(stage);

		if (stage != circuitExpressionEditor.getStage()) {
			circuitExpressionEditor.applyCircuit(c);
		}
		// The ID text is written before the preview updates, so it changes even if the preview
		// then fails.
		circuitIdField.setText(c.toString());
		try {
			circuitDiagramPane.setCircuitConfiguration(c);
		} catch (Throwable ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Invalid Circuit ID. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
		updating = false;
	}

	void convertFromCircuitId() {
		if (updating) {
			return;
		}
		updating = true;
		String circuitID = circuitIdField.getText();
		try {
			GFFSRCircuitConfiguration c = new GFFSRCircuitConfiguration(circuitID);
			// This fires the spinner listener, which returns at once since updating is set.
			stageModel.setValue(c.getSize());
			circuitExpressionEditor.applyCircuit(c);
			circuitDiagramPane.setCircuitConfiguration(c);
		} catch (Throwable ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Invalid Circuit ID. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
		updating = false;
	}
}
