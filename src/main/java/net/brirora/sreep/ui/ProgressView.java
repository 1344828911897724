/*
 * Swing panel that reports the progress of a MainTask, with a label above a row holding a progress
 * bar and a button that pauses or resumes the task. The bar is given the task's own progress
 * model, so the task's updates show without further code here, and a listener on the task changes
 * the button text when it is paused or resumed. The constructor builds the widgets before binding
 * the task because setTask writes to progressBar and suspendResumeButton.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.brirora.sreep.task.MainTask;
import net.brirora.sreep.task.MainTaskListener;

public class ProgressView extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private JLabel label;
	private JProgressBar progressBar;
	private JButton suspendResumeButton;
	
	MainTask task;

	public ProgressView(MainTask task) {
		setupView();
		setTask(task);
	}

	private void setupView() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		label = new JLabel("");
		label.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		JPanel progressPanel = new JPanel();
		progressPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		progressBar = new JProgressBar(0, 100);
		suspendResumeButton = new JButton("Suspend");
		suspendResumeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The click reads the task's state at that moment, and the button text is changed
				// only by the listener callbacks in setTask.
				if (task.isPaused())
					task.resume();
				else
					task.pause();
			}
		});
		add(label);
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.LINE_AXIS));
		progressPanel.add(progressBar, BorderLayout.CENTER);
		progressPanel.add(suspendResumeButton, BorderLayout.EAST);
		add(progressPanel);
	}

	private void setTask(MainTask task) {
		this.task = task;
		// Replacing the model also replaces the 0 to 100 range given when the bar was built, so
		// the task's model decides the range.
		progressBar.setModel(task.getProgressModel());
		task.addListener(new MainTaskListener() {
			public void taskPaused() {
				suspendResumeButton.setText("Resume");	
			}

			public void taskResumed() {
				suspendResumeButton.setText("Suspend");
			}
		});
	}

}
