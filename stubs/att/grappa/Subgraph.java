/*
 * Replacement for AT&T's Grappa graph package (att.grappa), which no package registry serves:
 * only the members SREEP calls.
 */
package att.grappa;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class Subgraph extends Element {
	/** Grappa's element type codes for vectorOfElements. */
	static final int NODE = 1, EDGE = 2, SUBGRAPH = 4;

	/** Nodes, edges and subgraphs in creation order. */
	final List<Element> elements = new ArrayList<Element>();
	final Map<String, String> nodeAttributes = new LinkedHashMap<String, String>();
	final Map<String, String> edgeAttributes = new LinkedHashMap<String, String>();

	public Subgraph(Subgraph parent, String name) {
		this.name = name;
		if (parent != null) {
			parent.elements.add(this);
		}
	}

	public void setNodeAttribute(String key, String value) {
		nodeAttributes.put(key, value);
	}

	public void setNodeAttribute(String key, int shape) {
		setNodeAttribute(key, shapeName(shape));
	}

	public void setEdgeAttribute(String key, String value) {
		edgeAttributes.put(key, value);
	}

	/** Makes a node of another subgraph a member of this one too. */
	public void addNode(Node node) {
		if (!elements.contains(node)) {
			elements.add(node);
		}
	}

	public Node findNodeByName(String name) {
		for (Element e : vectorOfElements(NODE)) {
			if (e.name.equals(name)) {
				return (Node) e;
			}
		}
		return null;
	}

	public Subgraph findSubgraphByName(String name) {
		for (Element e : vectorOfElements(SUBGRAPH)) {
			if (e.name.equals(name)) {
				return (Subgraph) e;
			}
		}
		return null;
	}

	/** The elements of the given types in this subgraph and all nested ones, each once. */
	public Vector<Element> vectorOfElements(int types) {
		Set<Element> found = new LinkedHashSet<Element>();
		collect(types, found);
		return new Vector<Element>(found);
	}

	private void collect(int types, Set<Element> found) {
		for (Element e : elements) {
			int type = e instanceof Node ? NODE : e instanceof Edge ? EDGE : SUBGRAPH;
			if ((types & type) != 0) {
				found.add(e);
			}
			if (e instanceof Subgraph) {
				((Subgraph) e).collect(types, found);
			}
		}
	}

	void print(PrintWriter out, String indent) {
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			out.println(indent + quote(e.getKey()) + "=" + quote(e.getValue()) + ";");
		}
		if (!nodeAttributes.isEmpty()) {
			out.println(indent + "node" + attributeList(nodeAttributes) + ";");
		}
		if (!edgeAttributes.isEmpty()) {
			out.println(indent + "edge" + attributeList(edgeAttributes) + ";");
		}
		for (Element e : elements) {
			if (e instanceof Subgraph) {
				out.println(indent + (e.name.startsWith("_anonymous_") ? "{" : "subgraph " + quote(e.name) + " {"));
				((Subgraph) e).print(out, indent + "\t");
				out.println(indent + "}");
			} else if (e instanceof Node) {
				Node n = (Node) e;
				out.println(indent + quote(n.name) + (n.subgraph == this ? attributeList(n.attributes) : "") + ";");
			} else {
				Edge edge = (Edge) e;
				out.println(indent + quote(edge.tail.name) + " -> " + quote(edge.head.name) + attributeList(edge.attributes) + ";");
			}
		}
	}
}
