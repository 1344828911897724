/*
 * Lets the user browse a result XML file. The window has a filterable circuit list paged 1000
 * entries at a time, a sorted result-info list of statistics and parameters, and an inspector for
 * the selected circuit. run picks a file, run(File) stores it and builds the view, and setupView
 * then starts load and loadInfo. Each load cancels the previous Loader. The new one starts two
 * threads: one parses the file into a queue, and the other reads the queue through an optional
 * filter and the current range, posting entries to the list on the event thread. The loader field
 * marks the load that is current.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.enumerator.CircuitScaleAndStructureFilter;
import net.brirora.sreep.enumerator.FilteredEnumerator;
import net.brirora.sreep.enumerator.QueuedResultEnumerator;
import net.brirora.sreep.enumerator.RangeSubsetEnumerator;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.io.ResultDocumentReader;

public class ViewResultXMLFileUI {
  private static final long serialVersionUID = 1L;
  File sourceFile;
  
  void setFile(File sourceFile) {
    this.sourceFile = sourceFile;
  }
  
  /**
   * The current page is subsetFirst..subsetLast, starting at 1..1000 and moving in steps of 1000.
   */
  final long subsetWindowSize = 1000;
  long subsetFirst = 1;
  long subsetLast = subsetWindowSize;
  
  void showError(Throwable e) {
    e.printStackTrace();
  }
  
  class ListReloader implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      load();
    }
  }
  /**
   * One shared listener is handed to the filter view so that changing the filter reloads the list.
   */
  ListReloader sharedReloader = new ListReloader();
  
  Loader loader;
  /**
   * Set by loadInfo so that a reader thread does not start a second statistics pass.
   */
  boolean infoLoaded;
  void load() {
    // Stops the previous parse. Replacing the field also keeps the old loader's finally block from
    // resetting the title.
    if(loader != null) loader.cancel();
    loader = new Loader();
    loader.start();
  }
  class Loader {
    QueuedResultEnumerator resultEnumerator;
    ResultDocumentReader reader;
    DefaultListModel circuitListModel = new DefaultListModel();
    Loader() {
      try {
        resultEnumerator = new QueuedResultEnumerator();
        reader = new ResultDocumentReader(sourceFile, 0, -1, resultEnumerator.createResultListener());
        // A fresh model is installed at once, so the list empties as soon as a reload begins.
        circuitList.setModel(circuitListModel);
      } catch(Exception e) {
        showError(e);
      }
    }
    public void start() {
      new Thread(new Runnable() {
        public void run() {
          try {
            // The title shows "(Loading...)" until this thread's parse ends.
            setTitle(title + " (Loading...)");
            reader.read();
            if(!infoLoaded) {
              loadInfo();
            }
          } catch(Exception e) {
            // "Canceled" is the message of a parse stopped through cancel, so it is not reported
            // as an error.
            if(!"Canceled".equals(e.getMessage()))
              showError(e);
          } finally {
            try {
              SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                  // Only the loader that is still current restores the title and clears the field;
                  // a loader that was superseded leaves both alone.
                  if(loader == Loader.this) {
                    setTitle(title);
                    loader = null;
                  }
                }
              });
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
        }
      }).start();
      new Thread(new Runnable() {
        // Entries are numbered from the page start, so the first entry on the second page reads
        // "[1001] ...".
        long loadingIndex = subsetFirst;
        public void run() {
          try {
            XSREnumerator e;
            // A null filter means every circuit in the queue is considered.
            CircuitScaleAndStructureFilter f = filterView.createFilter();
            if(f != null) {
              e = new FilteredEnumerator(resultEnumerator, f);
            } else {
              e = resultEnumerator;
            }
            // The range is applied after the filter, so the page positions count filtered circuits
            // only.
            e = new RangeSubsetEnumerator(e,
                BigInteger.valueOf(subsetFirst), BigInteger.valueOf(subsetLast));
            while(e.hasNext()) {
                final CircuitConfiguration c = e.next();
                addToList("[" + loadingIndex + "] " + c.toString());
                loadingIndex++;
            }
            // drain the rest so the reader is not blocked
            while(resultEnumerator.hasNext()) {
              resultEnumerator.next();
            }
          } catch(Throwable e) {
            showError(e);
          }
        }
      }).start();
    }
    void cancel() {
      reader.cancel();
    }
    /**
     * The model is changed only on the event thread; the worker thread just queues the update.
     */
    void addToList(final String value) throws Exception {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          circuitListModel.addElement(value);
        }
      });
    }
    void setTitle(final String value) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          frame.setTitle(value);
        }
      });
    }
  }

  /**
   * Makes a second, separate pass over the file with a listener that ignores every result. The
   * statistics and parameters are read only after that parse ends. Statistic lines begin with a
   * space, which sorts before 'p', so after sorting all statistics come before the "param:" lines.
   */
  void loadInfo() throws Exception {
    infoLoaded = true;
    final ResultDocumentReader reader = new ResultDocumentReader(sourceFile, 0, -1, new SREEPResultListener() {
      public void addResult(SREEPResult result) throws Exception {
      }
      public void endTask() throws Exception {
      }
      public void startTask() throws Exception {
      }
    });
    new Thread(new Runnable() {
      public void run() {
        try{
          reader.read();
          final Vector<String> resultInfo = new Vector<String>();
          Map<String, String> statistics = reader.getStatistics();
          for(String key : statistics.keySet()) {
            resultInfo.add(" " + key + "=" + statistics.get(key));
          }
          statistics = reader.getParams();
          for(String key : statistics.keySet()) {
            resultInfo.add("param:" + key + "=" + statistics.get(key));
          }
          Collections.sort(resultInfo);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // The finished list replaces the placeholder rows on the event thread.
              resultInfoList.setListData(resultInfo);
            }
          });
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }
  
  JFrame frame;
  String title;
  JList circuitList;
  JList resultInfoList;
  CircuitFilterView filterView;
  
  void setupView() throws Exception {
    title = sourceFile.getName();
    // Temporary result files get the title "SREEP" instead of their file name.
    if(title.startsWith("sreep-temp")) {
      title = "SREEP";
    }
    frame = new JFrame(title);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setLayout(new BorderLayout());
    frame.setSize(600, 600);
    
    JPanel resultInfoPanel = new JPanel(new BorderLayout());
    resultInfoPanel.add(new TitlePanel("Result Info"), BorderLayout.NORTH);
    // The placeholder's trailing spaces widen the list's preferred size before the frame is
    // packed.
    resultInfoList = new JList(new String[] {"Loading...                            ", ".", "."});
    resultInfoList.setRequestFocusEnabled(false);
    JScrollPane resultInfo = new JScrollPane(resultInfoList);
    resultInfo.setBorder(BorderFactory.createEmptyBorder());
    resultInfoPanel.add(resultInfo, BorderLayout.CENTER);
    
    JSplitPane frontSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    frontSplitPane.setBorder(BorderFactory.createEmptyBorder());
    frontSplitPane.setDividerSize(6);
    frame.add(frontSplitPane, BorderLayout.CENTER);
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setBorder(BorderFactory.createEmptyBorder());
    splitPane.setOneTouchExpandable(true);
    splitPane.setBottomComponent(resultInfoPanel);
    splitPane.setTopComponent(setupCircuitsView());
    frontSplitPane.setLeftComponent(splitPane);
    
    frontSplitPane.setRightComponent(setupInspectorView());
    
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    
    // The view must be built first, because load installs its model on circuitList and loadInfo
    // fills resultInfoList.
    load();
    loadInfo();
  }
  
  Component setupCircuitsView() {
    JPanel circuitListPane = new JPanel(new BorderLayout());
    circuitListPane.setBorder(BorderFactory.createEmptyBorder());
    
    JSplitPane circuitsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    circuitsSplitPane.setBottomComponent(circuitListPane);
    
    circuitList = new JList();
    filterView = new CircuitFilterView(sharedReloader);
    circuitsSplitPane.setTopComponent(filterView.getComponent());
    JScrollPane circuitListScroller = new JScrollPane(circuitList);
    circuitListScroller.setBorder(BorderFactory.createEmptyBorder());
    circuitListPane.add(circuitListScroller, BorderLayout.CENTER);
    
    JPanel circuitListControllerPane = new JPanel();
    
    JButton loadPrevButton = new JButton("<<");
    loadPrevButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Steps back only while a full window lies before the page, so subsetFirst never drops
        // below 1.
        if(subsetFirst > subsetWindowSize) {
          subsetFirst -= subsetWindowSize;
          subsetLast -= subsetWindowSize;
          load();
        }
      }});
    circuitListControllerPane.add(loadPrevButton);
    
    JButton loadNextButton = new JButton(">>");
    loadNextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // There is no upper bound here; paging past the end just produces an empty list.
        subsetFirst += subsetWindowSize;
        subsetLast += subsetWindowSize;
        load();
      }});
    circuitListControllerPane.add(loadNextButton);
    
    circuitListPane.add(circuitListControllerPane, BorderLayout.SOUTH);
    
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
    
    // Selecting an entry parses the circuit text back out of its label and shows it in the
    // inspector.
    circuitList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        try{
          Object selection = circuitList.getSelectedValue();
          if(selection != null) {
            // list entries look like "[index] circuit"
            diagramView.setCircuitConfiguration(StandardCircuitConfiguration.createImmutable(selection.toString().split(" ")[1]));
          }
        } catch(Exception ex) {
          ex.printStackTrace();
          // A parse failure is printed and also shown to the user; the inspector keeps its
          // previous circuit.
          JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
      }});
    
    inspectorPane.add(diagramView, BorderLayout.CENTER);
    inspectorPane.add(new TitlePanel("Circuit Inspector"), BorderLayout.NORTH);
    
    return inspectorPane;
  }
  
  public void run() {
    // The chooser opens in a "result" directory relative to the working directory. Any choice
    // other than approve does nothing.
    JFileChooser chooser = new JFileChooser("result");
    switch(chooser.showOpenDialog(null)) {
    case JFileChooser.APPROVE_OPTION:
      File file = chooser.getSelectedFile();
      run(file);
      break;
    default:
    }
  }
  
  public void run(File file) {
    try {
      setFile(file);
      setupView();
    } catch(Exception e) {
      e.printStackTrace();
      // A file that fails during view setup is reported in a dialog instead of being thrown.
      JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "", JOptionPane.ERROR_MESSAGE);
    }
  }
}
