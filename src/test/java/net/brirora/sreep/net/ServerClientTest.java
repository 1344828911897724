package net.brirora.sreep.net;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import junit.framework.TestCase;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.EnumerateSREquivalentsMainTask;
import net.brirora.sreep.test.Components;

import org.restlet.data.Method;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/** Runs the job server and a client on this machine only (127.0.0.1). */
public class ServerClientTest extends TestCase {
	File serverDirectory = new File("net/server-test");
	File clientDirectory = new File("net/client-test-127.0.0.1");

	@Override
	protected void setUp() throws Exception {
		// Removes what an interrupted earlier run left behind before building the fresh server
		// folder.
		tearDown();
		serverDirectory.mkdirs();
		EnumerateSREquivalentsMainTask job = new EnumerateSREquivalentsMainTask();
		job.setParam("size", "3");
		job.setParam("subtaskSize", "100");
		// The server takes up this request from its folder. With a subtask size of 100, the result
		// lands in the subtasks 0, 1 and 2.
		new RequestDocumentWriter(new File(serverDirectory, "stage3-job-request.xml")).write(job);
	}

	@Override
	protected void tearDown() {
		Components.delete(serverDirectory);
		Components.delete(clientDirectory);
	}

	public void testClientFinishesTheJobAndShutdownFreesThePort() throws Exception {
		Server server = Server.createServer("test");
		server.start();
		Client client = new Client("test", "127.0.0.1");
		client.start();
		File done = new File(serverDirectory, "done/stage3-result");
		// Waits up to 60 seconds (600 x 100 ms) for the server to move the finished request into
		// done.
		for (int i = 0; i < 600 && !new File(serverDirectory, "done/stage3-job-request.xml").exists(); i++) {
			Thread.sleep(100);
		}
		client.requestShutdown();
		server.shutdown();
		// Binding port 36034 throws if the shutdown left it taken.
		new ServerSocket(36034).close();
		int circuits = 0;
		for (String subtask : new String[] { "0", "1", "2" }) {
			circuits += Components.countCircuits(new File(done, subtask));
		}
		// Stage 3 has 216 SR-equivalents across the three subtasks.
		assertEquals(216, circuits);
	}

	/**
	 * Relies on /proc/self/fd listing the open descriptors of this process as links, as on Linux.
	 */
	static boolean isOpen(File file) throws Exception {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				return true;
			}
		}
		return false;
	}

	public void testReportOfAJobTheServerDoesNotHaveFailsAndTheClientDropsIt() throws Exception {
		Server server = Server.createServer("test");
		server.start();
		try {
			// The server answers 500 to a report for a job it does not hold.
			ClientResource report = new ClientResource(Method.POST, "http://127.0.0.1:36034/jobs/gone/reportTask/0");
			report.post(new StringRepresentation("<Result/>"));
			fail("the server took the report of an unknown job");
		} catch (ResourceException e) {
			assertEquals(500, e.getStatus().getCode());
		}
		// a client holds the finished task of that job
		Client client = new Client("test", "127.0.0.1");
		EnumerateSREquivalentsMainTask task = new EnumerateSREquivalentsMainTask();
		task.setParam("jobID", "gone");
		task.setParam("taskID", "0");
		new RequestDocumentWriter(client.taskRequestFile).write(task);
		// The writer must have closed the request file once written.
		assertFalse(isOpen(client.taskRequestFile));
		Files.writeString(client.taskResultFile.toPath(), "<Result/>");
		client.start();
		for (int i = 0; i < 600 && !new File(serverDirectory, "done/stage3-job-request.xml").exists(); i++) {
			Thread.sleep(100);
		}
		client.requestShutdown();
		server.shutdown();
		// The client dropped the result the server refused and then took up the stage3 job.
		assertFalse(client.taskResultFile.exists());
		assertTrue(new File(serverDirectory, "done/stage3-job-request.xml").exists()); // it went on to the next job
	}

	public void testNoTaskIsHandedOutWhileAllAreOut() throws Exception {
		Server server = Server.createServer("test");
		try {
			server.start();
			Job job = server.getJob("stage3");
			for (int i = 0; i < 3; i++) {
				assertTrue(job.take().contains("taskID"));
			}
			// Three subtasks, all taken and none returned: take gives null rather than handing one
			// out twice.
			assertNull(job.take());
		} finally {
			server.shutdown();
		}
	}
}
