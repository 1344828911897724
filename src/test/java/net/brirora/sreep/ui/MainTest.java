package net.brirora.sreep.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import junit.framework.TestCase;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.EnumerateSREquivalentsMainTask;
import net.brirora.sreep.test.Components;

public class MainTest extends TestCase {

	public void testHelpPrintsTheUsage() {
		String out = Components.printed(new Runnable() {
			public void run() {
				try {
					Main.main(new String[] { "-h" });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("Usage: java -jar sreep.jar [-h|--help] request.xml ...", out.trim());
	}

	public void testMainMenuOffersEveryJob() {
		List<String> names = new ArrayList<String>();
		// Buttons in tree order: 15 in all, "Circuit Designer" first and "Quit" last.
		for (JButton b : Components.findAll(new MainMenuPanel(null), JButton.class)) {
			names.add(b.getText());
		}
		assertEquals(15, names.size());
		assertEquals("Circuit Designer", names.get(0));
		assertEquals("Quit", names.get(14));
	}

	public void testCommandLineRunsEachRequestPastAMissingOne() throws Exception {
		// The temporary file reserves a unique name. It is then replaced by a folder of that name.
		File dir = File.createTempFile("sreep-cli", "");
		dir.delete();
		dir.mkdirs();
		// The middle request is never written, so it is missing.
		File[] requests = { new File(dir, "2-request.xml"), new File(dir, "missing.xml"), new File(dir, "3-request.xml") };
		for (int stage : new int[] { 2, 3 }) {
			EnumerateSREquivalentsMainTask task = new EnumerateSREquivalentsMainTask();
			task.setParam("size", Integer.toString(stage));
			task.setParam("output", new File(dir, stage + "-result.xml").getPath());
			// Stage 2 goes to requests[0] and stage 3 to requests[2].
			new RequestDocumentWriter(requests[stage == 2 ? 0 : 2]).write(task);
		}
		PrintStream savedErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			Main.main(new String[] { requests[0].getPath(), requests[1].getPath(), requests[2].getPath() });
		} finally {
			System.setErr(savedErr);
		}
		// The missing file is reported on standard error. The requests after it still run and give
		// 12 and 216 circuits.
		assertTrue(err.toString().contains("FileNotFoundException: " + requests[1].getPath()));
		assertEquals(12, Components.countCircuits(new File(dir, "2-result.xml")));
		assertEquals(216, Components.countCircuits(new File(dir, "3-result.xml")));
		Components.delete(dir);
	}
}
