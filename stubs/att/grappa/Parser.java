/*
 * Replacement for AT&T's Grappa graph package (att.grappa), which no package registry serves:
 * only the members SREEP calls. Reads the DOT text that Graph.printGraph writes back into a Graph.
 */
package att.grappa;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Parser {
	final Reader reader;
	final PrintWriter errorWriter;
	final Graph graph;

	String text;
	int position;
	/** The current token; quoted tells a quoted ID from punctuation. */
	String token;
	boolean quoted;
	int anonymousCount;

	public Parser(Reader reader, PrintWriter errorWriter, Graph graph) {
		this.reader = reader;
		this.errorWriter = errorWriter;
		this.graph = graph;
	}

	/**
	 * In this stub parse returns nothing, whereas Grappa's Parser is a CUP-generated parser whose
	 * parse returns a java_cup Symbol.
	 */
	public void parse() throws Exception {
		StringBuilder read = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) > 0;) {
			read.append(buffer, 0, n);
		}
		text = read.toString();
		position = 0;
		try {
			advance();
			if (is("strict")) {
				advance();
			}
			if (!is("digraph") && !is("graph")) {
				throw error("digraph expected");
			}
			advance();
			if (!is("{")) {
				advance(); // the graph's name: the Graph keeps its own
			}
			expect("{");
			parseStatements(graph);
		} catch (IOException e) {
			if (errorWriter != null) {
				errorWriter.println(e.getMessage());
			}
			throw e;
		}
	}

	private void parseStatements(Subgraph subgraph) throws IOException {
		while (!is("}")) {
			if (token == null) {
				throw error("} expected");
			}
			if (is(";")) {
				advance();
			} else if (is("graph") || is("node") || is("edge")) {
				String kind = token;
				advance();
				for (Map.Entry<String, String> e : parseAttributes().entrySet()) {
					if (kind.equals("graph")) {
						subgraph.setAttribute(e.getKey(), e.getValue());
					} else if (kind.equals("node")) {
						subgraph.setNodeAttribute(e.getKey(), e.getValue());
					} else {
						subgraph.setEdgeAttribute(e.getKey(), e.getValue());
					}
				}
			} else if (is("{") || is("subgraph")) {
				String name = "_anonymous_" + anonymousCount++;
				if (is("subgraph")) {
					advance();
					if (!is("{")) {
						name = token;
						advance();
					}
				}
				expect("{");
				parseStatements(new Subgraph(subgraph, name));
			} else {
				String id = token;
				advance();
				if (is("=")) {
					advance();
					subgraph.setAttribute(id, token);
					advance();
				} else if (is("->")) {
					List<Edge> edges = new ArrayList<Edge>();
					Node tail = findOrCreateNode(subgraph, id);
					while (is("->")) {
						advance();
						Node head = findOrCreateNode(subgraph, token);
						advance();
						edges.add(new Edge(subgraph, tail, head));
						tail = head;
					}
					for (Map.Entry<String, String> e : parseAttributes().entrySet()) {
						for (Edge edge : edges) {
							edge.setAttribute(e.getKey(), e.getValue());
						}
					}
				} else {
					Node node = findOrCreateNode(subgraph, id);
					subgraph.addNode(node);
					for (Map.Entry<String, String> e : parseAttributes().entrySet()) {
						node.setAttribute(e.getKey(), e.getValue());
					}
				}
			}
		}
		advance();
	}

	private Node findOrCreateNode(Subgraph subgraph, String name) throws IOException {
		if (name == null) {
			throw error("node name expected");
		}
		Node node = graph.findNodeByName(name);
		return node != null ? node : new Node(subgraph, name);
	}

	private Map<String, String> parseAttributes() throws IOException {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		while (is("[")) {
			advance();
			while (!is("]")) {
				String key = token;
				advance();
				expect("=");
				attributes.put(key, token);
				advance();
				if (is(",") || is(";")) {
					advance();
				}
			}
			advance();
		}
		return attributes;
	}

	private boolean is(String word) {
		return !quoted && word.equals(token);
	}

	private void expect(String punctuation) throws IOException {
		if (!is(punctuation)) {
			throw error(punctuation + " expected");
		}
		advance();
	}

	private IOException error(String message) {
		return new IOException("DOT: " + message + " at " + position + ", found " + token);
	}

	/**
	 * In this stub the tokenizer reads no DOT comments, so a '/' throws "unexpected character". It
	 * also does not read "--" as an edge operator, but turns it into '-' tokens. Grappa's parser
	 * reads both.
	 */
	private void advance() throws IOException {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
			position++;
		}
		quoted = false;
		if (position >= text.length()) {
			token = null;
			return;
		}
		char c = text.charAt(position);
		if (c == '"') {
			StringBuilder id = new StringBuilder();
			for (position++; position < text.length() && text.charAt(position) != '"'; position++) {
				if (text.startsWith("\\\"", position)) {
					position++;
				}
				id.append(text.charAt(position));
			}
			if (position++ >= text.length()) {
				throw error("closing quote expected");
			}
			token = id.toString();
			quoted = true;
		} else if (text.startsWith("->", position)) {
			token = "->";
			position += 2;
		} else if ("{}[]=;,".indexOf(c) >= 0) {
			token = String.valueOf(c);
			position++;
		} else {
			int start = position;
			if (c == '-') {
				position++; // a negative number
			}
			while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || "_.".indexOf(text.charAt(position)) >= 0)) {
				position++;
			}
			if (start == position) {
				throw error("unexpected character " + c);
			}
			token = text.substring(start, position);
		}
	}
}
