/*
 * Builds a Swing panel of checkbox-gated spinners for feed-forward, feedback and inverter minimum
 * and maximum counts, plus optional descendant and ancestor ID fields and an SR-equivalent toggle,
 * and turns the checked entries into a CircuitScaleAndStructureFilter. The constructor builds
 * every widget through setupFilterView, which also builds the preset buttons; each Preset writes
 * checkbox states and values into the same shared spinner models. setStage narrows the spinner
 * ranges to a stage, and createFilter reads only the checked controls. The constructor must run
 * before setStage, addChangeListener or createFilter, since those dereference the widgets it
 * creates.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import net.brirora.sreep.enumerator.CircuitScaleAndStructureFilter;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;

public class CircuitFilterView {
	
	// for FilterView
	boolean showAllOptions;	
	/**
	 * The scroll pane returned by setupFilterView, handed out by getComponent.
	 */
	Component container;
	JButton applyButton;
	JTextField descendantsField;
	JCheckBox descendantsButton;
	JTextField ancestorsField;
	JCheckBox ancestorsButton;
	/**
	 * Shared by the spinners, the presets, setStage and createFilter; the max models start with
	 * minimum -1, the min models with minimum 0.
	 */
	SpinnerNumberModel ffMax, ffMin, fbMax, fbMin, iMax, iMin;
	JCheckBox ffMaxButton, ffMinButton, fbMaxButton, fbMinButton, iMaxButton, iMinButton;
	
	/**
	 * Uses the title "Filter" and the full option set.
	 */
	public CircuitFilterView(ActionListener actionListener) {
		this(actionListener, "Filter", true);
	}
	
	/**
	 * A null actionListener means no Apply button is created.
	 */
	public CircuitFilterView(ActionListener actionListener, String title, boolean showAllOptions) {		
		this.showAllOptions = showAllOptions;
		container = setupFilterView(title, actionListener);
	}
	
	public Component getComponent() {return container;}
	
	/**
	 * The early return uses the stage field, which starts at 0, so calling setStage(0) on a new
	 * view changes nothing and keeps the ranges set up in setupFilterView. Stage 0 removes the
	 * upper bounds; any other stage caps them and then moves the values into range.
	 */
	public void setStage(int s) {
    	if(stage == s)
    		return;
		stage = s;
		if(stage == 0) {
			ffMax.setMinimum(-1);
			fbMax.setMinimum(-1);
			iMax.setMinimum(-1);
			
			ffMin.setMaximum(null);
			ffMax.setMaximum(null);
			fbMin.setMaximum(null);
			fbMax.setMaximum(null);
			iMin.setMaximum(null);
			iMax.setMaximum(null);
		}
		else {
			// Example: stage 3 gives a feed-forward and feedback cap of 3*4/2 = 6 and an inverter
			// cap of 4.
			Integer maxFFFb = stage*(stage + 1)/2;
			Integer maxInverter = stage + 1;

			// setMinimum and setMaximum do not move the current value, so the steps below adjust
			// the values themselves.
			ffMax.setMinimum(0);
			fbMax.setMinimum(0);
			iMax.setMinimum(0);

			ffMin.setMaximum(maxFFFb);
			ffMax.setMaximum(maxFFFb);
			fbMin.setMaximum(maxFFFb);
			fbMax.setMaximum(maxFFFb);
			iMin.setMaximum(maxInverter);
			iMax.setMaximum(maxInverter);


			// An unchecked minimum snaps back to its lower bound; a checked one is kept unless it
			// exceeds the cap, e.g. a checked ffMin of 5 at stage 2 (cap 3) becomes 3.
			if(!ffMinButton.isSelected())
				ffMin.setValue(ffMin.getMinimum());
			else if(ffMin.getNumber().intValue() > maxFFFb)
				ffMin.setValue(maxFFFb);
			// An unchecked maximum always follows the cap, so it tracks the stage; a checked one
			// is only clamped down.
			if(!ffMaxButton.isSelected() || ffMax.getNumber().intValue() > maxFFFb)
				ffMax.setValue(maxFFFb);
			if(!fbMinButton.isSelected())
				fbMin.setValue(fbMin.getMinimum());
			else if(fbMin.getNumber().intValue() > maxFFFb)
				fbMin.setValue(maxFFFb);
				
			if(!fbMaxButton.isSelected() || fbMax.getNumber().intValue() > maxFFFb)
				fbMax.setValue(maxFFFb);
			// Same rules as above with the inverter cap of stage + 1.
			if(!iMinButton.isSelected())
				iMin.setValue(iMin.getMinimum());
			else if(iMin.getNumber().intValue() > maxInverter)
				iMin.setValue(maxInverter);
			if(!iMaxButton.isSelected() || iMax.getNumber().intValue() > maxInverter)
				iMax.setValue(maxInverter);
		}
	}
	
	/**
	 * The listener hears value and bound changes on all six models, including those made by
	 * setStage and by presets, not only user edits.
	 */
	public void addChangeListener(ChangeListener changeListener) {
		ffMax.addChangeListener(changeListener);
		ffMin.addChangeListener(changeListener);
		fbMax.addChangeListener(changeListener);
		fbMin.addChangeListener(changeListener);
		iMax.addChangeListener(changeListener);
		iMin.addChangeListener(changeListener);		
	}
	
	// for Filter only
	boolean showNotSREquivalents = true;
	/**
	 * Read by Preset to decide how a -1 maximum is applied.
	 */
	int stage;
	JPanel presetPane;
		
	/**
	 * With showAllOptions the BorderLayout is replaced by a vertical BoxLayout, so the position
	 * constraints below are ignored and children stack in add order: presets, parameters, then
	 * Apply.
	 */
	Component setupFilterView(String title, ActionListener actionListener) {	
		JPanel filterPane = new JPanel(new BorderLayout());
		JScrollPane filterScrollPane = new JScrollPane(filterPane);
		if(showAllOptions) {
			filterScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			filterPane.setLayout(new BoxLayout(filterPane, BoxLayout.Y_AXIS));
		}
		filterScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		filterScrollPane.setBorder(BorderFactory.createEmptyBorder());
		filterPane.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(), title));

		// In the compact view presets take the stretching CENTER region and the parameters sit
		// above them.
		filterPane.add(setupPresetView(), BorderLayout.CENTER);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel paramsPane = new JPanel(layout);
		ffMinButton = new JCheckBox("Feed-forward Min:");
		// A default SpinnerNumberModel starts at value 0 with no bounds and step 1; only the lower
		// bound is set here.
		JSpinner ffMinField = new JSpinner(ffMin = new SpinnerNumberModel());
		ffMin.setMinimum(0);
		ffMaxButton = new JCheckBox("Feed-forward Max:");
		JSpinner ffMaxField = new JSpinner(ffMax = new SpinnerNumberModel());
		ffMax.setMinimum(-1);
		fbMinButton = new JCheckBox("Feedback Min:");
		JSpinner fbMinField = new JSpinner(fbMin = new SpinnerNumberModel());
		fbMin.setMinimum(0);
		fbMaxButton = new JCheckBox("Feedback Max:");
		JSpinner fbMaxField = new JSpinner(fbMax = new SpinnerNumberModel());
		fbMax.setMinimum(-1);
		iMinButton = new JCheckBox("Inverter Min:");
		JSpinner iMinField = new JSpinner(iMin = new SpinnerNumberModel());
		iMin.setMinimum(0);
		iMaxButton = new JCheckBox("Inverter Max:");
		JSpinner iMaxField = new JSpinner(iMax = new SpinnerNumberModel());
		iMax.setMinimum(-1);
		descendantsButton = new JCheckBox("Show Descendants of [ID]:");
		descendantsField = new JTextField("1:1-2", 15);
		ancestorsButton = new JCheckBox("Show Ancestors of [ID]:");
		ancestorsField = new JTextField("", 15);
		
		// Each row puts the checkbox in column 0 with weight 0 and the spinner in column 1 with
		// weight 1, so the spinners absorb extra width.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0;
		layout.setConstraints(ffMinButton, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		layout.setConstraints(ffMinField, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		layout.setConstraints(ffMaxButton, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		layout.setConstraints(ffMaxField, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		layout.setConstraints(fbMinButton, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		layout.setConstraints(fbMinField, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		layout.setConstraints(fbMaxButton, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		layout.setConstraints(fbMaxField, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		layout.setConstraints(iMinButton, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		layout.setConstraints(iMinField, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		layout.setConstraints(iMaxButton, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		layout.setConstraints(iMaxField, constraints);
		// Reset so the optional rows below get no extra width.
		constraints.weightx = 0;

		// The ID widgets always exist, even when not shown, because createFilter reads their
		// checkboxes; hidden ones stay unchecked.
		if(showAllOptions) {
			constraints.gridy++;
			constraints.gridx = 0;
			layout.setConstraints(descendantsButton, constraints);
			constraints.gridx = 1;
			layout.setConstraints(descendantsField, constraints);
			constraints.gridy++;
			constraints.gridx = 0;
			layout.setConstraints(ancestorsButton, constraints);
			constraints.gridx = 1;
			layout.setConstraints(ancestorsField, constraints);
		}
		
		// GridBagLayout applies the constraints recorded above for each component when it is
		// added.
		paramsPane.add(ffMinButton);
		paramsPane.add(ffMinField);
		paramsPane.add(ffMaxButton);
		paramsPane.add(ffMaxField);
		paramsPane.add(fbMinButton);
		paramsPane.add(fbMinField);
		paramsPane.add(fbMaxButton);
		paramsPane.add(fbMaxField);
		paramsPane.add(iMinButton);
		paramsPane.add(iMinField);
		paramsPane.add(iMaxButton);
		paramsPane.add(iMaxField);
		if(showAllOptions) {
			paramsPane.add(descendantsButton);
			paramsPane.add(descendantsField);
			paramsPane.add(ancestorsButton);
			paramsPane.add(ancestorsField);
		}
		filterPane.add(paramsPane, BorderLayout.NORTH);
		

		final JCheckBox showSREOnlyButton = new JCheckBox("Show SR-Equivalents Only ");
		// Starts unchecked because showNotSREquivalents starts true; the listener keeps the field
		// as the inverse of the checkbox.
		showSREOnlyButton.setSelected(!showNotSREquivalents);
		showSREOnlyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showNotSREquivalents = !showSREOnlyButton.isSelected();
			}
		});
		showSREOnlyButton.setAlignmentX(0.0f);

		// In the compact view this checkbox is never added, so showNotSREquivalents stays true and
		// no SR-equivalent condition is applied.
		if(showAllOptions) {
			constraints.gridy++;
			constraints.gridx = 0;
			layout.setConstraints(showSREOnlyButton, constraints);
			paramsPane.add(showSREOnlyButton);
		}
		
		// Apply goes last; the caller's listener receives the click and can then call
		// createFilter.
		if(actionListener != null) {
			applyButton = new JButton("Apply");
			applyButton.setAlignmentX(0.5f);
			applyButton.addActionListener(actionListener);
			filterPane.add(applyButton, BorderLayout.SOUTH);
		}
		return filterScrollPane;
	}
	
	/**
	 * Each of the six arguments sets one control: null leaves it untouched, an empty string
	 * unchecks it and resets the value to 0 for a minimum or -1 for a maximum, and any other text
	 * checks it and uses the decoded number.
	 */
	class Preset implements ActionListener {
		boolean ffMinSelected, ffMaxSelected, fbMinSelected, fbMaxSelected, iMinSelected, iMaxSelected;
    	Integer ffMinValue, ffMaxValue, fbMinValue, fbMaxValue, iMinValue, iMaxValue;
    	
		Preset(String ffmin, String ffmax, String fbmin, String fbmax, String imin, String imax) {

			// Checked state depends only on non-empty text, independent of the value set below.
			ffMinSelected = ffmin != null && ffmin.length() != 0;
			ffMaxSelected = ffmax != null && ffmax.length() != 0;
			fbMinSelected = fbmin != null && fbmin.length() != 0;
			fbMaxSelected = fbmax != null && fbmax.length() != 0;
			iMinSelected = imin != null && imin.length() != 0;
			iMaxSelected = imax != null && imax.length() != 0;
			// Integer.decode also accepts hex and octal prefixes and throws NumberFormatException
			// on other text; the presets here pass only "", "0" and "1".
			if(ffmin != null) {
				if(ffmin.length() == 0)
					ffMinValue = 0;
				else
					ffMinValue = Integer.decode(ffmin);
			}
			if(ffmax != null) {
				if(ffmax.length() == 0)
					ffMaxValue = -1;
				else
					ffMaxValue = Integer.decode(ffmax);
			}
			if(fbmin != null) {
				if(fbmin.length() == 0)
					fbMinValue = 0;
				else
					fbMinValue = Integer.decode(fbmin);
			}
			if(fbmax != null) {
				if(fbmax.length() == 0)
					fbMaxValue = -1;
				else
					fbMaxValue = Integer.decode(fbmax);
			}
			if(imin != null) {
				if(imin.length() == 0)
					iMinValue = 0;
				else
					iMinValue = Integer.decode(imin);
			}
			if(imax != null) {
				if(imax.length() == 0)
					iMaxValue = -1;
				else
					iMaxValue = Integer.decode(imax);
			}
		}

        /**
         * Applies the stored state to the shared checkboxes and models; a -1 maximum at a nonzero
         * stage is replaced by the model's current upper bound, e.g. 6 for feed-forward at stage
         * 3.
         */
        public void actionPerformed(ActionEvent e) {
        	ffMinButton.setSelected(ffMinSelected);
        	if(ffMinValue != null)
        		ffMin.setValue(ffMinValue);

        	ffMaxButton.setSelected(ffMaxSelected);
        	if(ffMaxValue != null) {
        		if(stage != 0 && ffMaxValue.intValue() == -1)
        			ffMax.setValue(ffMax.getMaximum());
        		else
        			ffMax.setValue(ffMaxValue);
        	}

        	fbMinButton.setSelected(fbMinSelected);
        	if(fbMinValue != null)
        		fbMin.setValue(fbMinValue);

        	fbMaxButton.setSelected(fbMaxSelected);
        	if(fbMaxValue != null) {
        		if(stage != 0 && fbMaxValue.intValue() == -1)
        			fbMax.setValue(fbMax.getMaximum());
        		else
        			fbMax.setValue(fbMaxValue);
        	}

        	iMinButton.setSelected(iMinSelected);
        	if(iMinValue != null)
        		iMin.setValue(iMinValue);

        	iMaxButton.setSelected(iMaxSelected);
        	if(iMaxValue != null) {
        		if(stage != 0 && iMaxValue.intValue() == -1)
        			iMax.setValue(iMax.getMaximum());
        		else
        			iMax.setValue(iMaxValue);
        	}
        }
    }


	/**
	 * The full view shows 8 buttons in 2 columns; the compact view shows the 5 presets available
	 * to both views in 5 columns under a "PRESET" title.
	 */
	JPanel setupPresetView() {	
		JPanel presetPane = new JPanel();
		if(showAllOptions) {
			presetPane.setLayout(new GridLayout(0, 2));
			presetPane.setBorder(BorderFactory.createEtchedBorder());
		}
		else {
			presetPane.setLayout(new GridLayout(0, 5));
			presetPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "PRESET"));
		}
		if(showAllOptions) {
			JButton SR = new JButton("SR");
			// Leaves all minimums unchecked at 0 and checks all three maximums at 0.
			SR.addActionListener(new Preset("", "0", "", "0", "", "0"));
			presetPane.add(SR);
		}
		JButton I2SR = new JButton("I2SR");
		// Same as SR but requires at least one inverter and leaves the inverter maximum unchecked.
		I2SR.addActionListener(new Preset("", "0", "", "0", "1", ""));
		presetPane.add(I2SR);
		
		JButton LF2SR = new JButton("LF2SR");
		LF2SR.addActionListener(new Preset("1", "", "", "0", "", "0"));
		presetPane.add(LF2SR);
		
		JButton LF2I2SR = new JButton("I2LF2SR");
		LF2I2SR.addActionListener(new Preset("1", "", "", "0", "1", ""));
		presetPane.add(LF2I2SR);

		JButton LFSR = new JButton("LFSR");
		LFSR.addActionListener(new Preset("", "0", "1", "", "", "0"));
		presetPane.add(LFSR);
		
		JButton LFI2SR = new JButton("I2LFSR");
		LFI2SR.addActionListener(new Preset("", "0", "1", "", "1", ""));
		presetPane.add(LFI2SR);
		
		if(showAllOptions) {
			JButton LF2LFSR = new JButton("LF2LFSR");
			LF2LFSR.addActionListener(new Preset("1", "", "1", "", "", "0"));
			presetPane.add(LF2LFSR);
		
			JButton LF2LFI2SR = new JButton("I2LF2LFSR");
			LF2LFI2SR.addActionListener(new Preset("1", "", "1", "", "1", ""));
			presetPane.add(LF2LFI2SR);
		}
		
		return presetPane;
	}

	
	
	/**
	 * Copies each checked control into the filter's connection constraints; ID text is passed
	 * through unparsed.
	 */
	CircuitScaleAndStructureFilter createFilter() {		
		CircuitScaleAndStructureFilter filter = new CircuitScaleAndStructureFilter();
		XSRConnectionConstraints connectionConstraints = filter.getConnectionConstrains();
		boolean emptyFilter = true;
		if(ffMinButton.isSelected()) {
			connectionConstraints.setMinFeedForward(ffMin.getNumber().intValue());
			emptyFilter = false;
		}
		if(ffMaxButton.isSelected()) {
			connectionConstraints.setMaxFeedForward(ffMax.getNumber().intValue());
			emptyFilter = false;
		}
		if(fbMinButton.isSelected()) {
			connectionConstraints.setMinFeedback(fbMin.getNumber().intValue());
			emptyFilter = false;
		}
		if(fbMaxButton.isSelected()) {
			connectionConstraints.setMaxFeedback(fbMax.getNumber().intValue());
			emptyFilter = false;
		}
		if(iMinButton.isSelected()) {
			connectionConstraints.setMinInverter(iMin.getNumber().intValue());
			emptyFilter = false;
		}
		if(iMaxButton.isSelected()) {
			connectionConstraints.setMaxInverter(iMax.getNumber().intValue());
			emptyFilter = false;
		}
		if(descendantsButton.isSelected()) {
			filter.setDescendantOf(descendantsField.getText());
			emptyFilter = false;
		}
		if(ancestorsButton.isSelected()) {
			filter.setAncestorOf(ancestorsField.getText());
			emptyFilter = false;
		}
		if(!showNotSREquivalents) {
			filter.setSREquivalent(Boolean.TRUE);
			emptyFilter = false;
		}
		
		// Returns null when no control was checked and SR-only is off, so callers must handle the
		// no-filter case.
		return emptyFilter? null : filter;
	}

}
