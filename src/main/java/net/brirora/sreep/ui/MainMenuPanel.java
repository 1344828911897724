/*
 * Builds the application's launcher: a vertical stack of titled button groups, plus a Quit button
 * pinned below them. Each tool button opens a separate tool by constructing its UI class and
 * calling run. showWithFrame wraps the panel in a frame that ends the process when closed. Main
 * calls showWithFrame when the program starts with no arguments.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MainMenuPanel extends JPanel { 
	private static final long serialVersionUID = 1L;
	
	public MainMenuPanel(final Container parent) {
		// The BorderLayout puts the groups in CENTER and Quit in SOUTH, so Quit stays at the
		// bottom however tall the groups grow.
		setLayout(new BorderLayout());
		
		JPanel buttonGroups = new JPanel();
		// BoxLayout needs its target container passed in; PAGE_AXIS stacks the groups top to
		// bottom in the order they are added below.
		buttonGroups.setLayout(new BoxLayout(buttonGroups, BoxLayout.PAGE_AXIS));
		add(buttonGroups, BorderLayout.CENTER);
		
		{
			// A GridLayout with zero rows and one column allows any number of rows, so each added
			// button gets one full-width row of equal height.
			JPanel singleSRGroup = new JPanel(new GridLayout(0, 1));
			singleSRGroup.setBorder(BorderFactory.createTitledBorder("Shift Register - Single"));
			buttonGroups.add(singleSRGroup);
			JButton designCircuitButton = new JButton("Circuit Designer");
			designCircuitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each click builds a fresh CircuitDesignerUI instead of reusing one, so this
					// panel keeps no state between clicks.
					new CircuitDesignerUI().run();
				}
			});
			// This alignment is only a hint; GridLayout stretches each button to fill its cell
			// regardless.
			designCircuitButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			singleSRGroup.add(designCircuitButton);
			JButton designGFFSRCircuitButton = new JButton("GFFSR Designer");
			designGFFSRCircuitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new GFFSRCircuitDesignerUI().run();
				}
			});
			designGFFSRCircuitButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			singleSRGroup.add(designGFFSRCircuitButton);
			JButton viewCircuitButton = new JButton("Circuit Inspector");
			viewCircuitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new CircuitInspectorUI().run();
				}
			});
			viewCircuitButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			singleSRGroup.add(viewCircuitButton);
			JButton viewGFFSRCircuitButton = new JButton("GFFSR Inspector");
			viewGFFSRCircuitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new GFFSRCircuitInspectorUI().run();
				}
			});
			viewGFFSRCircuitButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			singleSRGroup.add(viewGFFSRCircuitButton);
		}
		
		{
			JPanel bulkSRGroup = new JPanel(new GridLayout(0, 1));
			bulkSRGroup.setBorder(BorderFactory.createTitledBorder("Shift Register - Bulk"));
			buttonGroups.add(bulkSRGroup);
			JButton bulkEnumeratorButton = new JButton("SR-e Enumerator");
			bulkEnumeratorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new SimpleSREEnumeratorUI().run();
				}});
			bulkEnumeratorButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			bulkSRGroup.add(bulkEnumeratorButton);
			JButton dictButton = new JButton("SR-e Dictionary Viewer");
			dictButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dictionary viewer is started through a static run call, unlike the other
					// tools, which are constructed first.
					DictionaryViewerUI.run();
				}});
			dictButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			bulkSRGroup.add(dictButton);
			// The variable is reassigned to a second button; the first one is already in the group
			// and keeps its own listener, so both stay visible.
			bulkEnumeratorButton = new JButton("SR-q-e Enumerator");
			bulkEnumeratorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new SimpleSRQuasiEquivalentsEnumeratorUI().run();
				}});
			bulkEnumeratorButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			bulkSRGroup.add(bulkEnumeratorButton);
			
		}
		{
			JPanel shiftRegisterGroup = new JPanel(new GridLayout(0, 1));
			shiftRegisterGroup.setBorder(BorderFactory.createTitledBorder("Modified Shift Register - Batch Task"));
			buttonGroups.add(shiftRegisterGroup);
			JButton taskWizardButton = new JButton("Create Simulation Task");
			taskWizardButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new MakeSimulationTaskUI().run();
				}
			});
			taskWizardButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			shiftRegisterGroup.add(taskWizardButton);
			JButton runButton = new JButton("Run Request XML File");
			runButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new ProcessRequestXMLFileUI().run();
				}
			});
			runButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			shiftRegisterGroup.add(runButton);
			JButton viewButton = new JButton("View Result XML File");
			viewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new ViewResultXMLFileUI().run();
				}
			});
			viewButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			shiftRegisterGroup.add(viewButton);
			JButton serverButton = new JButton("Start Server (beta)");
			serverButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The server and client launchers catch any exception from run and print it,
					// so a failed start does not escape to the event thread; the other buttons
					// have no such handler.
					try {
						new ServerUI().run();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			serverButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			shiftRegisterGroup.add(serverButton);
			JButton clientButton = new JButton("Start Client (beta)");
			clientButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						new ClientUI().run();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			clientButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			shiftRegisterGroup.add(clientButton);
		}
		{
			JPanel scanChainGroup = new JPanel(new GridLayout(0, 1));
			scanChainGroup.setBorder(BorderFactory.createTitledBorder("Modified Scan Chain"));
			buttonGroups.add(scanChainGroup);
			JButton viewScanChainButton = new JButton("ScanChain-ESR Mapping");
			viewScanChainButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new ScanChainInspectorUI().run();
				}
			});
			viewScanChainButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			scanChainGroup.add(viewScanChainButton);
			JButton compileScanChainStatistics = new JButton("Compile Statistics");
			compileScanChainStatistics.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new ScanChainCompileStatUI().run();
				}
			});
			compileScanChainStatistics.setAlignmentX(JButton.CENTER_ALIGNMENT);
			scanChainGroup.add(compileScanChainStatistics);
		}
		
		{
			// Quit is added straight to this panel, not to buttonGroups, so it sits outside every
			// titled group.
			JButton quitButton = new JButton("Quit");
			quitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Exiting ends the whole JVM, closing any tool windows opened from the other
					// buttons.
					System.exit(0);
				}
			});
			quitButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			add(quitButton, BorderLayout.SOUTH);
		}

		
	}
	
	public static void showWithFrame() {
		JFrame frame = new JFrame("SREEP");
		// Closing the menu window has the same effect as pressing Quit.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		// pack below resizes the frame to the panel's preferred size, so this size does not decide
		// what is finally shown.
		frame.setSize(200, 200);
		// frame.add forwards to the content pane, the same container passed to the panel as its
		// parent.
		frame.add(new MainMenuPanel(frame.getContentPane()),
				BorderLayout.CENTER);
		frame.pack();
		// Letting the platform choose the position must happen before setVisible, which is why it
		// comes after pack and before the frame is shown.
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
	}

}
