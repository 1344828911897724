/*
 * Serialises one MainTask as a request document. The document holds a request root in the default
 * namespace, a tasks element, one task element carrying the task's class attribute, and a params
 * element with one param per map entry. Indentation is produced by writing newline-and-space
 * character runs by hand before each tag. The destination is closed at the end, so an instance
 * writes a single document.
 */
package net.brirora.sreep.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import net.brirora.sreep.task.MainTask;

public class RequestDocumentWriter implements SREEPXmlConstants {

	Writer destinationWriter;

	public RequestDocumentWriter(File file) throws UnsupportedEncodingException, FileNotFoundException {
		this(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
	}

	public RequestDocumentWriter(Writer destinationWriter) {
		this.destinationWriter = destinationWriter;
	}

	public void write(MainTask task) throws Exception {
		final XMLOutputFactory factory = XMLOutputFactory.newInstance();
		final XMLStreamWriter xmlWriter = factory.createXMLStreamWriter(destinationWriter);
		xmlWriter.writeStartDocument();
		{
			xmlWriter.writeCharacters("\n");
			xmlWriter.writeStartElement(REQUEST_ELEMENT);
			// Declared on the root, so every unprefixed element written below lies in
			// NAMESPACE_URI.
			xmlWriter.writeDefaultNamespace(NAMESPACE_URI);
			{
				xmlWriter.writeCharacters("\n ");
				xmlWriter.writeStartElement(TASKS_ELEMENT);
				{
					xmlWriter.writeCharacters("\n  ");
					xmlWriter.writeStartElement(TASK_ELEMENT);

					String taskName = task.getName();
					// Without a name, the fully qualified class name of the task object is used.
					if (taskName == null) {
						taskName = task.getClass().getName();
					}
					xmlWriter.writeAttribute(TASKCLASS_ATTRIBUTE, taskName);
					{
						xmlWriter.writeCharacters("\n   ");
						xmlWriter.writeStartElement(PARAMS_ELEMENT);
						final Map<String, String> params = task.getParams();
						// Params are written in the map's iteration order.
						for (String key : params.keySet()) {
							xmlWriter.writeCharacters("\n    ");
							xmlWriter.writeStartElement(PARAM_ELEMENT);
							xmlWriter.writeAttribute(NAME_ATTRIBUTE, key);
							xmlWriter.writeAttribute(VALUE_ATTRIBUTE, params.get(key));
							xmlWriter.writeEndElement();
						}
						xmlWriter.writeCharacters("\n   ");
						xmlWriter.writeEndElement();
					}
					xmlWriter.writeCharacters("\n  ");
					xmlWriter.writeEndElement();
				}
				xmlWriter.writeCharacters("\n ");
				xmlWriter.writeEndElement();
			}
			xmlWriter.writeCharacters("\n");
			xmlWriter.writeEndElement();
		}
		xmlWriter.writeEndDocument();
		// Closing an XMLStreamWriter does not close the underlying output, so the destination is
		// closed separately to flush it and release the file.
		xmlWriter.close();
		destinationWriter.close();
	}
}
