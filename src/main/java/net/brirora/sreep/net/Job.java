/*
 * Tracks one distributed job on the server, whose DistributableTask is split into subtasks
 * numbered from 0 to the subtask count minus one. Progress is kept only as files. An empty file
 * named by task ID in <name>-working means the subtask is handed out, and a file in <name>-result
 * holds a reported result. take picks a free ID and marks it working. report writes the result
 * into the working file and renames it into the result directory, then checks progress on a new
 * thread. When nothing is pending and nothing is working, done moves everything to the server's
 * done directory.
 */
package net.brirora.sreep.net;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;

import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.DistributableTask;
import net.brirora.sreep.task.MainTask;

public class Job {
	Server server;
	File requestFile;
	DistributableTask taskSource;
	String name;
	File workingDirectory;
	File resultDirectory;
	/**
	 * Start of every search. It is set only to zero and later to null, and null marks that every
	 * subtask has a result.
	 */
	BigInteger currentTaskID = BigInteger.ZERO;

	Job(Server server, File requestFile) throws Exception {
		this.server = server;
		this.requestFile = requestFile;
		// For example, "abc-job-request.xml" gives the name "abc".
		this.name = requestFile.getName().replaceAll("(-job|-request)*\\.xml", "");
		this.workingDirectory = new File(server.getBaseDirectory(), name + "-working");
		this.resultDirectory = new File(server.getBaseDirectory(), name + "-result");
		if (!this.workingDirectory.exists()) {
			this.workingDirectory.mkdir();
		}
		if (!this.resultDirectory.exists()) {
			this.resultDirectory.mkdir();
		}
		new RequestDocumentReader(new FileReader(requestFile),
				new RequestDocumentReader.Executor() {
					@Override
					public void execute(MainTask task) throws Exception {
						// taskSource holds the last task passed to the executor.
						taskSource = (DistributableTask) task;
					}
				}, "DistributedTask").read();
	}

	public String getName() {
		return this.name;
	}

	public String take() throws Exception {
		BigInteger taskID;
		// Choosing an ID and creating its working file under one monitor keeps two concurrent
		// takes from getting the same ID.
		synchronized (this) {
			taskID = nextTaskID();
			if (taskID != null) {
				File workingFile = new File(workingDirectory, taskID.toString());
				workingFile.createNewFile();
			}
		}
		if (taskID == null) {
			return null; // every subtask is out: no task to hand out
		}

		MainTask task = taskSource.createDividedTaskAt(taskID);
		task.setParam("jobID", getName());
		task.setParam("taskID", taskID.toString());
		StringWriter buffer = new StringWriter();
		new RequestDocumentWriter(buffer).write(task);

		System.out.println("Server : taked. " + this.name + "-" + taskID);
		return buffer.toString();
	}

	/**
	 * The result is copied into the working file and only then renamed into the result directory,
	 * so a result file appears only when complete. Opening the working file with "rw" creates it
	 * if no take marked it. A lock on a per-task .lock file is held for the whole copy, and that
	 * file is removed afterwards.
	 */
	public void report(String taskID, InputStream resultSource) throws IOException {
		File lockFile = new File(workingDirectory, taskID + ".lock");
		RandomAccessFile lockRAFile = new RandomAccessFile(lockFile, "rw");
		FileLock wholeLock = lockRAFile.getChannel().lock();
		RandomAccessFile workingRAFile = null;
		try {
			File workingFile = new File(workingDirectory, taskID);
			File resultFile = new File(resultDirectory, taskID);

			workingRAFile = new RandomAccessFile(workingFile, "rw");
			ReadableByteChannel sourceChannel = Channels.newChannel(resultSource);
			FileChannel destinationChannel = workingRAFile.getChannel();
			FileLock destinationLock = destinationChannel.lock();
			ByteBuffer buffer = ByteBuffer.allocateDirect(5 * 1024);
			while (sourceChannel.read(buffer) > 0) {
				buffer.flip();
				destinationChannel.write(buffer);
				buffer.clear();
			}
			destinationLock.release();

			destinationChannel.close();
			sourceChannel.close();
			workingRAFile.close();

			workingFile.renameTo(resultFile);
		} finally {
			if (workingRAFile != null) {
				workingRAFile.close(); // also its channel and lock, when the copy failed
			}
			wholeLock.release();
			lockRAFile.close();
			lockFile.delete();
		}
		// The scan runs on its own thread, so the HTTP reply does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkProgress();
			}
		}).start();
		System.out.println("Server : report received. " + this.name + "-" + taskID);
	}

	void checkProgress() {
		BigInteger nextTaskID;
		synchronized (this) {
			nextTaskID = nextTaskID();
			// done only once: the job leaves the server then
			if (nextTaskID == null && currentTaskID == null && server.getJob(name) == this) {
				done();
			}
		}
	}

	/**
	 * Walks down from currentTaskID, wrapping from 0 to the subtask count minus one, for one full
	 * circle. It returns the first ID with neither a working nor a result file. For example, with
	 * 3 subtasks and a cursor of 0 it checks 0, 2, 1, then stops back at 0.
	 */
	BigInteger nextTaskID() {
		if (currentTaskID == null) {
			return null;
		}
		boolean workingTaskExists = false;

		BigInteger taskID = currentTaskID;
		do {
			File workingFile = new File(workingDirectory, taskID.toString());
			if (workingFile.exists()) {
				workingTaskExists = true;
			} else {
				File resultFile = new File(resultDirectory, taskID.toString());
				if (!resultFile.exists()) {
					return taskID;
				}
			}
			if (taskID.equals(BigInteger.ZERO)) {
				taskID = taskSource.getSubtaskCount();
			}
			taskID = taskID.subtract(BigInteger.ONE);
		} while (!taskID.equals(currentTaskID));
		// With no working file left on the circle, every subtask has a result, so later calls
		// return null without scanning.
		if (!workingTaskExists) {
			currentTaskID = null;
		}
		return null;
	}

	void done() {
		// The request file and both directories keep their names inside the done directory.
		// Removing the job from the map drops it from /list, which makes clients discard reports
		// still pending for it.
		requestFile.renameTo(new File(server.getDoneDirectory(), requestFile.getName()));
		workingDirectory.renameTo(new File(server.getDoneDirectory(), workingDirectory.getName()));
		resultDirectory.renameTo(new File(server.getDoneDirectory(), resultDirectory.getName()));
		server.removeJob(this);
		System.out.println("Server : done. " + name);
	}
}
