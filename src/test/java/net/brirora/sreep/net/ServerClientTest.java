package net.brirora.sreep.net;

import java.io.File;
import java.net.ServerSocket;

import junit.framework.TestCase;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.EnumerateSREquivalentsMainTask;
import net.brirora.sreep.test.Components;

/** Runs the job server and a client on this machine only (127.0.0.1). */
public class ServerClientTest extends TestCase {
	File serverDirectory = new File("net/server-test");
	File clientDirectory = new File("net/client-test-127.0.0.1");

	@Override
	protected void setUp() throws Exception {
		tearDown();
		serverDirectory.mkdirs();
		EnumerateSREquivalentsMainTask job = new EnumerateSREquivalentsMainTask();
		job.setParam("size", "3");
		job.setParam("subtaskSize", "100");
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
		for (int i = 0; i < 600 && !new File(serverDirectory, "done/stage3-job-request.xml").exists(); i++) {
			Thread.sleep(100);
		}
		client.requestShutdown();
		server.shutdown();
		new ServerSocket(36034).close();
		int circuits = 0;
		for (String subtask : new String[] { "0", "1", "2" }) {
			circuits += Components.countCircuits(new File(done, subtask));
		}
		assertEquals(216, circuits);
	}

	public void testNoTaskIsHandedOutWhileAllAreOut() throws Exception {
		Server server = Server.createServer("test");
		try {
			server.start();
			Job job = server.getJob("stage3");
			for (int i = 0; i < 3; i++) {
				assertTrue(job.take().contains("taskID"));
			}
			assertNull(job.take());
		} finally {
			server.shutdown();
		}
	}
}
