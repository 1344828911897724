/*
 * Holds the jobs of one named server, backed by net/server-<name>, where each job is a
 * "<job>-job-request.xml" file. start reloads those files before opening the port. registJob
 * writes new request files and loads them into a concurrent map keyed by job name. HTTP handler
 * threads read that map, and Job removes itself from it when finished.
 */
package net.brirora.sreep.net;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Reader;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.DistributableTask;
import net.brirora.sreep.task.MainTask;

public class Server {
	public static Server createServer(String name) throws Exception {
		// A null name falls back to "default", so such servers share one directory.
		if (name == null) {
			name = "default";
		}
		return new Server(name);
	}

	File baseDirectory;
	File doneDirectory;
	String serverName;
	ServerPort port;

	Server(String name) throws Exception {
		this.serverName = name;
		setupBaseDirectory();
		// The ServerPort constructor already starts its component, so the port is bound here,
		// before start loads any jobs.
		port = new ServerPort(this);
	}

	public void start() throws Exception {
		load();
		port.start();
	}

	public void shutdown() throws Exception {
		port.stop();
		port.component.stop();
	}

	public File getBaseDirectory() {
		return this.baseDirectory;
	}

	public File getDoneDirectory() {
		return this.doneDirectory;
	}

	void setupBaseDirectory() {
		baseDirectory = new File(new File("net"), "server-" + serverName);
		if (!baseDirectory.exists()) {
			baseDirectory.mkdirs();
		}
		doneDirectory = new File(baseDirectory, "done");
		if (!doneDirectory.exists()) {
			doneDirectory.mkdirs();
		}
	}

	void load() throws Exception {
		File[] requestFiles = baseDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("-job-request.xml");
			}
		});
		for (File f : requestFiles) {
			loadJob(f);
		}
	}

	ConcurrentHashMap<String, Job> jobs = new ConcurrentHashMap<String, Job>();

	void loadJob(File requestFile) throws Exception {
		Job job = new Job(this, requestFile);
		jobs.put(job.getName(), job);
	}

	/**
	 * Each DistributedTask in the document becomes its own job under the given name, renamed on
	 * clashes. Returns how many were read.
	 */
	public int registJob(String jobName, Reader requestSource) throws Exception {
		MainTask[] tasks = RequestDocumentReader.readAll(requestSource, "DistributedTask");
		for (int i = 0; i < tasks.length; i++) {
			registJob(jobName, (DistributableTask) tasks[i]);
		}
		return tasks.length;
	}

	/**
	 * A taken name gets "-1" appended again and again, so "a" becomes "a-1" and then "a-1-1".
	 * Being synchronized keeps two registrations from claiming one name.
	 */
	public synchronized void registJob(String jobName, DistributableTask wholeTask)
			throws Exception {
		if (jobs.containsKey(jobName)) {
			registJob(jobName + "-1", wholeTask);
		} else {
			File requestFile = new File(baseDirectory, jobName + "-job-request.xml");
			new RequestDocumentWriter(requestFile).write(wholeTask);
			loadJob(requestFile);
		}
	}

	/**
	 * A live view of the map, so jobs added or removed during iteration may or may not appear.
	 */
	public Collection<Job> listJobs() {
		return this.jobs.values();
	}

	public Job getJob(String name) {
		return this.jobs.get(name);
	}

	public void removeJob(Job job) {
		this.jobs.remove(job.getName());
	}
}
