/*
 * Builds a Swing form for one EnumerateSREquivalents request, keeps a live estimate of how many
 * candidates it covers, and turns the form into request XML. setupView creates the widgets and
 * stores them in fields. The shared EstimateUpdater reads those same fields to recompute the
 * estimate, and write reads them to emit one Task whose Param children mirror the form. Run passes
 * the XML through an in-memory buffer to TaskUI.show, while Save As writes it to a new file. The
 * source is either the selected template button's label or, when "Use Parameter" is selected, the
 * optional min/max limits.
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.brirora.sreep.Constants;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;
import net.brirora.sreep.io.SREEPXmlConstants;

public class MakeSimulationTaskUI implements SREEPXmlConstants {

	JFrame frame;
	/**
	 * Holds every source radio button, so at most one is selected at a time. updateEstimate and
	 * write scan it for the selected button's label.
	 */
	ButtonGroup inputSelection;
	/**
	 * Selected by default. While it is selected, the template buttons are ignored and the six
	 * min/max fields are used instead.
	 */
	JRadioButton useParameterButton;
	JTextField sizeField;
	JTextField subsetFirstField;
	JTextField subsetLastField;
	JTextField ffMaxField;
	JTextField ffMinField;
	JTextField fbMaxField;
	JTextField fbMinField;
	JTextField iMaxField;
	JTextField iMinField;
	/**
	 * Read-only; only updateEstimate writes to it.
	 */
	JTextField estimateField;
	JCheckBox useDictionary;
	JCheckBox sortedOrder;
	JTextField resultXMLFileField;
	JCheckBox includeNonSREButton;

	/**
	 * Must run before any estimate or write, because the listeners and write dereference the
	 * fields assigned here.
	 */
	public void setupView() {
		frame = new JFrame("Simulation Task");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setLayout(new BoxLayout(frame.getContentPane(),
				BoxLayout.PAGE_AXIS));
		frame.setSize(700, 600);
		JPanel inputPane = new JPanel();
		inputPane.setLayout(new BorderLayout());
		inputPane.setBorder(new TitledBorder(new EtchedBorder(), "SOURCE"));

		inputSelection = new ButtonGroup();
		JPanel inputSelectionPane = new JPanel();
		inputSelectionPane.setLayout(new GridLayout(0, 1));

		JPanel sizePane = new JPanel();
		sizePane.add(new JLabel("Stage of SR:"));
		// Stage defaults to 2. Pressing Enter or leaving the field recomputes the estimate.
		sizePane.add(sizeField = new JTextField("2", 5));
		sizeField.addActionListener(estimateUpdater);
		sizeField.addFocusListener(estimateUpdater);
		sizePane.add(new JLabel("Estimated Total:"));
		sizePane.add((estimateField = new JTextField("", 15)));
		estimateField.setEditable(false);
		inputPane.add(sizePane, BorderLayout.NORTH);

		// The button's label, not its variable name, is what the estimate and the request use. For
		// example, the button held in LF2I2SR sends template I2LF2SR.
		JRadioButton I2SR = new JRadioButton("I2SR");
		I2SR.addActionListener(estimateUpdater);
		inputSelection.add(I2SR);
		inputSelectionPane.add(I2SR);

		JRadioButton LF2SR = new JRadioButton("LF2SR");
		LF2SR.addActionListener(estimateUpdater);
		inputSelection.add(LF2SR);
		inputSelectionPane.add(LF2SR);

		JRadioButton LF2I2SR = new JRadioButton("I2LF2SR");
		LF2I2SR.addActionListener(estimateUpdater);
		inputSelection.add(LF2I2SR);
		inputSelectionPane.add(LF2I2SR);

		JRadioButton LFSR = new JRadioButton("LFSR");
		LFSR.addActionListener(estimateUpdater);
		inputSelection.add(LFSR);
		inputSelectionPane.add(LFSR);

		JRadioButton LFI2SR = new JRadioButton("I2LFSR");
		LFI2SR.addActionListener(estimateUpdater);
		inputSelection.add(LFI2SR);
		inputSelectionPane.add(LFI2SR);

		JRadioButton LF2LFSR = new JRadioButton("LF2LFSR");
		LF2LFSR.addActionListener(estimateUpdater);
		inputSelection.add(LF2LFSR);
		inputSelectionPane.add(LF2LFSR);

		JRadioButton LF2LFI2SR = new JRadioButton("I2LF2LFSR");
		LF2LFI2SR.addActionListener(estimateUpdater);
		inputSelection.add(LF2LFI2SR);
		inputSelectionPane.add(LF2LFI2SR);

		useParameterButton = new JRadioButton("Use Parameter =>", true);
		useParameterButton.addActionListener(estimateUpdater);
		inputSelection.add(useParameterButton);
		inputSelectionPane.add(useParameterButton);

		JPanel paramsPane = new JPanel();
		paramsPane.setBorder(new TitledBorder(new EtchedBorder(), "Parameter"));
		paramsPane.setLayout(new GridLayout(0, 2));
		paramsPane.add(new JLabel("Feed-forward Min:", JLabel.RIGHT));
		// Min fields start at 0 and max fields start empty. An empty field is left out of both the
		// estimate constraints and the request.
		paramsPane.add(ffMinField = new JTextField("0"));
		ffMinField.addActionListener(estimateUpdater);
		ffMinField.addFocusListener(estimateUpdater);
		paramsPane.add(new JLabel("Feed-forward Max:", JLabel.RIGHT));
		paramsPane.add(ffMaxField = new JTextField(""));
		ffMaxField.addActionListener(estimateUpdater);
		ffMaxField.addFocusListener(estimateUpdater);
		paramsPane.add(new JLabel("Feedback Min:", JLabel.RIGHT));
		paramsPane.add(fbMinField = new JTextField("0"));
		fbMinField.addActionListener(estimateUpdater);
		fbMinField.addFocusListener(estimateUpdater);
		paramsPane.add(new JLabel("Feedback Max:", JLabel.RIGHT));
		paramsPane.add(fbMaxField = new JTextField(""));
		fbMaxField.addActionListener(estimateUpdater);
		fbMaxField.addFocusListener(estimateUpdater);
		paramsPane.add(new JLabel("Inverter Min:", JLabel.RIGHT));
		paramsPane.add(iMinField = new JTextField("0"));
		iMinField.addActionListener(estimateUpdater);
		iMinField.addFocusListener(estimateUpdater);
		paramsPane.add(new JLabel("Inverter Max:", JLabel.RIGHT));
		paramsPane.add(iMaxField = new JTextField(""));
		iMaxField.addActionListener(estimateUpdater);
		iMaxField.addFocusListener(estimateUpdater);

		inputPane.add(inputSelectionPane, BorderLayout.WEST);
		inputPane.add(paramsPane, BorderLayout.EAST);

		JPanel subsetPane = new JPanel();
		subsetPane.add(new JLabel("Subset Range First:"));
		// Subset fields have no listener and do not affect the estimate. They are written to the
		// request only when non-empty.
		subsetPane.add(subsetFirstField = new JTextField("", 8));
		subsetPane.add(new JLabel("Last:"));
		subsetPane.add(subsetLastField = new JTextField("", 8));
		inputPane.add(subsetPane, BorderLayout.SOUTH);

		frame.add(inputPane, BorderLayout.NORTH);

		JPanel bottomPane = new JPanel();
		JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// write closes the OutputStreamWriter, which flushes the encoded XML into this
					// buffer before toByteArray reads it.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					write(new OutputStreamWriter(buffer));
					TaskUI.show("Simulation Task", new InputStreamReader(
							new ByteArrayInputStream(buffer.toByteArray())));
				} catch (Exception ex) {
					// Any failure while building or showing the task is printed and reported in a
					// dialog, not rethrown.
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "Error. "
							+ ex.toString(), "", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		bottomPane.add(runButton);

		JButton saveButton = new JButton("Save As Request XML");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the relative directory "request" and proposes
				// test-request.xml there.
				JFileChooser chooser = new JFileChooser("request");
				chooser.setSelectedFile(new File("request/test-request.xml"));
				switch (chooser.showSaveDialog(null)) {
				case JFileChooser.APPROVE_OPTION:
					try {
						File selection = chooser.getSelectedFile();
						// An existing file is never overwritten. The error is shown and the break
						// leaves the switch without writing.
						if (selection.exists()) {
							JOptionPane.showMessageDialog(null,
									"Error: The file exists.", "",
									JOptionPane.ERROR_MESSAGE);
							break;
						}
						write(new FileWriter(selection));
						break;
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "Error. "
								+ ex.toString(), "", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		bottomPane.add(saveButton);

		frame.add(setupSimulatorOptionPane());
		frame.add(setupOutputPane(), BorderLayout.CENTER);
		frame.add(bottomPane, BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	JPanel setupSimulatorOptionPane() {
		JPanel simulatorPane = new JPanel();
		simulatorPane.setLayout(new GridLayout(0, 1));
		simulatorPane.setBorder(new TitledBorder(new EtchedBorder(),
				"SIMULATOR OPTION"));
		// Both boxes start checked, and write always emits them as "true" or "false" params.
		useDictionary = new JCheckBox("Use Pre-evaluated Dictionary", true);
		simulatorPane.add(useDictionary);
		sortedOrder = new JCheckBox("Sorted Order", true);
		simulatorPane.add(sortedOrder);
		return simulatorPane;
	}

	JPanel setupOutputPane() {
		JPanel outputPane = new JPanel();
		outputPane.setLayout(new GridLayout(0, 2));
		outputPane.setBorder(new TitledBorder(new EtchedBorder(), "DESTINATION"));
		outputPane.add(new JLabel("Result XML File:", JLabel.RIGHT));
		outputPane.add(resultXMLFileField = new JTextField("result/sreep-result.xml"));
		outputPane.add(new JLabel());
		// A checked box adds resultIncludeNonSRE=true. Unchecked, the param is omitted entirely.
		includeNonSREButton = new JCheckBox("Include Non-SR-Equivlants");
		outputPane.add(includeNonSREButton);
		return outputPane;
	}
	
	/**
	 * One instance serves as the action and focus listener for every field and radio button.
	 */
	EstimateUpdater estimateUpdater = new EstimateUpdater();
	
	class EstimateUpdater implements ActionListener, PropertyChangeListener, FocusListener {
		/**
		 * Enter in a text field or a click on a radio button recomputes at once.
		 */
		public void actionPerformed(ActionEvent e) {
			updateEstimate();
		}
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
		public void focusGained(FocusEvent e) {}
		/**
		 * Focus loss defers the recompute with invokeLater, so it runs on the event thread after
		 * the events already queued.
		 */
		public void focusLost(FocusEvent e) {
			updateEstimateLater();
		}
		private void updateEstimateLater() {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() { updateEstimate(); }
			});
		}
		private void updateEstimate() {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and the
			// estimate field then keeps its old value. The same applies to the limit fields below.
			int stage = Integer.parseInt(sizeField.getText());
			BigInteger total;
			if (!useParameterButton.isSelected()) {
				String template = null;
				// This branch runs only when a template button is selected, so the loop leaves
				// template set to that button's label.
				Enumeration<AbstractButton> buttons = inputSelection.getElements();
				while (buttons.hasMoreElements()) {
					AbstractButton b = buttons.nextElement();
					if (b.isSelected()) {
						template = b.getText();
					}
				}
				// The label is turned into an SRClass, and the shared enumerator estimates the
				// total for that class at this stage.
				total = EnumeratorFactory.getSharedInstance().estimateTotalXSR(stage, Constants.SRClass.valueFromClassName(template));
			}
			else {
				// Each limit is set only when its field is non-empty, so a blank field keeps
				// whatever the constraints object holds by default.
				XSRConnectionConstraints constrains = new XSRConnectionConstraints();
				if (!ffMinField.getText().isEmpty())
					constrains.setMinFeedForward(Integer.parseInt(ffMinField.getText()));
				if (!ffMaxField.getText().isEmpty())
					constrains.setMaxFeedForward(Integer.parseInt(ffMaxField.getText()));
				if (!fbMinField.getText().isEmpty())
					constrains.setMinFeedback(Integer.parseInt(fbMinField.getText()));
				if (!fbMaxField.getText().isEmpty())
					constrains.setMaxFeedback(Integer.parseInt(fbMaxField.getText()));
				if (!iMinField.getText().isEmpty())
					constrains.setMinInverter(Integer.parseInt(iMinField.getText()));	
				if (!iMaxField.getText().isEmpty())
					constrains.setMaxInverter(Integer.parseInt(iMaxField.getText()));
				total = EnumeratorFactory.getSharedInstance().estimateTotalXSR(stage, constrains);
			}
			// The default DecimalFormat groups digits by locale. For example, a total of 1234567
			// shows as 1,234,567 in an English locale.
			estimateField.setText(new DecimalFormat().format(total));
		}
	}

	/**
	 * Emits Request > tasks > Task(class=EnumerateSREquivalents) > params in the namespace from
	 * SREEPXmlConstants, with newline-and-space text for indentation. XMLStreamWriter.close does
	 * not close the underlying writer, hence the explicit close at the end, after which the
	 * caller's writer is unusable.
	 */
	void write(Writer destinationWriter) throws Exception {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter xmlWriter = factory
				.createXMLStreamWriter(destinationWriter);
		xmlWriter.writeStartDocument();
		xmlWriter.writeCharacters("\n");
		xmlWriter.writeStartElement("Request");
		xmlWriter.writeDefaultNamespace(NAMESPACE_URI);
		{
			xmlWriter.writeCharacters("\n ");
			xmlWriter.writeStartElement("tasks");
			{
				{
					xmlWriter.writeCharacters("\n  ");
					xmlWriter.writeStartElement("Task");
					xmlWriter.writeAttribute("class",
							"EnumerateSREquivalents");
					{
						// <params>
						{
							xmlWriter.writeCharacters("\n   ");
							xmlWriter.writeStartElement("params");
							// The stage text is copied verbatim. Unlike the estimate, write does
							// not parse or check it.
							writeParam(xmlWriter, "size", sizeField.getText());
							// These branches mirror updateEstimate, so the request carries the
							// same source the estimate used.
							if (!useParameterButton.isSelected()) {
								Enumeration<AbstractButton> buttons = inputSelection.getElements();
								while (buttons.hasMoreElements()) {
									AbstractButton b = buttons.nextElement();
									if (b.isSelected()) {
										writeParam(xmlWriter, "template", b.getText());
									}
								}
							}
							else {
								if (!ffMinField.getText().isEmpty())
									writeParam(xmlWriter, "minFeedForward", ffMinField.getText());
								if (!ffMaxField.getText().isEmpty())
									writeParam(xmlWriter, "maxFeedForward", ffMaxField.getText());
								if (!fbMinField.getText().isEmpty())
									writeParam(xmlWriter, "minFeedback", fbMinField.getText());
								if (!fbMaxField.getText().isEmpty())
									writeParam(xmlWriter, "maxFeedback", fbMaxField.getText());
								if (!iMinField.getText().isEmpty())
									writeParam(xmlWriter, "minInverter", iMinField.getText());
								if (!iMaxField.getText().isEmpty())
									writeParam(xmlWriter, "maxInverter", iMaxField.getText());
							}
							// Params follow a fixed order: size, the source params, output, the
							// optional non-SRE flag, useDictionary, sort, then the optional subset
							// bounds.
							writeParam(xmlWriter, "output", resultXMLFileField.getText());
							if (includeNonSREButton.isSelected()) {
								writeParam(xmlWriter, "resultIncludeNonSRE", "true");
							}
							writeParam(xmlWriter, "useDictionary", useDictionary.isSelected() ? "true" : "false");
							writeParam(xmlWriter, "sort", sortedOrder.isSelected() ? "true" : "false");
							if (subsetFirstField.getText().length() != 0)
								writeParam(xmlWriter, "subsetFirst", subsetFirstField.getText());
							if (subsetLastField.getText().length() != 0)
								writeParam(xmlWriter, "subsetLast", subsetLastField.getText());
							// </params>
							xmlWriter.writeCharacters("\n   ");
							xmlWriter.writeEndElement();
						}

					}
					// </Task>
					xmlWriter.writeCharacters("\n  ");
					xmlWriter.writeEndElement();
				}
			}
			// </tasks>
			xmlWriter.writeCharacters("\n ");
			xmlWriter.writeEndElement();
		}
		// </Request>
		xmlWriter.writeCharacters("\n");
		xmlWriter.writeEndElement();
		// Closes any still-open elements and ends the document before both writers are closed.
		xmlWriter.writeEndDocument();
		
		xmlWriter.close();
		destinationWriter.close();
	}

	/**
	 * Writes one Param on its own line, indented four spaces. name and value become attributes,
	 * which the stream writer escapes, so any field text is written as-is.
	 */
	void writeParam(XMLStreamWriter xmlWriter, String name, String value) throws XMLStreamException {
		xmlWriter.writeCharacters("\n    ");
		xmlWriter.writeStartElement("Param");
		xmlWriter.writeAttribute("name", name);
		xmlWriter.writeAttribute("value", value);
		xmlWriter.writeEndElement();
	}

	/**
	 * Only builds and shows the window; all further work happens in its listeners.
	 */
	public void run() {
		setupView();
	}

}
