/*
 * Replacement for AT&T's Grappa graph package (att.grappa), which no package registry serves:
 * only the members SREEP calls, printing and reading the DOT text that Graphviz's dot renders.
 */
package att.grappa;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named part of a graph with its DOT attributes. */
abstract class Element {
	String name;
	final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/** Grappa's shape codes as Graphviz names. */
	static String shapeName(int shape) {
		switch (shape) {
		case 2: return "box";
		case 4: return "doublecircle";
		case 13: return "ellipse";
		default: return String.valueOf(shape);
		}
	}

	static String quote(String text) {
		return "\"" + text.replace("\"", "\\\"") + "\"";
	}

	static String attributeList(Map<String, String> attributes) {
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			list.append(list.length() == 0 ? " [" : ", ").append(quote(e.getKey())).append("=").append(quote(e.getValue()));
		}
		return list.length() == 0 ? "" : list.append("]").toString();
	}
}
