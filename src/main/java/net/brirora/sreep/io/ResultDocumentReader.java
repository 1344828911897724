/*
 * Reads a result document, plain or gzip-compressed, and replays it into an SREEPResultListener.
 * The constructor builds the parser tree: an anonymous root holds result, which holds circuits
 * (with circuit) and info (with statistics, population and param). Each circuit whose 1-based
 * position falls in [subsetFirst, subsetLast] becomes an SREEPResult. Info attributes are gathered
 * into the statistics and params maps, which can be read after read() returns. read() brackets
 * parsing with listener.startTask and endTask, and cancel() is checked after each circuit.
 */
package net.brirora.sreep.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class ResultDocumentReader extends AbstractDocumentReader {

	/**
	 * Counts every circuit element seen, including those outside the range, so that positions are
	 * counted from 1.
	 */
	long index;
	long subsetFirst;
	long subsetLast;
	SREEPResultListener listener;
	Map<String, String> statistics = new Hashtable<String, String>();
	Map<String, String> params = new Hashtable<String, String>();

	/**
	 * Volatile, so a cancel() made from another thread is seen by the parsing thread.
	 */
	volatile boolean cancelRequested;

	private static Reader createReader(File file) throws FileNotFoundException,
			IOException {
		// Compression is decided only by a case-insensitive ".gz" suffix on the file name.
		if (file.getName().toLowerCase().endsWith(".gz")) {
			return new InputStreamReader(new GZIPInputStream(
					new FileInputStream(file)), "UTF-8");
		} else {
			return new InputStreamReader(new FileInputStream(file), "UTF-8");
		}
	}

	public ResultDocumentReader(File file, long subsetFirst, long subsetLast,
			SREEPResultListener listener) throws Exception {
		this(createReader(file), subsetFirst, subsetLast, listener);
	}

	ResultDocumentReader(Reader sourceReader, long subsetFirst,
			long subsetLast, SREEPResultListener listener) {
		super(sourceReader);
		this.listener = listener;
		this.subsetFirst = subsetFirst;
		// -1 means no upper bound; for example, first 1 and last -1 read every circuit.
		if (subsetLast == -1) {
			this.subsetLast = Long.MAX_VALUE;
		} else {
			this.subsetLast = subsetLast;
		}
		// The root's own name is never looked up; only its children map is used.
		rootParser = new ElementParser(null);
		rootParser.addChild(new ResultElementParser());
	}

	public Map<String, String> getStatistics() {
		return statistics;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void cancel() {
		cancelRequested = true;
	}

	public boolean isCanceled() {
		return cancelRequested;
	}

	@Override
	public void read() throws Exception {
		listener.startTask();
		try {
			super.read();
		} finally {
			// Runs even when parsing fails or is cancelled, so the listener always sees the task
			// end.
			listener.endTask();
		}
	}

	class ResultElementParser extends ElementParser {
		ResultElementParser() {
			super(new QName(NAMESPACE_URI, RESULT_ELEMENT));

			// With an empty range, such as first 5 and last 3, no circuits parser is registered.
			// The whole circuit list is then skipped without building any circuit.
			if (subsetLast >= subsetFirst) {
				addChild(new CircuitsElementParser());
			}
			addChild(new InfoElementParser());
		}
	}

	class CircuitsElementParser extends ElementParser {
		CircuitsElementParser() {
			super(new QName(NAMESPACE_URI, CIRCUITLIST_ELEMENT));
			addChild(new CircuitElementParser());
		}
	}

	class CircuitElementParser extends ElementParser {
		CircuitElementParser() {
			super(new QName(NAMESPACE_URI, CIRCUIT_ELEMENT));
		}

		/**
		 * Character data can arrive in several events, so it is concatenated here.
		 */
		String text;

		@Override
		void parseBegin(StartElement event) {
			// Reset so that a circuit never inherits the previous circuit's text.
			text = null;
		}

		@Override
		void parseContent(XMLEvent event) {
			if(event.isCharacters()){
				if(text == null){
					text = event.asCharacters().getData();
				}else{
					text = text + event.asCharacters().getData();
				}
			}
		}

		@Override
		void parseEnd() throws Exception {
			// For example, with first 3 and last 4, only the third and fourth circuits reach the
			// listener; the rest are counted and dropped.
			index++;
			if (index >= subsetFirst && index <= subsetLast) {
				CircuitConfiguration circuit = StandardCircuitConfiguration
						.createImmutable(text);
				// The equivalence flag is recomputed from the parsed circuit rather than read from
				// the file.
				listener.addResult(new SREEPResult(circuit, circuit
						.isSREquivalent(), ""));
			}
			if (cancelRequested) {
				// Cleared before throwing, so a later read() does not stop at once. The exception
				// unwinds through read(), which closes the readers and calls endTask.
				cancelRequested = false;
				throw new Exception("Canceled");
			}
		}
	}

	class InfoElementParser extends ElementParser {
		InfoElementParser() {
			super(new QName(NAMESPACE_URI, RESULTINFO_ELEMENT));
			addChild(new StatisticsElementParser());
			addChild(new PopulationElementParser());
			addChild(new ParamElementParser());
		}
	}

	class StatisticsElementParser extends ElementParser {
		StatisticsElementParser() {
			super(new QName(NAMESPACE_URI, STATISTICS_ELEMENT));
		}

		@Override
		void parseBegin(StartElement event) {
			// Every attribute is stored by its local name, and a repeated name keeps the last
			// value read.
			Iterator<?> attributes = event.getAttributes();
			while (attributes.hasNext()) {
				Attribute attribute = (Attribute) attributes.next();
				statistics.put(attribute.getName().getLocalPart(), attribute
						.getValue());
			}
		}
	}

	class PopulationElementParser extends ElementParser {
		PopulationElementParser() {
			super(new QName(NAMESPACE_URI, POPULATION_ELEMENT));
		}

		@Override
		void parseBegin(StartElement event) {
			// Shares the statistics map with the statistics element, so a population attribute
			// with the same local name overwrites the statistic.
			Iterator<?> attributes = event.getAttributes();
			while (attributes.hasNext()) {
				Attribute attribute = (Attribute) attributes.next();
				statistics.put(attribute.getName().getLocalPart(), attribute
						.getValue());
			}
		}
	}

	class ParamElementParser extends ElementParser {
		ParamElementParser() {
			super(new QName(NAMESPACE_URI, PARAM_ELEMENT));
		}

		/**
		 * Unprefixed attributes belong to no namespace even under a default namespace, so these
		 * names carry no namespace URI.
		 */
		QName NAME_QNAME = new QName(NAME_ATTRIBUTE);
		QName VALUE_QNAME = new QName(VALUE_ATTRIBUTE);

		@Override
		void parseBegin(StartElement event) {
			// Expects both a name and a value attribute on each param; a repeated name keeps the
			// last value.
			params.put(event.getAttributeByName(NAME_QNAME).getValue(), event
					.getAttributeByName(VALUE_QNAME).getValue());
		}
	}
}
