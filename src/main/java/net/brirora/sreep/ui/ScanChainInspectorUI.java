/*
 * Shows a circuit given by an ID string, lists the scan chains derived from it and, for the
 * selected chain, fills a circuit diagram, a state diagram, an info table and a state table.
 * setupView must run first, because it creates every component that setCircuit and
 * setScanChainConfiguration write to. Choosing a list entry calls setScanChainConfiguration. That
 * method fills the info table, which rebuilds stateValueToSCInitialStateValue, and the state
 * table, which reads that map. Both tables and the state diagram marks therefore depend on that
 * call order.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.debruijn.ExtendedDeBruijnGraphModel;
import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.scanchain.ScanChainSimulationResultSet;
import net.brirora.sreep.scanchain.ScanChainSimulator;
import net.brirora.sreep.scanchain.SimpleScanChainSimulationResultSet;
import net.brirora.sreep.scanchain.analysis.ScanChainAnalyzerManager;
import net.brirora.sreep.ui.base.BasicCircuitDiagramPanel;
import net.brirora.sreep.ui.base.ESRStateDiagramView;
import net.brirora.sreep.ui.base.Frame;
import net.brirora.sreep.ui.base.ScanChainStateDiagramView;

public class ScanChainInspectorUI {
	/**
	 * Builds an immutable configuration from the ID. A null isSREquivalent result means
	 * equivalence is not yet known, so the evaluator is run on the configuration before the views
	 * use it. Finally the list is refilled with this circuit's scan chains.
	 */
	void setCircuit(String circuitID){
		try{
			CircuitConfiguration c = StandardCircuitConfiguration.createImmutable(circuitID);
			SymbolicSREEvaluator evaluator = null;
			if(c.isSREquivalent() == null){
				evaluator = new SymbolicSREEvaluator();
				evaluator.evaluateSREquivalence(c);
			}
			this.diagramView.setCircuitConfiguration(c);
			this.frame.setTitle("Scan Chain Inspector : " + c);
			this.scanChainList.setModel(getScanChainListModel(c));
		}catch(Throwable ex){
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Invalid Circuit ID. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Collects the chains returned for second argument 0, then those for 1, keeping first-seen
	 * order. contains compares with equals, so a chain produced by both calls appears once. Each
	 * contains scans the whole model, so building the list grows quadratically with its length.
	 */
	ListModel getScanChainListModel(CircuitConfiguration c){
		DefaultListModel model = new DefaultListModel();
		for(ScanChainConfiguration s : ScanChainSimulator.createDummyInsertedScanChains(c, 0)){
			if(!model.contains(s)){
				model.addElement(s);
			}
		}
		for(ScanChainConfiguration s : ScanChainSimulator.createDummyInsertedScanChains(c, 1)){
			if(!model.contains(s)){
				model.addElement(s);
			}
		}
		return model;
	}

	/**
	 * The state diagram gets the chain before the info table is built, because that method marks
	 * nodes on this diagram. The info table must precede the state table, because it refills the
	 * map the state table reads.
	 */
	protected void setScanChainConfiguration(ScanChainConfiguration scanChain) throws Exception {
		this.scanChainDiagramView.setCircuitConfiguration(scanChain);
		this.stateDiagramView.setScanChainConfiguration(scanChain);
		updateScanChainInfoTable(scanChain);
		updateScanChainStateTable(scanChain);
	}

	/**
	 * Scan Chain Analysis : {@code this.scanChainInfoTable} 
	 */
	private void updateScanChainInfoTable(ScanChainConfiguration scanChain){
		/* clear */
		this.stateValueToSCInitialStateValue.clear();
		DefaultTableModel infoData = (DefaultTableModel)this.scanChainInfoTable.getModel();
		// Removing row 0 until none remain empties the model.
		while(infoData.getRowCount() > 0){
			infoData.removeRow(0);
		}
		CircuitConfiguration c = scanChain.getCircuitConfiguration();
		ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager.getSharedInstance(c.getSize());
		ScanChainSimulator sim = new ScanChainSimulator(c);
		SimpleScanChainSimulationResultSet resultSet = new SimpleScanChainSimulationResultSet();
		resultSet.add(scanChain);
		// For a circuit that is not SR-equivalent, the info table is left empty.
		if(!c.isSREquivalent()){
			return;
		}
		infoData.addRow(new Object[]{"Differential Group Name", analyzerManager.calcDifferentialGroup(scanChain)});
		// Outputs "a" and "b" become "(a)(b)"; no outputs give an empty string.
		StringBuffer diffString = new StringBuffer();
		for(String output : analyzerManager.calcDifferentialOutputs(scanChain)){
			diffString.append("(");
			diffString.append(output);
			diffString.append(")");
		}
		infoData.addRow(new Object[]{"Differential Output", diffString.toString()});
		ScanChainSimulationResultSet.DifferentialOutputGroup groupInfo = resultSet.getDifferentialOutputGroup(scanChain);
		sim.estimateDummies(resultSet, scanChain);
		// The group object is taken first, but its estimated dummies are read only after
		// estimateDummies has run on the same result set.
		infoData.addRow(new Object[]{"Estimated Dummies", groupInfo.getEstimatedDummies()});

		String initialStateValuesGroupName = sim.calcInitialStateValuesGroupName(scanChain);
		String initialStateNumbersGroupName = sim.calcInitialStateNumbersGroupName(scanChain);
		infoData.addRow(new String[]{"IVtoFF(IVtoIO)", initialStateValuesGroupName + "(" + initialStateNumbersGroupName + ")"});
		int size = scanChain.getCircuitConfiguration().getSize();
		int scanChainIOCount = scanChain.getScanChainIOCount();
		long[] initialStateValues = sim.calcInitialStateValues(scanChain);
		// Example: 3 scan chain IOs give lastState 7, so the loop adds 8 rows.
		// calcInitialStateValues must return at least that many entries.
		long lastState = (long)Math.pow(2, scanChainIOCount) - 1;
		for(int state = 0; state <= lastState; state++){
			// The key is the flip-flop state reached and the value is the IV index. If two IVs
			// reach the same state, the later IV overwrites the earlier one.
			this.stateValueToSCInitialStateValue.put((int)initialStateValues[state], state);
			// Each flip-flop state reached from an IV gets its shape attribute changed; the
			// updateImage call after the loop redraws the diagram with these marks.
			stateDiagramView.getStateNodeByStateValue(initialStateValues[state]).setAttribute("shape", 4);
			infoData.addRow(new String[]{"IV " + ESRStateDiagramView.toBitLRString(state, scanChainIOCount), "FF " + ESRStateDiagramView.toBitLRString(initialStateValues[state], size)});			
		}
		stateDiagramView.updateImage(); // draw the marks

		// Coincidence entries are appended after the IV rows, one row each.
		for(String entry : analyzerManager.calcEstimatedStateCoincidence(scanChain)){
			infoData.addRow(new String[] {"Coincidence", entry});
		}

	}
	/** State Value (Flip-Flop) to Scan Chain State-Value (Initial Value) */
	Map<Integer, Integer> stateValueToSCInitialStateValue = new HashMap<Integer, Integer>();
	JFrame frame;
	CircuitInspectorView diagramView;
	JList scanChainList;
	BasicCircuitDiagramPanel scanChainDiagramView;
	private ScanChainStateDiagramView stateDiagramView;
	private JTable scanChainInfoTable, scanChainStateTable;

	/**
	 * State Table : {@code this.scanChainStateTable}
	 */
	private void updateScanChainStateTable(ScanChainConfiguration scanChain) {
		// The table has 5 + size columns: FF, IV, IO, the two dummy estimates, then one column per
		// flip-flop. For size 3 that is 8 columns.
		int size = scanChain.getCircuitConfiguration().getSize();
		int scanChainIOCount = scanChain.getScanChainIOCount();
		// The group is taken from the chain's circuit info under "differentialGroup" and is used
		// only after the SR-equivalence check.
		ScanChainSimulationResultSet.DifferentialOutputGroup differentialGroup = (ScanChainSimulationResultSet.DifferentialOutputGroup)scanChain.getCircuitInfo("differentialGroup");
		Object[] columns = new String[5 + size];
		columns[0] = "FF";
		columns[1] = "IV";
		columns[2] = "IO";
		// For circuits that are not SR-equivalent, the table gets no rows, and only the first
		// three headers have been set.
		if(!scanChain.getCircuitConfiguration().isSREquivalent()){
			((DefaultTableModel)this.scanChainStateTable.getModel()).setDataVector(new String[0][0], columns);
			return;
		}
		// Example: 4 flip-flops and 3 scan chain IOs give 1 dummy.
		int actualDummyCount = size - scanChainIOCount;
		int[] dummiesAsLF2 = differentialGroup.getEstimatedDummiesAsLF2SR();
		// Builds a header such as "D(LF2){FF1,FF3}", with the trailing comma dropped, or
		// "D(LF2){}" when empty. "(X)" is prefixed when the estimate's count differs from the
		// actual dummy count.
		StringBuffer dummiesAsLF2Info = new StringBuffer("D(LF2){");
		for(int _index : dummiesAsLF2){
			dummiesAsLF2Info.append("FF");
			dummiesAsLF2Info.append(Integer.toString(_index));
			dummiesAsLF2Info.append(",");
		}
		if(dummiesAsLF2.length > 0){
			dummiesAsLF2Info.deleteCharAt(dummiesAsLF2Info.length() - 1);
		}
		dummiesAsLF2Info.append("}");
		if(dummiesAsLF2.length != actualDummyCount){
			dummiesAsLF2Info.insert(0, "(X)");
		}
		columns[3] = dummiesAsLF2Info.toString();
		// Same header scheme as above, for the LFSR estimate.
		int[] dummiesAsLF = differentialGroup.getEstimatedDummiesAsLFSR();
		StringBuffer dummiesAsLFInfo = new StringBuffer("D(LF){");
		for(int _index : dummiesAsLF){
			dummiesAsLFInfo.append("FF");
			dummiesAsLFInfo.append(Integer.toString(_index));
			dummiesAsLFInfo.append(",");
		}
		if(dummiesAsLF.length > 0){
			dummiesAsLFInfo.deleteCharAt(dummiesAsLFInfo.length() - 1);
		}
		dummiesAsLFInfo.append("}");
		if(dummiesAsLF.length != actualDummyCount){
			dummiesAsLFInfo.insert(0, "(X)");
		}
		columns[4] = dummiesAsLFInfo.toString();
		// Example: size 3 gives headers "D{FF1}", "D{FF2}" and "D{FF3}" in columns 5 to 7.
		for(int i = 1; i <= size; i++){
			columns[4 + i] = "D{FF" + i + "}";
		}

		ExtendedDeBruijnGraphModel model = stateDiagramView.getModel();
		// One row per flip-flop state value, from 0 to 2^size - 1; 4 flip-flops give 16 rows.
		int stateCount = (int)Math.pow(2, size);
		String[][] tableData = new String[stateCount][5 + size];
		for(int stateValue = 0; stateValue < stateCount; stateValue++){
			tableData[stateValue][0] = ESRStateDiagramView.toBitLRString(stateValue, size);
			// The IV cell is filled only for states that some IV reaches; other rows leave it
			// null, and their columns never get " =".
			Integer initialStateValue = this.stateValueToSCInitialStateValue.get(stateValue);
			if(initialStateValue != null){
				tableData[stateValue][1] = ESRStateDiagramView.toBitLRString(initialStateValue, scanChainIOCount);
			}
			// The IO column shows the state number that the de Bruijn model finds for this state
			// value, written with size bits.
			tableData[stateValue][2] = ESRStateDiagramView.toBitLRString(model.searchStateNumberFromStateValue(stateValue), size);
			/** LF2SR States */
			StringBuffer estimatedStateValueLF2 = new StringBuffer(tableData[stateValue][2]);
			for(int ffIndex : dummiesAsLF2){
				// FF indexes are 1-based, so FF i blanks character i-1 of the IO string. For
				// example, "1011" with FF2 blanked gives "1 11". Removing the spaces gives "111",
				// and " =" is appended when that equals the IV string.
				estimatedStateValueLF2.replace(ffIndex - 1, ffIndex, " ");
			}
			tableData[stateValue][3] = estimatedStateValueLF2.toString();
			if(initialStateValue != null && tableData[stateValue][3].replaceAll(" ", "").equals(tableData[stateValue][1])){
				tableData[stateValue][3] += " =";
			}
			/** LFSR States */
			StringBuffer estimatedStateValueLF = new StringBuffer(tableData[stateValue][2]);
			for(int ffIndex : dummiesAsLF){
				estimatedStateValueLF.replace(ffIndex - 1, ffIndex, " ");
			}
			tableData[stateValue][4] = estimatedStateValueLF.toString();
			if(initialStateValue != null && tableData[stateValue][4].replaceAll(" ", "").equals(tableData[stateValue][1])){
				tableData[stateValue][4] += " =";
			}
			/** StateNumber-Dummy States */
			for(int i = 1; i <= size; i++){
				StringBuffer estimatedStateValue = new StringBuffer(tableData[stateValue][2]);
				estimatedStateValue.replace(i - 1, i, " ");
				tableData[stateValue][4 + i] = estimatedStateValue.toString();
				if(initialStateValue != null && tableData[stateValue][4 + i].replaceAll(" ", "").equals(tableData[stateValue][1])){
					tableData[stateValue][4 + i] += " =";
				}
			}
		}
		((DefaultTableModel)this.scanChainStateTable.getModel()).setDataVector(tableData, columns);
	}

	/**
	 * Layout: circuit ID field on top, where Enter calls setCircuit. Below it, nested splits place
	 * the circuit diagram beside the scan chain list, and beside those the chain's diagram sits
	 * above a tab pane with the info table, state table and state diagram.
	 */
	void setupView(String circuitID) throws Exception{

		/*
		 * Create and set up the window.
		 */
		this.frame = new Frame("Circuit Inspector");
		this.frame.setLayout(new BorderLayout());
		this.frame.setSize(1200, 500);

		this.diagramView = new CircuitInspectorView();

		// With a null ID the field shows a default ID, but run does not load it; the user has to
		// press Enter.
		final JTextField circuitIDField = new JTextField(circuitID == null ? "3:01-02-04-08" : circuitID);
		circuitIDField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setCircuit(circuitIDField.getText());
			}
		});
		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.add(circuitIDField, BorderLayout.CENTER);
		this.frame.add(inputPanel, BorderLayout.NORTH);
		
		JPanel diagramViewBox = new JPanel(new BorderLayout());
		diagramViewBox.add(this.diagramView, BorderLayout.CENTER);
	
		this.scanChainList = new JList();
		this.scanChainList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				try{
					Object selection = scanChainList.getSelectedValue();
					// A null selection, such as after the list model is replaced, is skipped.
					if(selection != null){
						setScanChainConfiguration((ScanChainConfiguration)selection);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JScrollPane scanChainListPane = new JScrollPane(this.scanChainList);

		this.scanChainDiagramView = new BasicCircuitDiagramPanel(true);
		this.scanChainDiagramView.setPreferredSize(new Dimension(200, 200));

		JTabbedPane scanChainInspector = new JTabbedPane(JTabbedPane.BOTTOM);
		scanChainInspector.setBorder(BorderFactory.createEmptyBorder());

		/* Scan Chain Information (Table) */
		this.scanChainInfoTable = createTable("Scan Chain Info", scanChainInspector);

		/* Scan Chain State Table */
		this.scanChainStateTable = createTable("State Table", scanChainInspector);
		// With auto-resize off, the 5 + size state table columns keep their widths, and the scroll
		// pane scrolls horizontally.
		this.scanChainStateTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		/* State Diagram */
		this.stateDiagramView = new ScanChainStateDiagramView();
		scanChainInspector.addTab("State Diagram", this.stateDiagramView);
		
		/* set preferred size */
		scanChainInspector.setPreferredSize(new Dimension(200, 150));

		JSplitPane scanChainView = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.scanChainDiagramView, scanChainInspector);
		scanChainView.setOneTouchExpandable(true);
		
		JSplitPane scanChainListView = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scanChainListPane, scanChainView);
		scanChainListView.setOneTouchExpandable(true);

		JSplitPane diagramPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, diagramViewBox, scanChainListView);
		diagramPane.setOneTouchExpandable(true);

		this.frame.add(diagramPane, BorderLayout.CENTER);
		this.frame.setVisible(true);
	}

	/**
	 * Creates a two-column Name/Value table with column widths 150 and 310, wraps it in a
	 * borderless scroll pane and adds that as a tab with the given label.
	 */
	JTable createTable(String tabLabel, JTabbedPane tabbedPane){
		JTable t = new JTable();
		DefaultTableModel tableModel = new DefaultTableModel();
		
		tableModel.addColumn("Name");
		tableModel.addColumn("Value");
		t.setModel(tableModel);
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

	public void run(){run(null);}
	/**
	 * The window is built first so that setCircuit has components to fill. A circuit is loaded
	 * only when an ID is given.
	 */
	public void run(String circuitID){
		try{
			setupView(circuitID);
			if(circuitID != null){
				setCircuit(circuitID);
			}
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}

}
