/*
 * Replacement for AT&T's Grappa graph package (att.grappa), which no package registry serves:
 * only the members SREEP calls.
 */
package att.grappa;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Graph extends Subgraph {

	public Graph(String name) {
		super(null, name);
	}

	/** Removes every element and attribute. */
	public void reset() {
		elements.clear();
		attributes.clear();
		nodeAttributes.clear();
		edgeAttributes.clear();
	}

	/** Nothing to do: no Grappa panel shows this graph. */
	public void repaint() {
	}

	/** No error writer is set: the Parser then throws its errors. */
	public PrintWriter getErrorWriter() {
		return null;
	}

	/** Writes the graph as directed DOT text. */
	public void printGraph(Writer writer) {
		PrintWriter out = new PrintWriter(writer);
		out.println("digraph " + quote(name) + " {");
		print(out, "\t");
		out.println("}");
		out.flush();
	}

	public void printGraph(OutputStream out) {
		printGraph(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}
}
