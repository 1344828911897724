/*
 * Replacement for AT&T's Grappa graph package (att.grappa), which no package registry serves:
 * only the members SREEP calls.
 */
package att.grappa;

public class Node extends Element {
	final Subgraph subgraph;

	public Node(Subgraph subgraph, String name) {
		this.subgraph = subgraph;
		this.name = name;
		subgraph.elements.add(this);
	}

	/** Renames the node in place; its edges follow it. */
	public void setName(String name) {
		this.name = name;
	}

	public void setAttribute(String key, int shape) {
		setAttribute(key, shapeName(shape));
	}
}
