/*
 * Shows one GF-FSR circuit as a diagram, with a tabbed set of detail views below it. Every table
 * is a two-column Name/Value grid made by createTable. The tabs also hold a state diagram and a
 * Calc panel of state justification and observation fields. setCircuitConfiguration passes the
 * circuit to the diagram panel, then resets the tables and writes the SR-ID row. Clearing a null
 * circuit empties the info table and the state diagram.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.g.GFFSRCircuitConfiguration;
import net.brirora.sreep.ui.base.BasicCircuitDiagramPanel;
import net.brirora.sreep.ui.base.ESRStateDiagramView;

public class GFFSRCircuitInspectorView extends JPanel {

	private static final long serialVersionUID = 1L;

	JTable infoTable;
	JTable variablesTable;
	JTable stateJustificationTable;
	JTable stateObservationTable;
	JTable secureStateTable;
	ESRStateDiagramView stateDiagramView;

	JPanel calcPanel;

	GFFSRCircuitConfiguration circuit;

	private BasicCircuitDiagramPanel circuitDiagramPane;

	/**
	 * The no-argument form passes true to the diagram panel.
	 */
	public GFFSRCircuitInspectorView() {
		this(true);
	}

	public GFFSRCircuitInspectorView(boolean hideSynthesisButton) {
		super(new BorderLayout());

		JTabbedPane infoTabPane = new JTabbedPane(JTabbedPane.BOTTOM);
		infoTabPane.setBorder(BorderFactory.createEmptyBorder());

		infoTable = createTable("Info", infoTabPane);

		variablesTable = createVariablesTable("Variables", infoTabPane);

		stateJustificationTable = createTable("State Justification",
				infoTabPane);

		stateObservationTable = createTable("State Observation", infoTabPane);

		secureStateTable = createTable("Secure State", infoTabPane);

		stateDiagramView = new ESRStateDiagramView();
		infoTabPane.addTab("State Diagram", stateDiagramView);

		calcPanel = new JPanel();
		calcPanel.setLayout(new BoxLayout(calcPanel, BoxLayout.PAGE_AXIS));

		// GridLayout with 0 rows and 4 columns adds rows as needed; here the four components form
		// one row.
		JPanel sjPanel = new JPanel(new GridLayout(0, 4));
		sjPanel.add(new JLabel(" Parameter: final state=",
				SwingConstants.RIGHT));
		sjPanel.add(new JTextField("1111111111111111"));
		sjPanel.add(new JLabel("Result: scan-in sequence=", SwingConstants.RIGHT));
		JTextField sjResult;
		// Result fields are read-only and get a grey background so they differ from the editable
		// parameter fields.
		sjPanel.add(sjResult = new JTextField("0001001001111111", 17));
		sjResult.setEditable(false);
		sjResult.setBackground(new Color(214, 217, 223));

		calcPanel.add(TitlePanel.wrapWithTopTitle("State Justification",
				sjPanel));

		JPanel soPanel = new JPanel(new GridLayout(0, 4));
		soPanel.add(new JLabel(" Parameter 1: scan-in sequence=",
				SwingConstants.RIGHT));
		soPanel.add(new JTextField("0001001001111111"));
		// Two blank labels fill the rest of the first row, so Parameter 2 and the result start the
		// second row.
		soPanel.add(new JLabel());
		soPanel.add(new JLabel());
		soPanel.add(new JLabel(" Parameter 2: scan-out sequence=",
				SwingConstants.RIGHT));
		soPanel.add(new JTextField("0111111000000000"));
		soPanel.add(new JLabel("Result: initial state=", SwingConstants.RIGHT));
		JTextField soResult;
		soPanel.add(soResult = new JTextField("0000000000000000", 17));
		soResult.setEditable(false);
		soResult.setBackground(new Color(214, 217, 223));

		calcPanel.add(TitlePanel.wrapWithTopTitle("State Observation", soPanel));

		infoTabPane.addTab("Calc", calcPanel);

		infoTabPane.setPreferredSize(new Dimension(200, 150));

		circuitDiagramPane = new BasicCircuitDiagramPanel(hideSynthesisButton);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setTopComponent(circuitDiagramPane);
		splitPane.setBottomComponent(infoTabPane);
		splitPane.setOneTouchExpandable(true);

		add(splitPane, BorderLayout.CENTER);
		// Puts the divider 200 pixels down, giving the diagram the top part.
		splitPane.setDividerLocation(200);

	}

	/**
	 * Both columns are added to the model, then to an explicit column model bound to model indexes
	 * 0 and 1 with widths 150 and 310. Replacing the column model drops the headers the table made
	 * itself, so the header values are set again.
	 */
	JTable createTable(String tabLabel, JTabbedPane tabbedPane) {
		JTable t = new JTable();

		DefaultTableModel stateTableModel = new DefaultTableModel();
		stateTableModel.addColumn("Name");
		stateTableModel.addColumn("Value");
		t.setModel(stateTableModel);
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.addColumn(new TableColumn(0, 150));
		columnModel.addColumn(new TableColumn(1, 310));
		columnModel.getColumn(0).setHeaderValue("Name");
		columnModel.getColumn(1).setHeaderValue("Value");
		t.setColumnModel(columnModel);

		JScrollPane scroller = new JScrollPane(t);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		tabbedPane.addTab(tabLabel, scroller);

		return t;
	}

	JTable createVariablesTable(String tabLabel, JTabbedPane tabbedPane) {
		JTable t = createTable(tabLabel, tabbedPane);
		// With auto-resize off, the 150 and 310 widths stay fixed and the table scrolls sideways
		// instead of squeezing columns.
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		return t;
	}

	public void setCircuitConfiguration(GFFSRCircuitConfiguration c)
			throws Exception {
		circuit = c;
		circuitDiagramPane.setCircuitConfiguration(c);

		if (c == null) {
			((DefaultTableModel) infoTable.getModel()).setRowCount(0);
			stateDiagramView.setCircuitConfiguration(null);
		} else {
			DefaultTableModel tableModel = (DefaultTableModel) infoTable
					.getModel();
			// Removing row 0 until none remain empties the model one row at a time.
			while (tableModel.getRowCount() > 0) {
				tableModel.removeRow(0);
			}

			DefaultTableModel stateJustificationTableModel = (DefaultTableModel) stateJustificationTable
					.getModel();
			while (stateJustificationTableModel.getRowCount() > 0) {
				stateJustificationTableModel.removeRow(0);
			}

			DefaultTableModel stateObservationTableModel = (DefaultTableModel) stateObservationTable
					.getModel();
			while (stateObservationTableModel.getRowCount() > 0) {
				stateObservationTableModel.removeRow(0);
			}

			DefaultTableModel secureStateTableModel = (DefaultTableModel) secureStateTable
					.getModel();
			while (secureStateTableModel.getRowCount() > 0) {
				secureStateTableModel.removeRow(0);
			}

			AnalyzerManager.getSharedInstance(c.getSize());

			tableModel.addRow(new String[] { "SR-ID", c.toString() });
			c.getSize();
		}
	}

}
