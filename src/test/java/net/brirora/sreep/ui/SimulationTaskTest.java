package net.brirora.sreep.ui;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.concurrent.Callable;

import junit.framework.TestCase;
import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;
import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.io.ResultDocumentReader;
import net.brirora.sreep.task.MainTask;
import net.brirora.sreep.test.Components;

public class SimulationTaskTest extends TestCase {
	File dir;

	@Override
	protected void setUp() throws Exception {
		// Only the name is reserved. The tasks must create the folder themselves.
		dir = File.createTempFile("sreep-task", "");
		dir.delete();
	}

	@Override
	protected void tearDown() {
		Components.disposeAll();
		Components.delete(dir);
	}

	/**
	 * The window is built and filled on the event thread. Its request is then read back as exactly
	 * one MainTask.
	 */
	MainTask createTask(final String stage, final String output) throws Exception {
		final StringWriter request = new StringWriter();
		BulkEnumeratorTest.onEventThread(new Callable<Object>() {
			public Object call() throws Exception {
				MakeSimulationTaskUI ui = new MakeSimulationTaskUI();
				ui.run();
				ui.sizeField.setText(stage);
				ui.resultXMLFileField.setText(output);
				ui.write(request);
				return null;
			}
		});
		MainTask[] tasks = RequestDocumentReader.readAll(new StringReader(request.toString()), "MainTask");
		assertEquals(1, tasks.length);
		return tasks[0];
	}

	public void testCreatedTaskRunsAndItsResultTellsHowItWasMade() throws Exception {
		File output = new File(dir, "task-result.xml");
		createTask("3", output.getPath()).run();
		assertEquals(216, Components.countCircuits(output));
		ResultDocumentReader reader = new ResultDocumentReader(output, 0, -1, new SREEPResultListener() {
			public void startTask() {
			}

			public void addResult(SREEPResult result) {
			}

			public void endTask() {
			}
		});
		reader.read();
		// The key spelling must match the statistics exactly.
		assertEquals("standard", reader.getStatistics().get("generationMethod"));
		assertEquals("216", reader.getStatistics().get("totalSREquivlentsCount"));
	}

	public void testCompressedResultIsWrittenIntoANewFolder() throws Exception {
		File output = new File(new File(dir, "new"), "gz-result.xml");
		MainTask task = createTask("3", output.getPath());
		task.setParam("compressResult", "true");
		task.run();
		// compressResult writes to the output name with ".gz" appended.
		assertEquals(216, Components.countCircuits(new File(output.getPath() + ".gz")));
	}

	public void testStage4TaskWithTheDictionaryFindsEveryCircuit() throws Exception {
		File output = new File(dir, "4-result.xml");
		createTask("4", output.getPath()).run();
		// Stage 4 gives 16512 circuits, and 1472 with maxFeedback 2. The second run overwrites the
		// same file.
		assertEquals(16512, Components.countCircuits(output));
		MainTask limited = createTask("4", output.getPath());
		limited.setParam("maxFeedback", "2");
		limited.run();
		assertEquals(1472, Components.countCircuits(output));
	}

	public void testUnsortedTaskTakesTheDictionary() throws Exception {
		File output = new File(dir, "unsorted-result.xml");
		MainTask task = createTask("3", output.getPath());
		task.setParam("sort", "false");
		assertEquals(BigInteger.valueOf(216), task.getGoal()); // the dictionary's circuits, not every candidate
		task.run();
		assertEquals(216, Components.countCircuits(output));
	}

	public void testProgressBarEndsFullAlsoForASubtask() throws Exception {
		MainTask task = createTask("4", new File(dir, "symbolic-result.xml").getPath());
		task.setParam("useDictionary", "false");
		task.run();
		assertEquals(100, task.getProgressModel().getValue());
		MainTask subtask = createTask("3", new File(dir, "subtask-result.xml").getPath());
		subtask.setParam("useDictionary", "false");
		subtask.setParam("sort", "false"); // the unsorted source leaves out non-SR-equivalents: a source that is not full
		subtask.setParam("subsetFirst", "1");
		subtask.setParam("subsetLast", "1000");
		subtask.run();
		// Candidates 1 to 1000 of stage 3 give 63 SR-equivalents.
		assertEquals(63, Components.countCircuits(new File(dir, "subtask-result.xml")));
		// The bar must reach 100 even though the source is not full.
		assertEquals(100, subtask.getProgressModel().getValue());
	}

	/**
	 * Polls up to 60 seconds until progress passes last, then returns whatever it is.
	 */
	static BigInteger progressAfter(MainTask task, BigInteger last) throws InterruptedException {
		for (int i = 0; i < 600 && task.getProgress().compareTo(last) <= 0; i++) {
			Thread.sleep(100);
		}
		return task.getProgress();
	}

	public void testSuspendHoldsTheComputationUntilResume() throws Exception {
		final MainTask task = createTask("5", new File(dir, "long-result.xml").getPath());
		task.setParam("useDictionary", "false");
		Thread run = new Thread() {
			public void run() {
				try {
					task.run();
				} catch (Exception canceled) {
				}
			}
		};
		run.start();
		BigInteger started = progressAfter(task, BigInteger.ZERO);
		assertTrue(started.signum() > 0);
		task.pause();
		// The second of waiting lets a step already under way finish before the held value is
		// read.
		Thread.sleep(1000);
		BigInteger held = task.getProgress();
		Thread.sleep(2000);
		assertEquals(held, task.getProgress());
		task.resume();
		assertTrue(progressAfter(task, held).compareTo(held) > 0);
		task.pause();
		task.cancel();
		// After cancel, the thread must end within 30 seconds.
		run.join(30000);
		assertFalse(run.isAlive());
	}
}
