/*
 * Reads a request XML document element by element and turns each Task element into a MainTask. A
 * tree of element parsers follows the nesting Request, tasks, Task, params, Param. The Task parser
 * creates the task at its start tag, and each Param parser sets a parameter on it. The Task end
 * tag hands the task to the Executor and clears it. The field currentTask is the state these
 * parsers share, so parameters reach a task only while its start and end tags enclose them.
 */
package net.brirora.sreep.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

import net.brirora.sreep.task.MainTask;

public class RequestDocumentReader extends AbstractDocumentReader {

	String taskNameSuffix;
	Executor executor;
	MainTask currentTask;

	public static MainTask[] readAll(File file, String taskNameSuffix) throws Exception {
		return readAll(new InputStreamReader(new FileInputStream(file), "utf-8"), taskNameSuffix);
	}

	/**
	 * Uses an Executor that stores each task instead of running it, so the array holds the tasks
	 * in document order.
	 */
	public static MainTask[] readAll(Reader sourceReader, String taskNameSuffix) throws Exception {
		final ArrayList<MainTask> tasks = new ArrayList<MainTask>();
		new RequestDocumentReader(sourceReader, new Executor() {
			@Override
			public void execute(MainTask task) throws Exception {
				tasks.add(task);
			}
		}, taskNameSuffix).read();
		return tasks.toArray(new MainTask[tasks.size()]);
	}

	public RequestDocumentReader(Reader sourceReader) {
		// The default Executor runs each task as soon as its end tag is read, and short class
		// names get the suffix MainTask.
		this(sourceReader, new Executor(), "MainTask");
	}

	public RequestDocumentReader(Reader sourceReader, Executor executor, String taskNameSuffix) {
		super(sourceReader);
		this.executor = executor;
		this.taskNameSuffix = taskNameSuffix;
		// The root parser is built with no element name, and Request is its only child parser.
		rootParser = new ElementParser(null);
		rootParser.addChild(new RequestElementParser());
	}

	class RequestElementParser extends ElementParser {
		RequestElementParser() {
			super(new QName(NAMESPACE_URI, REQUEST_ELEMENT));
			addChild(new TasksElementParser());
		}
	}

	class TasksElementParser extends ElementParser {
		TasksElementParser() {
			super(new QName(NAMESPACE_URI, TASKS_ELEMENT));
			addChild(new TaskElementParser());
		}
	}

	class TaskElementParser extends ElementParser {
		TaskElementParser() {
			super(new QName(NAMESPACE_URI, TASK_ELEMENT));
			addChild(new ParamsElementParser());
		}

		QName CLASS_QNAME = new QName(TASKCLASS_ATTRIBUTE);

		@Override
		void parseBegin(StartElement event) throws Exception {
			final Attribute classAttribute = event.getAttributeByName(CLASS_QNAME);
			String value = classAttribute.getValue();
			// A value without a dot is a short name: with the suffix MainTask, class="Foo" loads
			// net.brirora.sreep.task.FooMainTask, while a dotted name is loaded as written.
			if (value.indexOf(".") == -1) {
				currentTask = instantiateTask(
						"net.brirora.sreep.task." + value + taskNameSuffix);
			} else {
				currentTask = instantiateTask(value);
			}
		}

		@Override
		void parseEnd() throws Exception {
			if (currentTask != null) {
				executor.execute(currentTask);
			} else {
				System.out.println("Warnning: task not found @ </Task>");
			}
			// Resetting means the next Task starts with no task, so a finished task is not
			// executed again or given more parameters.
			currentTask = null;
		}
	}

	class ParamsElementParser extends ElementParser {
		ParamsElementParser() {
			super(new QName(NAMESPACE_URI, PARAMS_ELEMENT));
			addChild(new ParamElementParser());
		}
	}

	class ParamElementParser extends ElementParser {
		ParamElementParser() {
			super(new QName(NAMESPACE_URI, PARAM_ELEMENT));
		}

		QName NAME_QNAME = new QName(NAME_ATTRIBUTE);
		QName VALUE_QNAME = new QName(VALUE_ATTRIBUTE);

		@Override
		void parseBegin(StartElement startEvent) {
			if (currentTask != null) {
				// Parameters are applied in document order, each as a pair of name and value
				// strings.
				currentTask.setParam(
						startEvent.getAttributeByName(NAME_QNAME).getValue(),
						startEvent.getAttributeByName(VALUE_QNAME).getValue());
			} else {
				System.out.println("Warnning: task not found @ </Param>");
			}
		}
	}

	private static MainTask instantiateTask(String className) throws Exception {
		// Loads the class without running its static initialisers and checks that it is a MainTask
		// subclass, which throws ClassCastException otherwise. It then creates the task with its
		// no-argument constructor.
		final Class<? extends MainTask> taskClass = Class.forName(className, false,
				RequestDocumentReader.class.getClassLoader()).asSubclass(MainTask.class);
		return taskClass.newInstance();
	}

	/**
	 * Runs each task directly; a subclass, such as the anonymous one in readAll, can override
	 * execute to collect the tasks instead.
	 */
	public static class Executor {
		public void execute(MainTask task) throws Exception {
			task.run();
		}
	}
}
