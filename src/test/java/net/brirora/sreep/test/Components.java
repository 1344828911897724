package net.brirora.sreep.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;
import net.brirora.sreep.io.ResultDocumentReader;

/**
 * What the tests share: finding the parts of the program's windows,
 * counting the circuits of a result file and reading what the program prints.
 */
public class Components {

	/** The showing frame whose title starts with the given text, waiting for it up to 30 seconds. */
	public static Frame frame(String titlePrefix) throws InterruptedException {
		// 300 tries of 100 ms give the 30 seconds. Frames that are not showing never match.
		for (int i = 0; i < 300; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && f.getTitle().startsWith(titlePrefix)) {
					return f;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + titlePrefix);
	}

	/**
	 * Depth-first with the root before its children, so the order follows the component tree.
	 * Callers rely on that order.
	 */
	public static <T> List<T> findAll(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				found.addAll(findAll(c, type));
			}
		}
		return found;
	}

	/**
	 * The first button with exactly this text, in tree order. Throws AssertionError so a missing
	 * button fails the test.
	 */
	public static AbstractButton button(Component root, String text) {
		for (AbstractButton b : findAll(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Disposes every frame of this JVM, hidden ones too, so later lookups by title find no window
	 * left from before.
	 */
	public static void disposeAll() {
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	/** The number of SR-equivalent circuits that a result file lists. */
	public static int countCircuits(File result) throws Exception {
		// A one-element array, because the listener class cannot assign a local variable.
		final int[] count = new int[1];
		new ResultDocumentReader(result, 0, -1, new SREEPResultListener() {
			public void startTask() {
			}

			public void addResult(SREEPResult r) {
				// Only results marked equivalent are counted.
				if (r.isEquivalent()) {
					count[0]++;
				}
			}

			public void endTask() {
			}
		}).read();
		return count[0];
	}

	/** Runs the job and returns what it printed on standard output. */
	public static String printed(Runnable job) {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush, and anything printed from other threads meanwhile is captured too.
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			// System.out is restored even when the job throws.
			System.setOut(saved);
		}
		return buffer.toString();
	}

	/**
	 * Deletes depth-first. listFiles gives null for a plain file or a missing path, and a failed
	 * delete is ignored.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
