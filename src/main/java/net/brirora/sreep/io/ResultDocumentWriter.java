/*
 * Acts as a result listener that streams results into the result format that ResultDocumentReader
 * parses, with optional gzip compression. startTask opens the document and the circuit list,
 * addResult appends circuit elements, and endTask closes the list, writes the info block and
 * closes the output. Calls must come in that order, since xmlWriter is created in startTask.
 * setInputParams must also precede endTask, because writeStatistics reads those fields. Each
 * override calls the ResultListenerUtility superclass first, and the counts and time written come
 * from it.
 */
package net.brirora.sreep.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;

public class ResultDocumentWriter extends ResultListenerUtility implements
		SREEPResultListener, SREEPXmlConstants {

	Writer destinationWriter;
	XMLStreamWriter xmlWriter;

	Map<String, String> inputParams;
	String generationMethodName;
	String generationMethodParam;

	/**
	 * When false, only results whose isEquivalent is true are written.
	 */
	boolean includeNonSREquivalents;

	/**
	 * For example, compress false with "out.xml.gz" still compresses, while compress true with
	 * "out.xml" writes "out.xml.gz". Missing parent directories are created first.
	 */
	private static Writer createWriter(File file, boolean compress)
			throws IOException {
		if (compress == false) {
			if (file.getName().toLowerCase().endsWith(".gz")) {
				compress = true;
			}
		} else {
			if (file.getName().toLowerCase().endsWith(".gz") == false) {
				file = new File(file.getPath() + ".gz");
			}
		}

		File container = file.getParentFile();
		if (container != null && container.exists() == false) {
			container.mkdirs();
		}
		if (compress) {
			return new OutputStreamWriter(new GZIPOutputStream(
					new FileOutputStream(file)), "UTF-8");
		} else {
			return new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		}
	}

	ResultDocumentWriter(Writer destinationWriter) {
		this(destinationWriter, false);
	}

	public ResultDocumentWriter(File file, boolean includeNonSRE,
			boolean requestCompress) throws IOException {
		this(createWriter(file, requestCompress), includeNonSRE);
	}

	ResultDocumentWriter(Writer destinationWriter, boolean includeNonSRE) {
		this.destinationWriter = destinationWriter;
		this.includeNonSREquivalents = includeNonSRE;
	}

	public void setInputParams(Map<String, String> inputParams,
			String generationMethodName, String generationMethodParam) {
		this.inputParams = inputParams;
		this.generationMethodName = generationMethodName;
		this.generationMethodParam = generationMethodParam;
	}

	@Override
	public void startTask() throws Exception {
		super.startTask();
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		xmlWriter = factory.createXMLStreamWriter(destinationWriter);
		xmlWriter.writeStartDocument();
		{
			xmlWriter.writeCharacters("\n");
			xmlWriter.writeStartElement(RESULT_ELEMENT);
			// Declares the namespace, so the unprefixed elements match the NAMESPACE_URI names the
			// reader looks for.
			xmlWriter.writeDefaultNamespace(NAMESPACE_URI);
			{
				xmlWriter.writeCharacters("\n ");
				xmlWriter.writeStartElement(CIRCUITLIST_ELEMENT);
			}
		}
	}

	@Override
	public void addResult(SREEPResult result) throws Exception {
		// The superclass receives every result, whether or not it is written below.
		super.addResult(result);
		if (includeNonSREquivalents || result.isEquivalent()) {
			xmlWriter.writeCharacters("\n  ");
			xmlWriter.writeStartElement(CIRCUIT_ELEMENT);
			// The configuration's string form is the circuit text that ResultDocumentReader feeds
			// back into createImmutable.
			xmlWriter.writeCharacters(result.getConfiguration().toString());
			xmlWriter.writeEndElement();
		}
	}

	@Override
	public void endTask() throws Exception {
		super.endTask();

		try {
			xmlWriter.writeCharacters("\n ");
			xmlWriter.writeEndElement(); // circuits
			writeStatistics();

			xmlWriter.writeCharacters("\n");
			xmlWriter.writeEndElement(); // document element
			xmlWriter.writeEndDocument();
			xmlWriter.close();
			destinationWriter.flush();
		} finally {
			// Closing the destination also finishes a gzip stream. It is done in finally so the
			// file is released even if writing fails.
			destinationWriter.close();
		}
	}

	/**
	 * The time is written with an "ms" suffix, and all statistics and population attributes come
	 * back keyed by local name in the reader's statistics map.
	 */
	protected void writeStatistics() throws XMLStreamException {
		xmlWriter.writeCharacters("\n ");
		xmlWriter.writeStartElement(RESULTINFO_ELEMENT);
		{
			xmlWriter.writeCharacters("\n  ");
			xmlWriter.writeStartElement(STATISTICS_ELEMENT);
			xmlWriter.writeAttribute(TASKNAME_ATTRIBUTE,
					"SR-equivalents enumeration");
			xmlWriter.writeAttribute(TIME_ATTRIBUTE, getTaskTimeMilliseconds()
					+ "ms");
			xmlWriter.writeAttribute(SREQUIVALENTSCOUNT_ATTRIBUTE,
					getTotalSRECount().toString());
			xmlWriter.writeAttribute(POPULATION_SIZE_ATTRIBUTE,
					getTotalResultCount().toString());
			xmlWriter.writeEndElement();
			xmlWriter.writeCharacters("\n  ");
			xmlWriter.writeStartElement(POPULATION_ELEMENT);
			xmlWriter.writeAttribute(POPULATION_GENERATIONMETHOD_ATTRIBUTE,
					generationMethodName);
			xmlWriter.writeAttribute(
					POPULATION_GENERATIONMETHODPARAM_ATTRIBUTE,
					generationMethodParam);
			xmlWriter.writeEndElement();

			// One param element per input entry, in map iteration order, which the reader collects
			// into its params map.
			for (String key : inputParams.keySet()) {
				xmlWriter.writeCharacters("\n  ");
				xmlWriter.writeStartElement(PARAM_ELEMENT);
				xmlWriter.writeAttribute(NAME_ATTRIBUTE, key);
				xmlWriter.writeAttribute(VALUE_ATTRIBUTE, inputParams.get(key));
				xmlWriter.writeEndElement();
			}
		}
		xmlWriter.writeCharacters("\n ");
		xmlWriter.writeEndElement();
	}
}
