/*
 * A worker loop that fetches a task from a job server on port 36034, runs it and posts the result
 * back. All of its state lives in files under net/client-<client>-<server>. A lock file is held
 * while the client runs, and a shutdown file is polled between rounds. Three task files record how
 * far the current task got. Each round of run first resumes a saved task: it reruns the task, or
 * only reports it if a result already exists. Otherwise it takes a new task from a listed job, or
 * sleeps 30 s. Rounds repeat until the shutdown file appears.
 */
package net.brirora.sreep.net;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.MainTask;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class Client implements Runnable {
	public static Client createClient(String serverName) throws Exception {
		// The local host name becomes the client name, so each host gets its own working directory
		// per server.
		return new Client(InetAddress.getLocalHost().getHostName(), serverName);
	}

	Thread thread;
	File baseDirectory;
	File lockFile;
	File shutdownFile;
	String clientName;
	URI serverBaseURI;
	String serverName;
	File taskRequestFile;
	File taskResultFile;
	File taskProgressFile;

	Client(String clientName, String serverName) throws Exception {
		this.clientName = clientName;
		this.serverName = serverName;
		// Every request URI is resolved against this base, and its port matches the one ServerPort
		// binds.
		serverBaseURI = new URI("http://" + serverName + ":36034/");
		setupBaseDirectory();
	}

	void setupBaseDirectory() throws Exception {
		baseDirectory = new File(new File("net"), "client-" + clientName + "-" + serverName);
		if (!baseDirectory.exists()) {
			baseDirectory.mkdirs();
		}

		lockFile = new File(baseDirectory, "lock");
		// A second client for the same host and server in the same working directory fails here.
		// deleteOnExit removes the lock only on a normal JVM exit, so after a crash a leftover
		// lock blocks startup until it is deleted.
		if (lockFile.exists()) {
			throw new Exception("The working directory is locked. " + lockFile.toString());
		} else {
			lockFile.createNewFile();
			lockFile.deleteOnExit();
		}

		shutdownFile = new File(baseDirectory, "shutdown");
		// A request left over from an earlier run is cleared, so it does not end the loop after
		// the first round.
		if (shutdownFile.exists()) {
			shutdownFile.delete();
		}

		// A request file alone means the task is taken but unfinished, a progress file means it is
		// running, and a result file means it finished but is not yet reported.
		taskRequestFile = new File(baseDirectory, "task-request.xml");
		taskProgressFile = new File(baseDirectory, "task-progress.xml");
		taskResultFile = new File(baseDirectory, "task-result.xml");
	}

	MainTask loadTaskFile() throws Exception {
		if (taskRequestFile.exists()) {
			// Only the first MainTask in the saved request is used.
			MainTask[] tasks = RequestDocumentReader.readAll(taskRequestFile, "MainTask");
			return tasks[0];
		}
		return null;
	}

	/**
	 * Returns the job names, one per line, or null when the call fails or the status is not a
	 * success. Swallowing every exception makes an unreachable server show up as null. An empty
	 * body yields a one-element array holding an empty string.
	 */
	private String[] listJobs() throws Exception {
		try {
			ClientResource jobList =
					new ClientResource(Method.POST, serverBaseURI.resolve("/list"));
			Representation jobListResponse = jobList.get();
			if (jobList.getStatus().isSuccess()) {
				return jobListResponse.getText().split("\n");
			}
		} catch (Exception e) {
		}
		return null;
	}

	private MainTask takeTask() throws Exception {
		String[] jobNames = listJobs();
		if (jobNames == null) {
			System.out.println("Client: server is down.");
		} else if (jobNames.length > 0) {
			// Jobs are tried in list order, and the first one that hands out a task wins.
			for (int i = 0; i < jobNames.length; i++) {
				ClientResource takeTask =
						new ClientResource(Method.POST, serverBaseURI
								.resolve("/jobs/" + jobNames[i] + "/takeTask"));
				Representation takeTaskResponse = takeTask.get();
				if (takeTask.getStatus().isSuccess() && takeTaskResponse.isAvailable()) {
					MainTask[] tasks = RequestDocumentReader.readAll(takeTaskResponse.getReader(), "MainTask");
					// The request is saved before the task runs, so a crash mid-run leaves it for
					// loadTaskFile to resume.
					new RequestDocumentWriter(taskRequestFile).write(tasks[0]);
					System.out.println("taked " + jobNames[i] + " " + tasks[0].getParam("jobID"));
					return tasks[0];
				}
			}
		} else {
			return null;
		}
		return null;
	}

	private void executeTask(MainTask task) throws Exception {
		final long time = System.currentTimeMillis();
		// Output goes to the progress file and is renamed to the result only after run returns, so
		// an interrupted run never looks finished.
		task.setOutput(taskProgressFile);
		task.run();
		taskProgressFile.renameTo(taskResultFile);
		reportTask(task);
		System.out.println((System.currentTimeMillis() - time) + "ms");
	}

	private void shutdown() {
		shutdownFile.delete();
		lockFile.delete();
		System.out.println("Client: shutdown.");
	}

	private boolean shutdownRequested() {
		return shutdownFile.exists();
	}

	private void resumeTask(MainTask task) throws Exception {
		if (taskResultFile.exists()) {
			reportTask(task);
		} else {
			executeTask(task);
		}
	}

	/**
	 * On success, or when the job is no longer listed, both task files are deleted so the next
	 * round takes a new task. If the server is down or the job is still listed, both files are
	 * kept and the method returns after 30 s, so the next round's loadTaskFile and resumeTask
	 * report the result again.
	 */
	private void reportTask(MainTask task) throws Exception {
		if (!taskResultFile.exists()) {
			throw new Exception("File not found!");
		}
		Representation representation = new FileRepresentation(taskResultFile, MediaType.TEXT_XML);
		representation.setCharacterSet(CharacterSet.UTF_8);
		System.out.println("Client: report " + representation.getSize());
		URI uri =
				serverBaseURI.resolve("/jobs/" + task.getParam("jobID")
						+ "/reportTask/" + task.getParam("taskID"));
		ClientResource clientResource = new ClientResource(Method.POST, uri);
		try {
			clientResource.post(representation);
		} catch (ResourceException e) {
			// a rejected report: the status below tells
		}
		if (!clientResource.getStatus().isSuccess()) {
			// Check job status.
			String[] jobNames = listJobs();
			String jobID = task.getParam("jobID");
			if (jobNames == null) {
				System.out.println("Client: server is down.");
				Thread.sleep(30000);
				return;
			}
			for (String jobName : jobNames) {
				if (jobName.endsWith(jobID)) {
					// the job still waits for this result: report it again later
					Thread.sleep(30000);
					return;
				}
			}
			// nobody waits for this result any more: drop the task and go on
			System.out.println("Client: job has gone. " + jobID);
		}
		taskResultFile.delete();
		taskRequestFile.delete();
	}

	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * The shutdown file is created only while the lock exists. The loop notices it at the end of
	 * the current round, so a running task or a 30 s sleep finishes first.
	 */
	public void requestShutdown() {
		try {
			if (lockFile.exists()) {
				shutdownFile.createNewFile();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		try {
			// A do-while, so at least one round runs before the shutdown file is checked. An
			// exception ends the loop without calling shutdown, and the lock file then stays until
			// the JVM exits.
			do {
				MainTask task = loadTaskFile();
				if (task != null) {
					resumeTask(task);
					continue;
				}
				task = takeTask();
				if (task != null) {
					executeTask(task);
					continue;
				}
				System.out.println("Client: no more jobs");
				Thread.sleep(30000);
			} while (!shutdownRequested());
			shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
