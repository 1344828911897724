/*
 * Serves a Server over HTTP on port 36034 using Restlet. A router maps four paths to resource
 * classes, and each class reaches the Server through getApplication. New jobs arrive at
 * /post/{job}. Clients read the job list, take a task as XML text, and post results back to
 * /jobs/{job}/reportTask/{task}.
 */
package net.brirora.sreep.net;

import java.io.InputStreamReader;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Restlet;
import org.restlet.data.CharacterSet;
import org.restlet.data.Language;
import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Router;

class ServerPort extends Application {
	Server server;
	Component component;

	public ServerPort(Server server) throws Exception {
		this.server = server;
		this.component = new Component();
		this.component.getServers().add(Protocol.HTTP, 36034);
		// The component is started in the constructor, so requests can arrive as soon as a Server
		// is constructed.
		this.component.getDefaultHost().attach(this);
		this.component.start();
	}

	public Server getServer() {
		return this.server;
	}

	@Override
	public synchronized Restlet createInboundRoot() {
		final Router router = new Router(getContext());
		router.attach("/post/{job}", PostJobMethod.class);
		router.attach("/list", ListJobsMethod.class);
		router.attach("/jobs/{job}/takeTask", TakeMethod.class);
		router.attach("/jobs/{job}/reportTask/{task}", ReportMethod.class);
		return router;
	}

	public static class PostJobMethod extends ServerResource {
		@Get
		public String represent() {
			ServerPort port = (ServerPort) getApplication();
			int count = 0;
			try {
				String jobName = (String) getRequestAttributes().get("job");
				InputStreamReader requestReader =
						new InputStreamReader(getRequest().getEntity().getStream(), "utf-8");
				count = port.getServer().registJob(jobName, requestReader);
			} catch (Exception e) {
				e.printStackTrace();
				setStatus(Status.SERVER_ERROR_INTERNAL, e);
				return null;
			}
			return "Accepted " + count + " task(s).";
		}
	}

	public static class ListJobsMethod extends ServerResource {
		@Get
		public String represent() {
			ServerPort port = (ServerPort) getApplication();
			StringBuffer list = new StringBuffer();
			// Names are joined by newlines with no trailing newline, and no jobs gives an empty
			// string, which Client.listJobs splits into lines.
			for (Job job : port.getServer().listJobs()) {
				if (list.length() > 0) {
					list.append("\n");
				}
				list.append(job.getName());
			}
			return list.toString();
		}
	}

	public static class TakeMethod extends ServerResource {
		String jobName;

		@Override
		public void doInit() {
			this.jobName = (String) getRequestAttributes().get("job");
		}

		@Get
		public Representation represent() throws Exception {
			ServerPort port = (ServerPort) getApplication();
			// The body is the task XML that Job.take produced, including its jobID and taskID
			// parameters.
			return new StringRepresentation(port.getServer().getJob(jobName).take(),
					MediaType.TEXT_PLAIN, Language.ALL, CharacterSet.UTF_8);
		}
	}

	public static class ReportMethod extends ServerResource {
		String jobName;
		String taskID;

		@Override
		public void doInit() {
			this.jobName = (String) getRequestAttributes().get("job");
			this.taskID = (String) getRequestAttributes().get("task");
		}

		@Get
		public String exists() {
			ServerPort port = (ServerPort) getApplication();
			return port.getServer().getJob(jobName).getName();
		}

		@Post
		public Representation represent(Representation entity) {
			ServerPort port = (ServerPort) getApplication();

			try {
				System.out.println("Server: reported. " + jobName + "-" + taskID + " "
						+ getRequest().getEntity().getSize() + " "
						+ getRequest().getClientInfo().getAddress());
				port.getServer().getJob(jobName).report(taskID,
						getRequest().getEntity().getStream());
			} catch (Exception e) {
				e.printStackTrace();
				setStatus(Status.SERVER_ERROR_INTERNAL, e);
				return null;
			}

			return new StringRepresentation("ありがとうございます!", MediaType.TEXT_PLAIN, Language.ALL,
					CharacterSet.UTF_8);
		}
	}
}
