/*
 * Builds a Swing window that lists the SR-equivalent dictionaries for stages 2 to 6 that
 * DictionaryFactory can supply, shows summary figures for the selected one, and pages through its
 * circuits 1000 at a time. The constructor's order matters: setupView creates every JList,
 * setupSource then fills the source list, and updateView loads the first selection. Selecting a
 * source replaces the info list and calls load. load fills a new circuit list model from a
 * background thread. Selecting a circuit parses its ID from the list text and shows it in the
 * inspector. The paging window subsetFirst..subsetLast is shared by load and the Prev/Next
 * buttons.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirora.sreep.Constants;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.dictionary.DictionaryFactory;
import net.brirora.sreep.enumerator.CircuitScaleAndStructureFilter;
import net.brirora.sreep.enumerator.CountableXSREnumerator;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.FilteredEnumerator;
import net.brirora.sreep.enumerator.RangeSubsetEnumerator;
import net.brirora.sreep.enumerator.SmartI2SREnumerator;
import net.brirora.sreep.enumerator.XSREnumerator;

public class DictionaryViewerUI {

	public DictionaryViewerUI() {
		setupView();
		setupSource();
		updateView();
	}

	/**
	 * Supplies circuits and summary rows for one list entry; its toString is what the source list
	 * and the window title show.
	 */
	public static abstract class Source {
		public abstract XSREnumerator createEnumerator();

		public abstract ListModel createInfo();

		/**
		 * Returns an empty model at once and fills it from a new thread, so the caller never waits
		 * on enumeration. Circuits are filtered when a filter is given, then cut to the 1-based
		 * range subsetFirst..subsetLast. For example, with 1001..2000 the entries read "[1001]
		 * ...", "[1002] ...". Any Throwable is printed and stops the load, leaving whatever rows
		 * were already added. A later call makes a new model; earlier threads keep adding to their
		 * own models, which are no longer displayed.
		 */
		public ListModel createCircuits(final CircuitScaleAndStructureFilter filter,
				final BigInteger subsetFirst, final BigInteger subsetLast) {

			final DefaultListModel circuitListModel = new DefaultListModel();

			Thread createThread = new Thread(new Runnable() {

				// Touched only by the worker thread; it labels each row with its position in the
				// filtered sequence.
				BigInteger loadingIndex = subsetFirst;

				@Override
				public void run() {
					try {
						XSREnumerator enumerator = createEnumerator();

						final XSREnumerator filteredEnumerator;
						if (filter != null) {
							filteredEnumerator = new FilteredEnumerator(
									enumerator, filter);
						} else {
							filteredEnumerator = enumerator;
						}

						RangeSubsetEnumerator subsetEnumerator = new RangeSubsetEnumerator(
								filteredEnumerator, subsetFirst, subsetLast);

						while (subsetEnumerator.hasNext()) {
							CircuitConfiguration c = subsetEnumerator.next();
							addToListLater("[" + loadingIndex + "] "
									+ c.toString());
							loadingIndex = loadingIndex.add(BigInteger.ONE);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// Posts each add to the event dispatch thread, because Swing models must be
				// changed there, not on the worker.
				private void addToListLater(final String value)
						throws Exception {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							circuitListModel.addElement(value);
						};
					});
				}

			});
			createThread.start();
			return circuitListModel;
		}
	}

	class DictionarySource extends Source {
		int stage;

		DictionarySource(int stage) {
			this.stage = stage;
		}

		@Override
		public String toString() {
			return stage + "-stage SR-equivalents Dictionary";
		}

		CountableXSREnumerator createRootEnumerator() {
			return EnumeratorFactory.getSharedInstance()
					.createDictionaryEnumerator(stage, 0, -1, 0, -1);
		}

		@Override
		public XSREnumerator createEnumerator() {
			return new SmartI2SREnumerator(createRootEnumerator(), stage, 0,
					-1, null, false);
		}

		/**
		 * Summary rows. sre is (estimateTotalXSR(stage-1, I2SR) + 1) times the root enumerator's
		 * count, and dicsize is the same with stage. For example, an estimate of 4 and a count of
		 * 10 give 50. total is the ALL-class estimate for the stage.
		 */
		@Override
		public ListModel createInfo() {
			CountableXSREnumerator enumerator = createRootEnumerator();
			DefaultListModel info = new DefaultListModel();
			info.addElement("stage=" + stage);
			info.addElement("sre="
					+ EnumeratorFactory
							.getSharedInstance()
							.estimateTotalXSR(stage - 1, Constants.SRClass.I2SR)
							.add(BigInteger.ONE)
							.multiply(enumerator.getTotalCount()));
			info.addElement("dicsize="
					+ EnumeratorFactory.getSharedInstance()
							.estimateTotalXSR(stage, Constants.SRClass.I2SR)
							.add(BigInteger.ONE)
							.multiply(enumerator.getTotalCount()));
			info.addElement("total="
					+ EnumeratorFactory.getSharedInstance().estimateTotalXSR(
							stage, Constants.SRClass.ALL));
			return info;
		}

	}

	void setupSource() {
		DefaultListModel listModel = new DefaultListModel();
		// Offers stages 2 to 6, skipping any stage for which getDictionary returns null.
		for (int i = 2; i <= 6; i++) {
			if (DictionaryFactory.getDictionary(i) != null) {
				listModel.addElement(new DictionarySource(i));
			}
		}
		sourceList.setModel(listModel);
	}

	/**
	 * Page size. With the starting values, the first page covers circuits 1..1000.
	 */
	final BigInteger subsetWindowSize = BigInteger.valueOf(1000);
	BigInteger subsetFirst = BigInteger.ONE;
	BigInteger subsetLast = subsetWindowSize;

	void showError(Throwable e) {
		e.printStackTrace();
	}

	ListReloader sharedReloader = new ListReloader();

	JFrame frame;

	String title;
	JList circuitList;
	JList resultInfoList;

	CircuitFilterView filterView;
	Source lastSelection;

	class ListReloader implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			load();
		}

	}

	/**
	 * Reloads with the current filter and page. The Prev/Next buttons and the filter view's
	 * reloader call this, as does updateView.
	 */
	void load() {
		circuitList.setModel(getSelectedSource().createCircuits(
				filterView.createFilter(), subsetFirst, subsetLast));
	}

	JList sourceList;

	Source getSelectedSource() {
		return (Source) sourceList.getSelectedValue();
	}

	/**
	 * Runs on every selection event. It does nothing while the selection is unchanged; at startup
	 * both values are null, so it returns. Any exception, such as one from a null selection, is
	 * printed.
	 */
	void updateView() {
		try {
			Source selection = getSelectedSource();
			if (lastSelection == selection) {
				return;
			}
			lastSelection = selection;
			title = selection.toString();
			frame.setTitle(title);
			resultInfoList.setModel(selection.createInfo());
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setupView() {
		frame = new JFrame("Viewer");
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		frame.setSize(600, 600);

		// Left of this split holds the sources and circuits; right holds the inspector.
		JSplitPane frontSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		frontSplitPane.setBorder(BorderFactory.createEmptyBorder());
		frontSplitPane.setDividerSize(6);

		frame.add(frontSplitPane, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setDividerSize(6);
		// The circuits view must be built before the inspector, which attaches its listener to
		// circuitList.
		splitPane.setLeftComponent(setupSourceView());
		splitPane.setRightComponent(setupCircuitsView());

		frontSplitPane.setLeftComponent(splitPane);
		frontSplitPane.setRightComponent(setupInspectorView());

		// A proportional divider location is applied against the pane's current size, so it is set
		// after pack.
		frame.pack();
		splitPane.setDividerLocation(0.4);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	Component setupSourceView() {

		JPanel sourceListPanel;
		{
			sourceList = new JList();
			JScrollPane sourceListScroller = new JScrollPane(sourceList);
			sourceListScroller.setBorder(BorderFactory.createEmptyBorder());

			sourceListPanel = new JPanel(new BorderLayout());
			sourceListPanel.add(new TitlePanel("Sources"), BorderLayout.NORTH);
			sourceListPanel.add(sourceListScroller, BorderLayout.CENTER);

			sourceList.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							updateView();
						}
					});
		}

		JPanel resultInfoPanel = new JPanel(new BorderLayout());
		{
			resultInfoPanel
					.add(new TitlePanel("Source Info"), BorderLayout.NORTH);
			// The trailing spaces widen the list's initial preferred width.
			resultInfoList = new JList(new String[] { "Loading...                            ",
					".", "." });
			resultInfoList.setRequestFocusEnabled(false);
			JScrollPane resultInfo = new JScrollPane(resultInfoList);
			resultInfo.setBorder(BorderFactory.createEmptyBorder());
			resultInfoPanel.add(resultInfo, BorderLayout.CENTER);
		}

		JSplitPane container = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				sourceListPanel, resultInfoPanel);
		container.setOneTouchExpandable(true);

		return container;
	}

	Component setupCircuitsView() {
		JPanel circuitListPane = new JPanel(new BorderLayout());
		circuitListPane.setBorder(BorderFactory.createEmptyBorder());
		JSplitPane circuitsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		circuitsSplitPane.setBottomComponent(circuitListPane);
		{
			circuitList = new JList();
			filterView = new CircuitFilterView(sharedReloader);
			circuitsSplitPane.setTopComponent(filterView.getComponent());

			{
				JScrollPane circuitListScroller = new JScrollPane(circuitList);
				circuitListScroller
						.setBorder(BorderFactory.createEmptyBorder());

				circuitListPane
						.add(circuitListScroller, BorderLayout.CENTER);
			}

			{
				JPanel circuitListControllerPane = new JPanel();

				// Prev button
				{
					JButton loadPrevButton = new JButton("<<");
					loadPrevButton.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							// Stops at the first page. From 1001..2000, a click gives 1..1000; a
							// further click is ignored.
							if (!subsetFirst.equals(BigInteger.ONE)) {
								subsetFirst = subsetFirst
										.subtract(subsetWindowSize);
								subsetLast = subsetLast
										.subtract(subsetWindowSize);
								load();
							}
						}
					});
					circuitListControllerPane.add(loadPrevButton);
				}

				// Next button
				{
					JButton loadNextButton = new JButton(">>");
					loadNextButton.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Has no upper bound; a page past the end simply loads no rows.
							subsetFirst = subsetFirst.add(subsetWindowSize);
							subsetLast = subsetLast.add(subsetWindowSize);
							load();
						}
					});
					circuitListControllerPane.add(loadNextButton);
				}

				circuitListPane.add(circuitListControllerPane,
						BorderLayout.SOUTH);
			}
		}

		JPanel circuitsPane = new JPanel(new BorderLayout());
		circuitsPane.add(new TitlePanel("Circuits"), BorderLayout.NORTH);
		circuitsPane.add(circuitsSplitPane, BorderLayout.CENTER);
		circuitsPane.setPreferredSize(new Dimension(400, 600));
		circuitsSplitPane.setDividerLocation(300);
		return circuitsPane;
	}

	JPanel setupInspectorView() {
		JPanel inspectorPane = new JPanel(new BorderLayout());
		inspectorPane.setPreferredSize(new Dimension(300, 500));

		final CircuitInspectorView diagramView = new CircuitInspectorView();

		circuitList.addListSelectionListener(new ListSelectionListener() {

			// Takes the token after the first space, so "[5] X" yields "X". A parse or display
			// error is printed and shown in a dialog.
			public void valueChanged(ListSelectionEvent e) {
				try {
					Object selection = circuitList.getSelectedValue();
					if (selection != null) {
						// list entries read "[index] circuitID"
						diagramView
								.setCircuitConfiguration(StandardCircuitConfiguration
										.createImmutable(selection.toString()
												.split(" ")[1]));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null,
							"Error. " + ex.toString(), "",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		inspectorPane.add(diagramView, BorderLayout.CENTER);
		inspectorPane.add(new TitlePanel("Circuit Inspector"),
				BorderLayout.NORTH);

		return inspectorPane;
	}

	/**
	 * Builds the window; a construction failure is printed and reported in an error dialog.
	 */
	public static void run() {
		try {
			new DictionaryViewerUI();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
