package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.brirora.sreep.Constants;
import net.brirora.sreep.SymbolicSREStateMapper;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;
import net.brirora.sreep.ui.base.BasicCircuitDiagramPanel;
import net.brirora.sreep.ui.base.ESRStateDiagramView;

/**
 * Panel with the circuit diagram above a bottom tab pane of name/value tables and a state diagram;
 * setCircuitConfiguration rebuilds all of them for one circuit.
 */
public class CircuitInspectorView extends JPanel {
	private static final long serialVersionUID = 1L;
	JTable infoTable;
    JTable variablesTable;
    JTable stateJustificationTable;
    JTable stateObservationTable;
    JTable secureStateTable;
    ESRStateDiagramView stateDiagramView;
    CircuitConfiguration circuit;
    private BasicCircuitDiagramPanel circuitDiagramPane;

    public CircuitInspectorView() {
        this(false);
    }

    /**
     * The flag is only passed on to the circuit diagram panel.
     */
    public CircuitInspectorView(boolean hideSynthesisButton) {
        super(new BorderLayout());

        JTabbedPane infoTabPane = new JTabbedPane(JTabbedPane.BOTTOM);
        infoTabPane.setBorder(BorderFactory.createEmptyBorder());
        infoTable = createTable("Info", infoTabPane);
        variablesTable = createVariablesTable("Variables", infoTabPane);
        stateJustificationTable = createTable("State Justification", infoTabPane);
        stateObservationTable = createTable("State Observation",infoTabPane);
        secureStateTable = createTable("Secure State", infoTabPane);
        stateDiagramView = new ESRStateDiagramView();
        infoTabPane.addTab("State Diagram", stateDiagramView);
        infoTabPane.setPreferredSize(new Dimension(200, 150));
        
        circuitDiagramPane = new BasicCircuitDiagramPanel(hideSynthesisButton);
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, circuitDiagramPane, infoTabPane);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOneTouchExpandable(true);
        add(splitPane, BorderLayout.CENTER);
        splitPane.setDividerLocation(200);
    }

    /**
     * The column model is replaced so the widths are 150 and 310 pixels; new TableColumns carry no
     * header text, so the headers are set again here.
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

    
    /**
     * Auto-resize is off so that long XOR expressions widen the columns and scroll sideways
     * instead of being squeezed.
     */
    JTable createVariablesTable(String tabLabel, JTabbedPane tabbedPane) {
        JTable t = createTable(tabLabel, tabbedPane);
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        return t;
    }
    
    /**
     * A null circuit clears the diagram pane, the Info rows and the state diagram, then returns
     * before any simulation runs.
     */
    public void setCircuitConfiguration(CircuitConfiguration c) throws Exception {
        circuit = c;
        circuitDiagramPane.setCircuitConfiguration(c);

        if (c == null) {
            ((DefaultTableModel) infoTable.getModel()).setRowCount(0);
            stateDiagramView.setCircuitConfiguration(null);
            return;
        }

        SymbolicSimulator simulator = SymbolicSimulator.getSimulator(c);
        // This runs before any table is cleared, so an exception here propagates and leaves the
        // previous rows in place.
        simulator.evaluateSREquivalence();
        DefaultTableModel tableModel = (DefaultTableModel) infoTable.getModel();
        while (tableModel.getRowCount() > 0) {
            tableModel.removeRow(0);
        }

        DefaultTableModel stateJustificationTableModel = (DefaultTableModel) stateJustificationTable.getModel();
        while (stateJustificationTableModel.getRowCount() > 0) {
            stateJustificationTableModel.removeRow(0);
        }
        DefaultTableModel stateObservationTableModel = (DefaultTableModel) stateObservationTable.getModel();
        while (stateObservationTableModel.getRowCount() > 0) {
            stateObservationTableModel.removeRow(0);
        }
        DefaultTableModel secureStateTableModel = (DefaultTableModel) secureStateTable.getModel();
        while (secureStateTableModel.getRowCount() > 0) {
            secureStateTableModel.removeRow(0);
        }

        AnalyzerManager analysis = AnalyzerManager.getSharedInstance(c.getSize());
        tableModel.addRow(new String[] { "SR-ID", c.toString() });
        tableModel.addRow(new String[] { "SR-equivalent", c.isSREquivalent() ? "yes" : "no" });
        Constants.SRClass xsrClass = analysis.analyzeESRClass(c);
        tableModel.addRow(new String[] { "Class", c.getSize() + "-stage " + xsrClass.getClassName() });
        tableModel.addRow(new String[] { "Connections",
                "#LF2=" + analysis.countFeedForwardConnection(c) + ",#LF=" + analysis.countFeedbackConnection(c)
                        + ",#I=" + analysis.countInverterConnection(c) });

        int size = c.getSize();
        if (c.isSREquivalent()) {
            EnumeratorFactory enumeratorFactory = EnumeratorFactory.getSharedInstance();
            tableModel.addRow(new String[] { "Probability of circuit identification", "" });
            // A null class asks for the estimate over all XSR; every probability is shown as 1/N.
            BigInteger totalSRe = enumeratorFactory.estimateTotalSREquivalentXSR(size, (Constants.SRClass) null);
            tableModel.addRow(new String[] { " suppose it is SR-equivalent XSR", "1/" + totalSRe });
            BigInteger totalSReLXSR = enumeratorFactory.estimateTotalSREquivalentXSR(size, Constants.SRClass.ALL);
            // With no estimate for ALL, the five linear classes are summed and the row is marked
            // "or less".
            if (totalSReLXSR == null) {
                totalSReLXSR = enumeratorFactory.estimateTotalSREquivalentXSR(size, Constants.SRClass.I2SR)
                        .add(enumeratorFactory.estimateTotalSREquivalentXSR(size, Constants.SRClass.LF2SR))
                        .add(enumeratorFactory.estimateTotalSREquivalentXSR(size, Constants.SRClass.I2LF2SR))
                        .add(enumeratorFactory.estimateTotalSREquivalentXSR(size, Constants.SRClass.LFSR))
                        .add(enumeratorFactory.estimateTotalSREquivalentXSR(size, Constants.SRClass.I2LFSR));
                tableModel.addRow(
                        new String[] { " suppose it is SR-equivalent LinearXSR", "1/" + totalSReLXSR + " or less" });
            } else {
                tableModel.addRow(
                        new String[] { " suppose it is SR-equivalent LinearXSR", "1/" + totalSReLXSR });
            }
            tableModel.addRow(new String[] { " suppose it is SR-equivalent " + xsrClass,
                    "1/" + enumeratorFactory.estimateTotalSREquivalentXSR(size, xsrClass) });
        }

        // The row holds the buffer itself, so the text appended after the output loop shows up
        // here, above the output rows.
        StringBuffer leakedVariablesString = new StringBuffer();
        tableModel.addRow(new Object[] { "Number of leakage FFs", leakedVariablesString });

        ArrayList<String> leakedVariables = new ArrayList<String>();
        // Column layout is IN, FF1..FFsize, OUT; a 3-stage circuit gives 5 columns.
        Object[] variableColumns = new String[size + 2];
        variableColumns[0] = "IN";
        for (int i = 1; i <= size; i++) {
            variableColumns[i] = "FF" + i;
        }
        variableColumns[size + 1] = "OUT";

        // One row per time 0..size, filled from time size down to 0.
        Object[][] variables = new String[size + 1][size + 2];
        for (int time = size; time >= 0; time--) {
            variables[time][0] = SymbolicVariable.createInputVariable(time).toString();

            // The output at time+1 is expanded; if it reduces to a single FF variable, that FF
            // counts as leaked.
            SymbolicVariable target = SymbolicVariable.createOutputVariable(time + 1);
            XorExpression expression = simulator.expansionAll(target);
            String resultString = expression.toString();
            variables[time][size + 1] = resultString;
            if (expression.size() == 1) {
                SymbolicVariable leakedVariable = expression.get(0);
                if (leakedVariable.isFF()) {
                    leakedVariables.add(leakedVariable.toString());
                    resultString += " (leakage)";
                }
            }
            tableModel.addRow(new String[] { " " + target.toString() + "=", resultString });

            // At time 0 the FF cells hold the plain FF variables instead of expansions, and the
            // loop ends.
            if (time <= 0) {
                for (int i = 1; i <= size; i++) {
                    variables[time][i] = SymbolicVariable.createFFVariable(i, time).toString();
                }
                break;
            } else {
                for (int i = 1; i <= size; i++) {
                    target = SymbolicVariable.createFFVariable(i, time);
                    variables[time][i] = resultString = simulator.expansionAll(target).toString();
                }
            }
        }
        
        int leakedVariablesCount = leakedVariables.size();
        leakedVariablesString.append(leakedVariablesCount);
        leakedVariablesString.append(" of ");
        leakedVariablesString.append(size);
        leakedVariablesString.append(" FFs");
        if (leakedVariablesCount > 0) {
            leakedVariablesString.append(" (");
            for (String v : leakedVariables) {
                leakedVariablesString.append(v);
                leakedVariablesString.append(", ");
            }
            // This drops the trailing ", ", for example "2 of 4 FFs (a, b" before ")" is appended.
            int length = leakedVariablesString.length();
            leakedVariablesString.delete(length-2, length);
            leakedVariablesString.append(")");
        }

        ((DefaultTableModel) variablesTable.getModel()).setDataVector(variables, variableColumns);

        SymbolicSREStateMapper.Result stateMap = analysis.analyzeStateMapForSRQE(c);

        // The TreeSet sorts the state-map keys by their natural order. Input keys go to State
        // Justification, all others to State Observation, and a null mapping is shown as "-".
        for (SymbolicVariable v : new TreeSet<SymbolicVariable>(stateMap.keySet())) {
            DefaultTableModel whichTable;
            if (v.isInput()) {
                whichTable = stateJustificationTableModel;
            } else {
                whichTable = stateObservationTableModel;
            }
            SymbolicVariable[] mapExpression = stateMap.get(v);
            if (mapExpression == null) {
                whichTable.addRow(new String[] { v.toString(), "-" });
            } else {
                whichTable.addRow(new String[] { v.toString(), XorExpression.create(c, mapExpression).toString() });
            }
        }
        
        StringBuffer secureStateExpression = new StringBuffer();
        XorExpression[] finalFFExpressions = new XorExpression[size];
        // FF i at time size is compared with the input at time size-i; for size 3, FF1 pairs with
        // input time 2 and FF3 with input time 0.
        for (int i = 1; i <= size; i++) {
            SymbolicVariable target = SymbolicVariable.createFFVariable(i, size);
            finalFFExpressions[i-1] = simulator.expansionAll(target);
            SymbolicVariable input = SymbolicVariable.createInputVariable(size-i);
            XorExpression diffExpression = finalFFExpressions[i-1].clone();
            diffExpression.xor(input);
            String stateCondition = "-";
            // Any exception leaves this row's condition as "-" and adds no term to the secure
            // condition.
            try {
                XorExpression stateExpression = XorExpression.create(c);
                // Invert variables are kept as they are; every other variable is replaced by its
                // state-map expression.
                for (SymbolicVariable v : diffExpression.variables()) {
                    if (v.isInvert()) {
                        stateExpression.xor(v);
                    } else {
                        XorExpression vExpression = XorExpression.create(c, stateMap.get(v));
                        stateExpression.xor(vExpression);
                    }
                }
                // An empty XOR is printed as "0=0".
                if (diffExpression.size() == 0) {
                    stateCondition = "0=0 ⇔ ";
                } else {
                    stateCondition = diffExpression + "=0 ⇔ ";
                }
                if (stateExpression.size() == 0) {
                    stateCondition += "0=0";
                } else {
                    stateCondition += stateExpression + "=0";
                }
                stateCondition = finalFFExpressions[i-1] + "=" + input + " ⇔ " + stateCondition;
                // Only a non-empty state expression adds a term; the terms are joined with "+" and
                // the whole is set "=1" below.
                if (stateExpression.size() > 0) {
                    if (secureStateExpression.length() != 0) {
                        secureStateExpression.append("+");
                    }
                    secureStateExpression.append("(");
                    secureStateExpression.append(stateExpression);
                    secureStateExpression.append(")");
                }
            } catch (Exception e) {}
            secureStateTableModel.addRow(new String[] { target + "=" + input + " ⇔", stateCondition });
        }
        // "-" means no FF added a term.
        if (secureStateExpression.length() == 0) {
            secureStateExpression.append("-");
        } else {
            secureStateExpression.append("=1");
        }
        secureStateTableModel.addRow(new String[] { "Secure Condition", secureStateExpression.toString() });

        // One row per input sequence: final FF values, marked "!" where they differ from the input bits
        StringBuffer ioString = new StringBuffer("IO ");
        StringBuffer stateString = new StringBuffer("FF ");
        // Each state is one input sequence of size bits, so there are 2^size rows; size 3 gives 8.
        // The bit for input time t is size-t-1, so time 0 is the leftmost printed bit.
        for (long lastState = (long) Math.pow(2, size) - 1, state = 0; state <= lastState; state++) {
            ioString.delete(0, ioString.length());
            ioString.append("IO ");
            stateString.delete(0, stateString.length());
            stateString.append("FF ");
            // Index i is FF i+1, and bit i is the input at time size-i-1, the same pairing as the
            // secure-state rows above.
            for (int i=size-1; i >= 0; i--) {
                ioString.append(((state & (1L << i)) != 0) ? "1" : "0");
                // An empty expression is constant 0 and is printed, not treated as unknown.
                boolean invalid = false; // no variable: constant 0
                boolean stateBit = false;
                for (SymbolicVariable v : finalFFExpressions[i].variables()) {
                    // Any FF variable makes the bit depend on the unknown initial state, so it is
                    // shown as "-".
                    if (!v.isInput() && !v.isInvert()) {
                        invalid = true;
                        break;
                    }
                    invalid = false;
                    if (v.isInput()) {
                        stateBit ^= ((state & (1L << (size-v.getTime()-1))) != 0);
                    } else {
                        // An invert variable stands for the constant 1 and flips the bit.
                        stateBit = !stateBit;
                    }
                }
                if (invalid) {
                    stateString.append("-");
                } else {
                    // "!" marks an FF whose final value differs from the input bit it is paired
                    // with.
                    boolean differentValue = stateBit ^ ((state & (1L << i)) != 0);
                    stateString.append(stateBit ? "1" : "0");
                    stateString.append(differentValue ? "!" : " ");
                }
            }
            secureStateTableModel.addRow(new String[] { ioString.toString(), stateString.toString() });
        }
        
        // The state diagram is set last, after all tables are filled.
        stateDiagramView.setCircuitConfiguration(c);
    }

}
