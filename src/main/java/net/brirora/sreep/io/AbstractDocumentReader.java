/*
 * Reads an XML document as a StAX event stream and hands each element to a tree of ElementParser
 * objects, keyed by qualified name. read() opens the event reader and passes control to
 * rootParser, which a subclass must assign before read() is called. Every parser pulls from the
 * shared xmlReader, so nested parsers advance one stream, and each stops at its own end tag.
 * Registered child elements recurse into their parser, while any other element is skipped whole.
 * The event reader and the source reader are both closed whether reading succeeds or throws.
 */
package net.brirora.sreep.io;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class AbstractDocumentReader implements SREEPXmlConstants {

	Reader sourceReader;
	XMLEventReader xmlReader;
	ElementParser rootParser;

	public AbstractDocumentReader(Reader sourceReader) {
		this.sourceReader = sourceReader;
	}

	class ElementParser {
		QName name;
		Map<QName, ElementParser> children = new Hashtable<QName, ElementParser>();

		ElementParser(QName name) {
			this.name = name;
		}

		void addChild(ElementParser child) {
			children.put(child.name, child);
		}

		/**
		 * Consumes events until this element's end tag, with startEvent already read by the
		 * caller. Nested registered elements go to their own parser, and other nested elements go
		 * to parseElement. Everything else, such as text, comments and the document start and end
		 * events, goes to parseContent. The root parser, started with a null event, sees no end
		 * tag of its own and returns when the stream runs out.
		 */
		public void parse(StartElement startEvent) throws Exception {
			parseBegin(startEvent);

			while (xmlReader.hasNext()) {
				final XMLEvent event = xmlReader.nextEvent();

				if (event.isStartElement()) {
					final QName name = ((StartElement) event).getName();
					final ElementParser childParser = children.get(name);
					if (childParser != null) {
						childParser.parse((StartElement) event);
					} else {
						parseElement(event);
					}
				} else if (event.isEndElement()) {
					// Any end tag reaching here is this element's own, because every nested
					// element was consumed by a child parser or by parseElement.
					parseEnd();
					return;
				} else {
					parseContent(event);
				}
			}
		}

		void parseBegin(StartElement parentEvent) throws Exception {
		}

		void parseEnd() throws Exception {
		}

		void parseContent(XMLEvent event) throws Exception {
		}

		void parseElement(XMLEvent event) throws Exception {
			skipElement();
		}

		/**
		 * Called right after an unwanted start tag, so the depth starts at 0. For example, in
		 * <a><b/></a> the start of b raises it to 1, the end of b lowers it to 0, and the end of a
		 * returns.
		 */
		void skipElement() throws XMLStreamException {
			int elementNest = 0;
			while (xmlReader.hasNext()) {
				final XMLEvent event = xmlReader.nextEvent();
				if (event.isEndElement()) {
					if (elementNest == 0) {
						return;
					}
					elementNest--;
				} else if (event.isStartElement()) {
					elementNest++;
				}
			}
		}
	}

	public void read() throws Exception {
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		// never resolve external entities from the input document
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try {
			xmlReader = factory.createXMLEventReader(sourceReader);
			// The root has no enclosing start tag, hence null.
			rootParser.parse(null);
		} finally {
			if (xmlReader != null) {
				xmlReader.close();
			}
			sourceReader.close();
		}
	}
}
