/*
 * Reads every MainTask entry from a request document and runs each one on its own thread, with a
 * small progress window per task. The constructor builds and shows the window first, then
 * registers a listener that reacts when the task ends. If the task finished normally, the user can
 * open its output in the result viewer, or the output opens directly when showResult is set.
 * Closing the window only asks the task to cancel; the window is disposed by the end listener. A
 * cancellation surfaces in run as an exception whose message is "Canceled", which is not printed.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.Reader;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.task.MainTask;
import net.brirora.sreep.task.MainTaskListener;

public class TaskUI implements Runnable {
  String title;
  MainTask task;
  JFrame frame;
  
  public static void show(String title, Reader requestSource) throws Exception {
    show(title, requestSource, false);
  }
  
  public static void show(String title, Reader requestSource, boolean showResult) throws Exception {
    // Every task is constructed, and so gets its window, on the calling thread before its worker
    // thread starts.
    MainTask[] tasks = RequestDocumentReader.readAll(requestSource, "MainTask");
    for(MainTask t : tasks) {
      new Thread(new TaskUI(title, t, showResult)).start();
    }
  }
  
  TaskUI(String title, MainTask task) {
    this(title, task, false);
  }
  
  TaskUI(String title, MainTask task, boolean showResult) {
    this.title = title;
    this.task = task;
    // The frame must exist before the listener is added, because taskEnd hides and disposes it.
    setupView();
    task.addListener(new MainTaskListener() {
      public void taskEnd() {
        frame.setVisible(false);
        if(task.isDone()) {
          // 1 is the index of "View Result"; showResult opens the result directly
          int result = 1;
          if(!showResult) {
            result = JOptionPane.showOptionDialog(null, title, "Done.", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[] { "OK", "View Result" }, null);
          }
          if(result == 1) {
            File f = task.getOutput();
            if(f != null) {
              // Only output files whose name contains "-result.xml" are opened; for any other
              // output, or a null one, the dialog simply closes.
              if(f.getName().indexOf("-result.xml") != -1) {
                new ViewResultXMLFileUI().run(f);
              }
            }
          }
        }
        // Runs whether the task completed or was cancelled, so every window is released once its
        // task ends.
        frame.dispose();
      }
    });
  }
  
  void setupView() {
    frame = new JFrame(title);
    frame.setLayout(new BorderLayout());
    // The close button does not dispose the frame, so the window stays up until the task reports
    // its end.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowListener() {
      public void windowActivated(WindowEvent e) {
      }
      public void windowClosed(WindowEvent e) {
      }
      public void windowClosing(WindowEvent e) {
        task.cancel();
      }
      public void windowDeactivated(WindowEvent e) {
      }
      public void windowDeiconified(WindowEvent e) {
      }
      public void windowIconified(WindowEvent e) {
      }
      public void windowOpened(WindowEvent e) {
      }
    });
    frame.add(new ProgressView(task));
    frame.setSize(300, 100);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
  
  public void run() {
    try {
      task.run();
    } catch(Exception e) {
      if(!"Canceled".equals(e.getMessage())) e.printStackTrace();
    }
  }
}
