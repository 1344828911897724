/*
 * Replacement for AT&T's Grappa graph package (att.grappa), which no package registry serves:
 * only the members SREEP calls.
 */
package att.grappa;

public class Edge extends Element {
	final Node tail;
	final Node head;

	public Edge(Subgraph subgraph, Node tail, Node head) {
		this.tail = tail;
		this.head = head;
		subgraph.elements.add(this);
	}
}
