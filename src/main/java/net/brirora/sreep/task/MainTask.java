/*
 * Base for long-running jobs that holds string parameters, an output file and listeners told of
 * start, progress, pause, resume and end. run wraps doRun with start and end events, while pause
 * and resume change state only when the subclass hook agrees. Progress is a BigInteger that is
 * mapped to a 0 to 100 percent Swing range model.
 */
package net.brirora.sreep.task;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;

public abstract class MainTask {

    ArrayList<MainTaskListener> listeners = new ArrayList<MainTaskListener>();
    Map<String, String> params = new HashMap<String, String>();
    File outputFile;
    boolean paused;
    boolean done;

    public MainTask() {
    }

    /**
     * A null value deletes the key, so getParam then returns null for it.
     */
    public void setParam(String name, String value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    public String getParam(String name) {
        return params.get(name);
    }

    /**
     * Returns the live map rather than a copy, so callers' edits change this task's parameters.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public String getName() {
        return null; // no name
    }

    public int getVersion() {
        return 0; // no version
    }

    public File getOutput() {
        return outputFile;
    }

    public void setOutput(File outputFile) {
        this.outputFile = outputFile;
    }

    public void addListener(MainTaskListener listener) {
        listeners.add(listener);
    }

    public void run() throws Exception {
        for (MainTaskListener l : listeners) {
            l.taskStart();
        }
        try {
            // done is set only when doRun returns normally; taskEnd still fires if it throws.
            doRun();
            done = true;
        } finally {
            for (MainTaskListener l : listeners) {
                l.taskEnd();
            }
        }
    }

    protected abstract void doRun() throws Exception;

    protected abstract boolean doPause();

    protected abstract boolean doResume();

    public abstract void cancel();

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        // Nothing changes and no listener is told unless doPause reports success.
        if (doPause()) {
            paused = true;
            for (MainTaskListener l : listeners) {
                l.taskPaused();
            }
        }
    }

    public void resume() {
        if (doResume()) {
            paused = false;
            for (MainTaskListener l : listeners) {
                l.taskResumed();
            }
        }
    }

    private BigInteger progress = BigInteger.ZERO;

    public BigInteger getProgress() {
        return progress;
    }

    protected void setProgress(BigInteger newValue) {
        progress = newValue;
        progressUpdated();
    }

    public abstract BigInteger getGoal();

    private void progressUpdated() {
        if (progressModel != null) {
            // Percent is progress over goal, so 50 of 200 gives 25; doubles keep huge BigIntegers
            // usable, and the model holds the value within 0 to 100.
            progressModel.setValue((int) (100.0 * getProgress().doubleValue() / getGoal().doubleValue()));
        }
        for (MainTaskListener l : listeners) {
            l.taskProgressUpdated();
        }
    }
    DefaultBoundedRangeModel progressModel;

    public BoundedRangeModel getProgressModel() {
        if (progressModel == null) {
            progressModel = new DefaultBoundedRangeModel(0, 0, 0, 100);
            // Syncs the new model with the current progress at once, which also notifies
            // listeners.
            progressUpdated();
        }
        return progressModel;
    }

    public boolean isDone() {
        return done;
    }
}
