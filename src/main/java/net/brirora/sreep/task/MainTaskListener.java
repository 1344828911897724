/*
 * No-op lifecycle callbacks; subclasses override only the events they need.
 */
package net.brirora.sreep.task;

public class MainTaskListener {

    public void taskStart() {
    }

    public void taskProgressUpdated() {
    }

    public void taskPaused() {
    }

    public void taskResumed() {
    }

    public void taskEnd() {
    }
}
