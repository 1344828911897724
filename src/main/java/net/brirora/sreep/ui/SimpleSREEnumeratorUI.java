/*
 * Builds a Swing window where the user chooses a stage count, connection constraints and an
 * evaluation range, and keeps circuit-count estimates up to date as those inputs change. One
 * lazily created EstimateUpdater is registered on the stage spinner, the filter view and the Full
 * button. On each event it recomputes totals through the shared EnumeratorFactory and writes them
 * into totalField and estimateSReField. Pressing OK calls start(), which serializes the same
 * choices into an XML Request in memory and hands a reader over it to TaskUI. Subclasses can
 * replace the total pane, the updater and start() through the overridable methods.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.brirora.sreep.Constants;
import net.brirora.sreep.dictionary.DictionaryFactory;
import net.brirora.sreep.enumerator.CircuitScaleAndStructureFilter;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;
import net.brirora.sreep.io.SREEPXmlConstants;

public class SimpleSREEnumeratorUI implements SREEPXmlConstants {
	JFrame frame;
	
	SpinnerNumberModel stageModel;
	
	ButtonGroup subsetSelection;
	JRadioButton fullsetButton, subsetRangeButton, randomSubsetButton;
	JTextField subsetFirstField, subsetLastField, randomSubsetSizeField;
	
	protected JLabel totalField;
	protected JLabel estimateSReField; 
	
	/**
	 * Created on first use and reused after that, so every request this instance writes names the
	 * same output path; the file is marked for deletion when the JVM exits.
	 */
	File temporaryResultFile;
	File getTemporaryResultFile() throws IOException {
		if (temporaryResultFile == null) {
			temporaryResultFile = File.createTempFile("sreep-temp", "-result.xml");
			temporaryResultFile.deleteOnExit();
		}
		return temporaryResultFile;
	}
	
	protected CircuitFilterView filter;
	
	public void setupView() {
		frame = new JFrame("SR-e Enumerator");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.PAGE_AXIS));
		frame.setSize(700, 600);
		
		JPanel inputPane = new JPanel();
		inputPane.setLayout(new BorderLayout());		

		JPanel inputSelectionPane = new JPanel();
		inputSelectionPane.setLayout(new GridLayout(0, 1));
		
		// Parameters
		JPanel paramsPane = new JPanel(new GridLayout(0, 4));
		paramsPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		// The value 999 is set before the listener is attached, so it fires no estimate; it is
		// still in place when pack() runs and is replaced by 2 afterwards.
		JSpinner stageField = new JSpinner(stageModel = new SpinnerNumberModel());
		stageModel.setValue(new Integer(999));
		stageModel.setMinimum(new Integer(1));
		// Registration goes through getEstimateUpdater(), so a subclass that overrides it has its
		// own updater attached here and to the filter and Full button.
		stageModel.addChangeListener(getEstimateUpdater());

		paramsPane.add(new JLabel("Stage (# of FFs):", SwingConstants.RIGHT));		
		paramsPane.add(stageField);
				
		inputPane.add(paramsPane, BorderLayout.NORTH);	
		
		// The filter shares the spinner's updater, so editing a constraint refreshes both totals
		// the same way a stage change does.
		filter = new CircuitFilterView(null, "", false);
		filter.addChangeListener(getEstimateUpdater());
		inputPane.add(filter.getComponent());
		
		// Estimate
		
		JPanel totalPane = createTotalPane();

		
		// range pane
		JPanel subsetPane = createRangePane();
		
		// buttons
		JButton runButton = new JButton("OK");
		// start() is the only action bound to OK, and subclasses override it to change what a run
		// does.
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				start();
			}
		});
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(runButton, BorderLayout.CENTER);
		
		// Build
		JPanel topPane = TitlePanel.wrapWithTopTitle("Circuit Parameter", inputPane);
		// The content pane uses a vertical BoxLayout, so panels stack in the order they are added:
		// parameters, range, estimate, then the button.
		frame.add(topPane, BorderLayout.NORTH);
		
		frame.add(TitlePanel.wrapWithTopTitle("Evaluation Range", subsetPane));
		frame.add(TitlePanel.wrapWithTopTitle("Estimated Total", totalPane));
		frame.add(buttonPanel, BorderLayout.SOUTH);
		
		frame.pack();
		frame.setLocationRelativeTo(null);
		// The value changes only after both labels exist, so this fires the first estimate, queued
		// by the updater, and replaces the initial "?" texts.
		stageModel.setValue(new Integer(2));
		frame.setVisible(true);
		
	}
	
	/**
	 * write() fills an in-memory buffer, and the bytes are read back through a default-charset
	 * reader that matches the default-charset writer. Any failure, including temp-file creation or
	 * XML output, ends in a stack trace and an error dialog.
	 */
	void start() { 
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			write(new OutputStreamWriter(buffer));
			TaskUI.show("Simulation Task", new InputStreamReader(new ByteArrayInputStream(buffer.toByteArray())), true);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, 
					"Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Column 0 holds the caption and column 1 holds estimateSReField, which takes the extra width
	 * through weightx 1.0; it reads "?" until the updater first runs.
	 */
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
		estimateSReField = new JLabel("?");
		layout.setConstraints(estimateSReField, constraints);
		totalPane.add(estimateSReField);
		
		return totalPane;
	}

	/**
	 * Worked grid: totalField goes at row 1, spanning columns 1 to 3. gridy is then reset to 0, so
	 * the first gridy++ puts Full on row 1 beside it, the range row on row 2 and the random row on
	 * row 3.
	 */
	private JPanel createRangePane() {
		subsetSelection = new ButtonGroup();
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel rangePane = new JPanel(layout);
		rangePane.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		totalField = new JLabel("Total # of circuits: ?", SwingConstants.RIGHT);  
		totalField.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 3));
		
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.gridwidth = 3;
		layout.setConstraints(totalField, constraints);
		rangePane.add(totalField);
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		
		fullsetButton = new JRadioButton("Full", true);
		// Only Full carries the listener, and a radio button fires ChangeEvents whenever its model
		// state changes. Selecting or leaving Full therefore recomputes the estimate, which adds
		// or drops the " or less" suffix.
		fullsetButton.addChangeListener(getEstimateUpdater());
		subsetSelection.add(fullsetButton);
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.weightx = 0.0;
		layout.setConstraints(fullsetButton, constraints);
		rangePane.add(fullsetButton);
		
		subsetRangeButton = new JRadioButton("Subset From:");
		subsetSelection.add(subsetRangeButton);
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.weightx = 0.0;
		layout.setConstraints(subsetRangeButton, constraints);
		rangePane.add(subsetRangeButton);

		// The range fields are not validated here; write() copies their text verbatim when it is
		// non-empty.
		subsetFirstField = new JTextField("1", 8); 
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		layout.setConstraints(subsetFirstField, constraints);
		rangePane.add(subsetFirstField);
		
		JLabel toIndexLabel = new JLabel("To:"); 
		constraints.gridx = 2;
		constraints.weightx = 0.0;
		layout.setConstraints(toIndexLabel, constraints);
		rangePane.add(toIndexLabel);

		subsetLastField = new JTextField("10000", 8); 
		constraints.gridx = 3;
		constraints.weightx = 1.0;
		layout.setConstraints(subsetLastField, constraints);
		rangePane.add(subsetLastField);

		randomSubsetButton = new JRadioButton("Random Subset Size:");
		subsetSelection.add(randomSubsetButton);
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.weightx = 0.0;
		layout.setConstraints(randomSubsetButton, constraints);
		rangePane.add(randomSubsetButton);

		randomSubsetSizeField = new JTextField("10000", 8);
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		layout.setConstraints(randomSubsetSizeField, constraints);
		rangePane.add(randomSubsetSizeField);
		return rangePane;
	}
	
	protected EstimateUpdater estimateUpdater;
	/**
	 * Creates the updater once and returns the same instance afterwards, so every registered
	 * source shares it; the subclass overrides this method to supply a different updater type.
	 */
	EstimateUpdater getEstimateUpdater() {
		if (estimateUpdater == null) {
			estimateUpdater = new EstimateUpdater();
		}
		return estimateUpdater;
	}
	/**
	 * Every callback except actionPerformed defers the recompute with invokeLater, so it runs
	 * after the current event finishes and the source component holds its new value; focusGained
	 * does nothing.
	 */
	class EstimateUpdater implements ActionListener, PropertyChangeListener, FocusListener, ChangeListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			updateEstimate();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateEstimateLater();
		}

		public void changedUpdate(DocumentEvent e) {
			updateEstimateLater();
		}

		public void insertUpdate(DocumentEvent e) {
			updateEstimateLater();
		}

		public void removeUpdate(DocumentEvent e) {
			updateEstimateLater();
		}

		@Override
		public void focusGained(FocusEvent e) {
		}
		@Override
		public void focusLost(FocusEvent e) {
			updateEstimateLater();
		}
		@Override
		public void stateChanged(ChangeEvent e) {
			updateEstimateLater();
		}
		/**
		 * Each event queues its own recompute, so a burst of events causes several identical
		 * recalculations in sequence.
		 */
		private void updateEstimateLater() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateEstimate();
				}
			});
		}
		
		protected void updateEstimate() {
			BigInteger total, totalSRe;
			int stage = stageModel.getNumber().intValue();
			
			// The stage is pushed into the filter before createFilter(), so any constraints it
			// builds are sized for the current stage count.
			filter.setStage(stage);
			CircuitScaleAndStructureFilter params = filter.createFilter();			
			// A null filter falls back to counting every circuit of SRClass.ALL, and the SR-e
			// estimate is then shown as "?" because no constrained count exists.
			if (params != null) {
				XSRConnectionConstraints c = params.getConnectionConstrains();
				total = EnumeratorFactory.getSharedInstance().estimateTotalXSR(stage, c);
				totalSRe = EnumeratorFactory.getSharedInstance().estimateTotalSREquivalentXSR(stage, c);
			} else {
				total = EnumeratorFactory.getSharedInstance().estimateTotalXSR(stage, Constants.SRClass.ALL);
				totalSRe = null;
			}
			
			// DecimalFormat() uses the default locale's grouping, so in an English locale a total
			// of 1234567 is shown as "1,234,567".
			totalField.setText("Total # of circuits: " + new DecimalFormat().format(total));
			
			String estimateSReString;
			if (totalSRe == null) {
				estimateSReString = "?";
			} else {
				estimateSReString = new DecimalFormat().format(totalSRe);
				// When Full is not selected, the run covers only part of the circuits, so the full
				// SR-e count is just an upper bound and gets the " or less" suffix.
				if (!fullsetButton.isSelected()) {
					estimateSReString += " or less";
				}
			}
			estimateSReField.setText(estimateSReString);
			
		}
	}


	/**
	 * Nests Request (default namespace NAMESPACE_URI), tasks, Task class="EnumerateSREquivalents"
	 * and params. Param elements follow in this order: size, any non-default constraints, output,
	 * useDictionary, sort, then any subset bounds. Newlines and spaces are written by hand only to
	 * indent the text.
	 */
	void write(Writer destinationWriter) throws Exception {		
		XMLOutputFactory factory = XMLOutputFactory.newInstance();		
		XMLStreamWriter xmlWriter = factory.createXMLStreamWriter(destinationWriter);
		xmlWriter.writeStartDocument();
		xmlWriter.writeCharacters("\n");
		xmlWriter.writeStartElement("Request");
		xmlWriter.writeDefaultNamespace(NAMESPACE_URI);
		xmlWriter.writeCharacters("\n ");
		xmlWriter.writeStartElement("tasks");
		xmlWriter.writeCharacters("\n  ");
		xmlWriter.writeStartElement("Task");
		xmlWriter.writeAttribute("class", "EnumerateSREquivalents");
		xmlWriter.writeCharacters("\n   ");
		xmlWriter.writeStartElement("params");

		// size
		writeParam(xmlWriter, "size", (stageModel.getNumber().toString()));

		// Constraints
		CircuitScaleAndStructureFilter params = filter.createFilter();
		
		// A bound is emitted only when it narrows the search: a minimum above 0 or a maximum other
		// than MAX_VALUE. With minFeedback 0 and maxFeedback MAX_VALUE, no feedback Param appears.
		if (params != null) {
			XSRConnectionConstraints c = params.getConnectionConstrains();
			int minFeedForward = c.getMinFeedForward();
			if (minFeedForward > 0) {
				writeParam(xmlWriter, "minFeedForward", Integer.toString(minFeedForward));
			}
			int maxFeedForward = c.getMaxFeedForward();
			if (maxFeedForward != XSRConnectionConstraints.MAX_VALUE) {
				writeParam(xmlWriter, "maxFeedForward", Integer.toString(maxFeedForward));
			}
			int minFeedback = c.getMinFeedback();
			if (minFeedback > 0) {
				writeParam(xmlWriter, "minFeedback", Integer.toString(minFeedback));
			}
			int maxFeedback = c.getMaxFeedback();
			if (maxFeedback != XSRConnectionConstraints.MAX_VALUE) {
				writeParam(xmlWriter, "maxFeedback", Integer.toString(maxFeedback));
			}
			int minInverter = c.getMinInverter();
			if (minInverter > 0) {
				writeParam(xmlWriter, "minInverter", Integer.toString(minInverter));
			}
			int maxInverter = c.getMaxInverter();
			if (maxInverter != XSRConnectionConstraints.MAX_VALUE) {
				writeParam(xmlWriter, "maxInverter", Integer.toString(maxInverter));
			}
		}
		
		//file
		writeParam(xmlWriter, "output", getTemporaryResultFile().getAbsolutePath());

		// Asks for dictionary use only when DictionaryFactory returns a dictionary for this stage
		// count.
		if (DictionaryFactory.getDictionary(stageModel.getNumber().intValue()) != null) {
			writeParam(xmlWriter, "useDictionary", "true");
		} else {
			writeParam(xmlWriter, "useDictionary", "false");
		}
		writeParam(xmlWriter, "sort", "true");

		// Subset
		if (subsetRangeButton.isSelected()) {
			// Blank fields are left out, so the task receives only the bounds the user filled in.
			if (subsetFirstField.getText().length() != 0) 
			writeParam(xmlWriter, "subsetFirst", subsetFirstField.getText());
			if (subsetLastField.getText().length() != 0) 
				writeParam(xmlWriter, "subsetLast", subsetLastField.getText());
		} else if (randomSubsetButton.isSelected()) {
			JOptionPane.showMessageDialog(null, "The Random Subset option is not implemented...");
			writeParam(xmlWriter, "subsetFirst", "1");
			writeParam(xmlWriter, "subsetLast", randomSubsetSizeField.getText());
		}
		
		// Closes params, Task, tasks and Request in reverse order of opening, each followed by
		// indentation for the next level.
		xmlWriter.writeCharacters("\n   ");
		xmlWriter.writeEndElement();
		xmlWriter.writeCharacters("\n  ");
		xmlWriter.writeEndElement();
		xmlWriter.writeCharacters("\n ");
		xmlWriter.writeEndElement();
		xmlWriter.writeCharacters("\n");
		xmlWriter.writeEndElement();
		xmlWriter.writeEndDocument();
		xmlWriter.close();
	}
	
	/**
	 * Writes one empty Param element per call on its own indented line, with the name and value as
	 * attributes.
	 */
	void writeParam(XMLStreamWriter xmlWriter, String name, String value)
			throws XMLStreamException{
		xmlWriter.writeCharacters("\n    ");
		xmlWriter.writeStartElement("Param");
		xmlWriter.writeAttribute("name", name);
		xmlWriter.writeAttribute("value", value);
		xmlWriter.writeEndElement();
	}
	
	public void run() {
		setupView();
	}
}
