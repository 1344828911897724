/*
 * Reuses the SR-e window layout, but on OK it enumerates circuits in this process instead of
 * building an XML request. It swaps in a total pane with SR-e and SR-q-e rows and an updater that
 * refreshes only the overall circuit count. start() walks the enumerator, runs SR-equivalence
 * analysis and symbolic simulation on each circuit, and passes the output expression and the
 * circuit text to an OrderedMemoryResultDataSource. The group names that source receives come from
 * createOrderedGroupNames().
 */
package net.brirora.sreep.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.brirora.sreep.Constants;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.enumerator.CircuitScaleAndStructureFilter;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.symbolic.SymbolicSimulator;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;
import net.brirora.sreep.ui.result.OrderedMemoryResultDataSource;
import net.brirora.sreep.util.CombinationIterator;

public class SimpleSRQuasiEquivalentsEnumeratorUI extends SimpleSREEnumeratorUI {
	@Override
	public void setupView() {
		super.setupView();
		// super.setupView() has already shown the frame, so the title changes on a window that is
		// already visible.
		frame.setTitle("SR-q-e Enumerator");
	}
	@Override
	protected JPanel createTotalPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel totalPane = new JPanel(layout);
		totalPane.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weighty = 1.0;
		constraints.fill =  GridBagConstraints.HORIZONTAL;
		JLabel estimateLabel = new JLabel("Total # of SR-e circuits: ", SwingConstants.RIGHT);
		layout.setConstraints(estimateLabel, constraints);
		totalPane.add(estimateLabel);
		constraints.gridx = 1;
		constraints.weightx = 1.0 ;
		estimateSReField = new JLabel("unknown");
		layout.setConstraints(estimateSReField, constraints);
		totalPane.add(estimateSReField);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill =  GridBagConstraints.HORIZONTAL;
		JLabel estimateSRqeLabel = new JLabel("Total # of SR-q-e circuits: ", SwingConstants.RIGHT);
		layout.setConstraints(estimateSRqeLabel, constraints);
		totalPane.add(estimateSRqeLabel);
		constraints.gridx = 1;
		constraints.weightx = 1.0 ;
		JLabel estimateSRqeField = new JLabel("unknown");
		layout.setConstraints(estimateSRqeField, constraints);
		totalPane.add(estimateSRqeField);
		return totalPane;
	}
	
	/**
	 * The parent's setupView() registers listeners through this method, so this override puts
	 * SRQEEstimateUpdater on the spinner, filter and Full button.
	 */
	@Override
	EstimateUpdater getEstimateUpdater() {
		if (estimateUpdater == null) {
			estimateUpdater = new SRQEEstimateUpdater();
		}
		return estimateUpdater;
	}
	class SRQEEstimateUpdater extends EstimateUpdater {

		/**
		 * Follows the parent's constraint-or-SRClass.ALL choice, but writes only totalField, so
		 * both estimate labels keep their initial "unknown" text.
		 */
		@Override
		protected void updateEstimate() {
			BigInteger total;
			int stage = stageModel.getNumber().intValue();
			
			filter.setStage(stage);
			CircuitScaleAndStructureFilter params = filter.createFilter();			
			if (params != null) {
				XSRConnectionConstraints c = params.getConnectionConstrains();
				total = EnumeratorFactory.getSharedInstance().estimateTotalXSR(stage, c);
			} else {
				total = EnumeratorFactory.getSharedInstance().estimateTotalXSR(stage, Constants.SRClass.ALL);
			}
			
			totalField.setText("Total # of circuits: " + new DecimalFormat().format(total));	
		}
	}

	/**
	 * The variable pool is the invert variable plus input variables 0 through stage+1, which is
	 * stage+3 variables. Every subset size from 0 up to the whole pool is visited, and the
	 * combinations of each size are XORed into a fresh expression. Names are therefore ordered by
	 * subset size and then by iterator order; for stage 2 the pool holds 5 variables and sizes 0
	 * through 5 are visited.
	 */
	String[] createOrderedGroupNames() {
		int stage = stageModel.getNumber().intValue();
		CircuitConfiguration referenceCircuit = StandardCircuitConfiguration.createMutable(stage);
		Vector<SymbolicVariable> variables = new Vector<SymbolicVariable>();
		Vector<String> orderedGroupNames = new Vector<String>();
		variables.add(SymbolicVariable.INVERT_VARIABLE);
		for (int i = 0; i <= stage+1; i++) {
			variables.add(SymbolicVariable.createInputVariable(i));
		}
		
		for (int i = 0; i <= variables.size(); i++) {
			CombinationIterator c = new CombinationIterator(variables.size(), i);
			while (c.hasNext()) {
				XorExpression x = XorExpression.create(referenceCircuit);
				int[] combination = c.next();
				for (int j = 0; j < combination.length; j++) {
					x.xor(variables.get(combination[j]));
				}
				orderedGroupNames.add(x.toString());
			}
		}
		return orderedGroupNames.toArray(new String[orderedGroupNames.size()]);
	}
	
	/**
	 * Uses the same constraint-or-SRClass.ALL branch as the estimate, so the circuits enumerated
	 * come from the same class the total was counted over.
	 */
	XSREnumerator createEnumerator() {
		int stage = stageModel.getNumber().intValue();
		CircuitScaleAndStructureFilter params = filter.createFilter();
		if (params != null) {
			XSRConnectionConstraints c = params.getConnectionConstrains();
			return EnumeratorFactory.getSharedInstance().createSimpleEnumerator(stage, c);
		} else {
			return EnumeratorFactory.getSharedInstance().createSimpleEnumerator(stage, Constants.SRClass.ALL);
		}		
	}
	
	@Override
	void start() {
		try {
			int stage = stageModel.getNumber().intValue();
			OrderedMemoryResultDataSource result = new OrderedMemoryResultDataSource(
					"SR-q-e", createOrderedGroupNames());
			
			XSREnumerator e = createEnumerator();
			
			AnalyzerManager analyzer = AnalyzerManager.getSharedInstance(stage);
			// Output index stage+1 matches the highest input index in createOrderedGroupNames(),
			// so the expression strings use the same variables the group names were built from.
			SymbolicVariable output = SymbolicVariable.createOutputVariable(stage+1); 
			while (e.hasNext()) {
				CircuitConfiguration circuit = e.next();
				analyzer.analyzeSREquivalance(circuit);
				
				SymbolicSimulator simulator = SymbolicSimulator.getSimulator(circuit);
				XorExpression expression = simulator.expansionAll(output);
				String expressionString = expression.toString();
				result.addResult(expressionString, circuit.toString());
			}
			
			new ViewResultDataSourceUI(result);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, 
					"Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}
}
