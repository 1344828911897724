/*
 * Lets the user edit a circuit either as a grid of checkboxes or as its ID text, and keeps both,
 * the stage spinner, a diagram preview and the synthesis button in step. Checkbox clicks and
 * spinner changes run convertToCircuitId, which reads a CircuitConfiguration out of
 * CircuitPatchTable and writes its ID back. Enter in the ID field or setCircuit runs
 * convertFromCircuitId, which parses the ID and redraws the grid. The shared updating flag keeps
 * each direction from re-entering the other while it pushes values into the widgets.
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
import javax.swing.JCheckBox;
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

import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.ui.CircuitInspectorUI;
import net.brirora.sreep.ui.SRESynthesisUI;
import net.brirora.sreep.ui.TitlePanel;
import net.brirora.sreep.ui.base.BasicCircuitDiagramPanel;

public class CircuitDesignerView extends JPanel {
	private static final long serialVersionUID = 1L;

	public CircuitDesignerView() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		setupContents();
	}

	/**
	 * Takes the same path as pressing Enter in the ID field, so an unparsable ID only raises an
	 * error dialog and leaves the grid, spinner and preview as they were.
	 */
	public void setCircuit(String circuitID) {
		circuitIdField.setText(circuitID);
		convertFromCircuitId();
	}

	SpinnerNumberModel stageModel;
	JTextField circuitIdField;
	CircuitPatchTable circuitPatchTable;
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
				// The value is set before the minimum and before the listener is added, so no
				// conversion runs here; the grid has no cells and stage 0 until setCircuit or a
				// spinner change fills it.
				stageModel.setValue(999);
				stageModel.setMinimum(1);
				stageModel.addChangeListener(toIdUpdater);
				stagePane.add(new JLabel("Stage:", SwingConstants.RIGHT));
				stagePane.add(stageField);
				stagePane.add(new JLabel());
				stagePane.add(new JLabel());
				designPane.add(stagePane, BorderLayout.NORTH);
			}

			circuitPatchTable = new CircuitPatchTable();
			JScrollPane circuitPatchTableScroller = new JScrollPane(circuitPatchTable);
			designPane.add(circuitPatchTableScroller, BorderLayout.CENTER);

			circuitIdField = new JTextField();
			circuitIdField.addActionListener(fromIdUpdater);
			JButton circuitInspectorButton = new JButton("Open Inspector");
			circuitInspectorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new CircuitInspectorUI().run(circuitIdField.getText());
				}
			});
			synthesisSREButton = new JButton("Synthesize SR-equivalent");
			// Stays disabled until a conversion finds the current circuit is not SR-equivalent.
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

	class CircuitPatchTable extends JPanel {
		private static final long serialVersionUID = 1L;

		int stage;

		public int getStage() {
			return stage;
		}

		/**
		 * The cache key is "line,row" without the stage, so selections survive a stage change and
		 * only cells beyond the old size are created new.
		 */
		Hashtable<String, JCheckBox> cells = new Hashtable<String, JCheckBox>();

		JLabel getLineLabel(int stage, int line) {
			String label;
			if (line == stage) {
				label = "OUT = ";
			} else {
				label = "FF" + (line + 1) + " = ";
			}

			JLabel view = new JLabel(label, SwingConstants.RIGHT);

			return view;
		}

		/**
		 * The column picks the source: 1 is the constant, 2 is IN, and row k >= 3 is FF(k-2), e.g.
		 * row 5 is FF3.
		 */
		JCheckBox getCellComponent(int stage, int line, int row) {
			String key = line + "," + row;
			JCheckBox cell = cells.get(key);

			if (cell == null) {
				String cellLabel;
				if (row == 1) {
					cellLabel = "1";
				} else if (row == 2) {
					cellLabel = "IN";
				} else {
					cellLabel = "FF" + (row - 2);
				}
				if (row == line + 2) {
					cell = new JCheckBox(cellLabel);
					cell.setEnabled(false);
					cell.setSelected(true);
				} else {
					if (row > line + 2) {
						cell = new JCheckBox(" \u2295 " + cellLabel);
					} else {
						cell = new JCheckBox(cellLabel + " \u2295 ");
					}
					// Only editable cells report clicks, and setSelected in applyCircuit fires no
					// action event, so loading a circuit does not trigger convertToCircuitId.
					cell.addActionListener(toIdUpdater);
				}
				cells.put(key, cell);
			}
			return cell;
		}

		public void applyCircuit(CircuitConfiguration c) {
			stage = c.getSize();
			removeAll();
			setLayout(new GridLayout(0, stage + 3));
			for (int line = 0; line < stage + 1; line++) {
				add(getLineLabel(stage, line));
				for (int row = 1; row < stage + 3; row++) {
					JCheckBox cell = getCellComponent(stage, line, row);
					int from;
					// Maps the column to the configuration's source index: row 1 gives -2 and row
					// r >= 2 gives r-2 (IN is 0, FF1 is 1). The target is line+1, so with stage 3
					// OUT is index 4.
					if (row == 1) {
						from = -2;
					} else {
						from = row + 1 - 3;
					}

					add(cell);
					cell.setSelected(c.get(from, line + 1));
				}
			}
			revalidate();
		}

		/**
		 * Reads newStage+1 lines of cells and creates any that are not cached yet, so it works for
		 * a stage the grid is not laid out for.
		 */
		public CircuitConfiguration createCircuit(int newStage) {
			StandardCircuitConfiguration c = StandardCircuitConfiguration.createMutable(newStage);

			for (int line = 0; line < newStage + 1; line++) {
				for (int row = 1; row < newStage + 3; row++) {
					JCheckBox cell = getCellComponent(newStage, line, row);
					int from;
					if (row == 1) {
						from = -2;
					} else {
						from = row + 1 - 3;
					}
					// Only selected cells are written; cleared cells keep whatever createMutable
					// left.
					if (cell.isSelected()) {
						c.set(from, line + 1, true);
					}
				}
			}
			return c;
		}
	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist when
	 * setupContents registers them.
	 */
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
	 * Set while either conversion pushes values into the widgets, so callbacks they trigger, such
	 * as the spinner change in convertFromCircuitId, return at once.
	 */
	boolean updating;

	void convertToCircuitId() {
		if (updating) {
			return;
		}
		updating = true;
		int stage = stageModel.getNumber().intValue();
		CircuitConfiguration c = circuitPatchTable.createCircuit(stage);

		SymbolicSREEvaluator evaluator = null;
		// A null result means SR-equivalence is not known yet, so the evaluator runs on c before
		// the result is read below.
		if (c.isSREquivalent() == null) {
			evaluator = new SymbolicSREEvaluator();
			evaluator.evaluateSREquivalence(c);
		}

		// Re-lays the grid only when the spinner differs from the drawn stage; otherwise the cells
		// already show c.
		if (stage != circuitPatchTable.getStage()) {
			circuitPatchTable.applyCircuit(c);
		}
		circuitIdField.setText(c.toString());
		// This unboxes the result, so the evaluation above must have left it set.
		synthesisSREButton.setEnabled(!c.isSREquivalent());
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
			CircuitConfiguration c = StandardCircuitConfiguration.createImmutable(circuitID);
			SymbolicSREEvaluator evaluator = null;
			if (c.isSREquivalent() == null) {
				evaluator = new SymbolicSREEvaluator();
				evaluator.evaluateSREquivalence(c);
			}

			synthesisSREButton.setEnabled(!c.isSREquivalent());
			// This fires the spinner listener, which returns early because updating is set.
			stageModel.setValue(c.getSize());
			circuitPatchTable.applyCircuit(c);
			circuitDiagramPane.setCircuitConfiguration(c);
		} catch (Throwable ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Invalid Circuit ID. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
		updating = false;
	}
}
