package net.brirora.sreep.ui;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.task.MainTask;
import net.brirora.sreep.test.Components;

public class BulkEnumeratorTest extends TestCase {

	@Override
	protected void tearDown() {
		// Closes the windows of each test so that Components.frame never finds one left over.
		Components.disposeAll();
	}

	/** Runs a step on the event thread, as the menu and the window's buttons do. */
	static void onEventThread(final Callable<?> step) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					step.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * The request is written on the event thread, read back as exactly one MainTask and run on the
	 * calling thread. Its circuits are counted from the temporary result file.
	 */
	static int enumerate(final SimpleSREEnumeratorUI ui) throws Exception {
		final StringWriter request = new StringWriter();
		onEventThread(new Callable<Object>() {
			public Object call() throws Exception {
				ui.write(request);
				return null;
			}
		});
		MainTask[] tasks = RequestDocumentReader.readAll(new StringReader(request.toString()), "MainTask");
		assertEquals(1, tasks.length);
		tasks[0].run();
		return Components.countCircuits(ui.getTemporaryResultFile());
	}

	static int countSREquivalents(XSREnumerator circuits) {
		int count = 0;
		while (circuits.hasNext()) {
			CircuitConfiguration c = circuits.next();
			if (c.isSREquivalent()) {
				count++;
			}
		}
		return count;
	}

	public void testSREnumeratorFindsTheSREquivalentsOfAStage() throws Exception {
		final SimpleSREEnumeratorUI ui = new SimpleSREEnumeratorUI();
		onEventThread(new Callable<Object>() {
			public Object call() {
				ui.run();
				// Stage 3 gives 216 SR-equivalents. After clicking "LF2SR", 7.
				ui.stageModel.setValue(3);
				return null;
			}
		});
		assertEquals(216, enumerate(ui));
		onEventThread(new Callable<Object>() {
			public Object call() {
				Components.button(ui.frame, "LF2SR").doClick();
				return null;
			}
		});
		assertEquals(7, enumerate(ui));
	}

	public void testDictionaryViewerListsTheSREquivalentsOfEachStage() throws Exception {
		DictionaryViewerUI ui = new DictionaryViewerUI();
		ListModel sources = ui.sourceList.getModel();
		// Stage 2 holds 12 and stage 3 holds 216. Row 1 of the info reads "sre=N".
		int[] expected = { 12, 216 };
		for (int i = 0; i < 2; i++) {
			DictionaryViewerUI.Source source = (DictionaryViewerUI.Source) sources.getElementAt(i);
			assertEquals(source.toString(), "sre=" + expected[i], source.createInfo().getElementAt(1));
			assertEquals(source.toString(), expected[i], countSREquivalents(source.createEnumerator()));
		}
	}

	public void testSRQuasiEquivalentsGroupEveryCircuitOfAStage() throws Exception {
		final SimpleSRQuasiEquivalentsEnumeratorUI ui = new SimpleSRQuasiEquivalentsEnumeratorUI();
		onEventThread(new Callable<Object>() {
			public Object call() {
				ui.run();
				ui.start();
				return null;
			}
		});
		// Looks through every list of the Viewer frame for the one holding result groups.
		for (JList list : Components.findAll(Components.frame("Viewer"), JList.class)) {
			ListModel groups = list.getModel();
			if (groups.getSize() > 0 && groups.getElementAt(0) instanceof ViewResultDataSourceUI.ResultGroupSource) {
				// 56 groups covering 512 circuits in all. The group "IN@0" holds 12, every one an
				// SR-equivalent.
				assertEquals(56, groups.getSize());
				int circuits = 0;
				for (int i = 0; i < groups.getSize(); i++) {
					DictionaryViewerUI.Source group = (DictionaryViewerUI.Source) groups.getElementAt(i);
					int size = 0;
					for (XSREnumerator e = group.createEnumerator(); e.hasNext(); e.next()) {
						size++;
					}
					circuits += size;
					if (group.toString().equals("IN@0")) {
						assertEquals(12, size);
						assertEquals(12, countSREquivalents(group.createEnumerator()));
					}
				}
				assertEquals(512, circuits);
				// Only the first list of groups is checked.
				return;
			}
		}
		fail("no groups shown");
	}
}
