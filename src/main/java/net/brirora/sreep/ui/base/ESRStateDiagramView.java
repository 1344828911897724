/*
 * Draws the state diagram of a circuit configuration as a Graphviz picture inside a scrollable
 * label. For each stage, a layout is built once and cached as DOT text: state nodes are grouped
 * into columns by their shortest distance from the all-zero and all-one states.
 * setCircuitConfiguration parses that text into the shared Grappa graph, relabels each node with
 * its assigned state value, and has updateImage render a PNG on a worker thread. getContentView
 * must run first, since it creates the graph that the other methods reset and read. The same graph
 * also feeds printing, PDF export and saving as DOT.
 */
package net.brirora.sreep.ui.base;

import att.grappa.Edge;
import att.grappa.Graph;
import att.grappa.Node;
import att.grappa.Parser;
import att.grappa.Subgraph;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import guru.nidi.graphviz.engine.Format;
import guru.nidi.graphviz.engine.Graphviz;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.debruijn.ExtendedDeBruijnGraphModel;

public class ESRStateDiagramView extends AbstractGraphView {

	private static final long serialVersionUID = 1L;

	JScrollPane graphViewPanel;
	JLabel graphView;

	/**
	 * Sorts states ascending by distance from the all-zero state and, on ties, descending by
	 * distance from the all-one state, so (1,3) comes before (1,2). A distance stays -1 when that
	 * start state never reached the state, so such states sort first.
	 */
	static class LayoutHint implements Comparable<LayoutHint> {
		long stateNumber;
		int distanceFromAllZeroState = -1;
		int distanceFromAllOneState = -1;
		public LayoutHint(long stateNumber) { this.stateNumber = stateNumber; }

		/**
		 * Serves both as the invisible rank node's name and as the key shared by every state in
		 * one column, for example "2-1".
		 */
		public String getRankName() {
			return distanceFromAllZeroState + "-" + distanceFromAllOneState;
		}

		public int compareTo(LayoutHint o) {
			if (distanceFromAllZeroState < o.distanceFromAllZeroState)
				return -1;
			if (distanceFromAllZeroState > o.distanceFromAllZeroState)
				return 1;
			if (distanceFromAllOneState < o.distanceFromAllOneState)
				return 1;
			if (distanceFromAllOneState > o.distanceFromAllOneState)
				return -1;
			return 0;
		}
	}

	/**
	 * Multiplies the viewport width used for rendering; zoomIn and zoomOut change it by 1.25 and
	 * 0.8, which cancel each other.
	 */
	double scale = 1.0;

	Graph graph;

	/**
	 * Filled by applyStateValueToGraph, keyed by assigned state value rather than by state number.
	 */
	Map<Long, Node> stateValueToNode = new HashMap<Long, Node>();

	ExtendedDeBruijnGraphModel model;

	String name;

	@Override
	protected Component getContentView() {
		if (graphView == null) {
			graph = new Graph("graphview");

			graphView = new JLabel();
			graphView.setBackground(Color.WHITE);
			graphView.setInheritsPopupMenu(true);
		}

		return graphView;
	}

	@Override
	public String getName() {
		return name;
	}


	public void updateImage() {
		graphView.setIcon(null);
		scroller.validate(); // measure the viewport without the scroll bars of the old image
		Rectangle contentsBounds = scroller.getViewportBorderBounds();
		if (graph !=null && !contentsBounds.isEmpty()) {
			StringWriter writer = new StringWriter();
			graph.printGraph(writer);
			// A random token per request, so a slow render that finishes after a newer request
			// sees a different label name and drops its image.
			final String graphName = "loading_task_" + Math.random();
			graphView.setName(graphName);
			graphView.setIcon(null);
			graphView.setText("Rendering...");

			new Thread() {
				@Override
				public void run() {
				// Width is the viewport width times scale, so an 800-pixel viewport at scale 1.25
				// renders 1000 pixels wide.
				BufferedImage image = Graphviz.fromString(writer.toString()).width((int)(contentsBounds.width * scale)).render(Format.PNG).toImage();
				if (graphName.equals(graphView.getName())) {
					graphView.setText("");
					graphView.setIcon(new ImageIcon(image));
				}
				}
			}.start();
		}
	}

	public void setCircuitConfiguration(CircuitConfiguration c) {
		graph.reset();
		stateValueToNode.clear();
		// Cleared before the early returns so getModel and the node lookups never refer to the
		// previous circuit.
		model = null; // no diagram of an earlier circuit under this one's name

		if (c == null) {
			graph.repaint();
			updateImage();
			name = null;
			return;
		}
		name = c.toString() + "-state-diagram";
		if (!c.isSREquivalent()) {
			// Each refusal case shows a single node whose outline is white, so only its text
			// shows.
			new Node(graph, "The circuit is not SR-equivalent.").setAttribute("color", "white");
			graph.repaint();
			updateImage();
			return;
		}
		if (c.getSize() > 8) {
			new Node(graph, "The circuit size is too large to draw.").setAttribute("color", "white");
			graph.repaint();
			updateImage();
			return;
		}
		model = ExtendedDeBruijnGraphModel.createExtendedDeBruijnGraphWithCircuit(c);
		StringReader reader = new StringReader(getBaseGraphDataForStage(model.getStage()));
		// The cached DOT text is parsed into a fresh graph each time, so relabeling below never
		// alters the cached base layout.
		Parser parser = new Parser(reader, graph.getErrorWriter(), graph);
		try {
			// A parse failure is only printed; relabeling and rendering still go ahead on whatever
			// was parsed.
			parser.parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyStateValueToGraph(graph, model);
		graph.repaint();
		updateImage();
	}

	public ExtendedDeBruijnGraphModel getModel() {
		return model;
	}

	/**
	 * Only nodes still named with STATENUMBER_PREFIX are relabeled. A node "S\n1" at stage 3 with
	 * assigned value 4 gets the label "001\nIO100" and turns blue, because the value bits differ
	 * from the state-number bits.
	 */
	void applyStateValueToGraph(Graph destination, ExtendedDeBruijnGraphModel model) {
		int stage = model.getStage();
		Vector<?> nodes = destination.vectorOfElements(1);
		for (Object o : nodes ) {
			Node n = (Node)o;
			String name = n.getName();
			if (name.startsWith(STATENUMBER_PREFIX)) {
				long stateNumber = Long.parseLong(name.substring(STATENUMBER_PREFIX.length()));
				long stateValue = model.getAssignedStateValue(stateNumber);
				stateValueToNode.put(stateValue, n);
				String stateValueString = toBitLRString(stateValue, stage);
				String stateNumberString = toBitLRString(stateNumber, stage);

				n.setName(stateValueString + "\\nIO" + stateNumberString);
				if (!stateValueString.equals(stateNumberString)) {
					n.setAttribute("fontcolor", "blue");
				}
			}
		}
	}

	/**
	 * Translates the number through the model's assignment first; a model must be loaded, which is
	 * not the case after a null or refused configuration.
	 */
	public Node getStateNodeByStateNumber(long stateNumber) {
		return stateValueToNode.get(model.getAssignedStateValue(stateNumber));
	}

	public Node getStateNodeByStateValue(long stateValue) {
		return stateValueToNode.get(stateValue);
	}

	/**
	 * A backslash and an n, which Graphviz shows as a line break when the node name is used as its
	 * label.
	 */
	static final String STATENUMBER_PREFIX = "S\\n";

	/**
	 * Static and shared by all views; keyed by stage and holding DOT text, which each caller
	 * parses into its own graph.
	 */
	static Map<Integer, String> baseGraphs = new Hashtable<Integer, String>();

	private static String getBaseGraphDataForStage(int stage) {
		String baseGraphData = baseGraphs.get(stage);
		if (baseGraphData != null) return baseGraphData;

		Graph baseGraph = createBaseGraphDataForStage(stage);

		StringWriter writer = new StringWriter();
		baseGraph.printGraph(writer);

		baseGraphData = writer.toString();
		baseGraphs.put(stage, baseGraphData);
		return baseGraphData;
	}

	/**
	 * Builds an invisible chain of white rank nodes and white edges, one per distinct rank name,
	 * in sorted hint order. The first is pinned to rank=min and the last to rank=max. Each state
	 * node shares a rank=same subgraph with its rank node, so with left-to-right layout every
	 * column holds states at the same pair of distances.
	 */
	private static Graph createBaseGraphDataForStage(int stage) {
		ExtendedDeBruijnGraphModel model = ExtendedDeBruijnGraphModel.getDeBruijnGraph(stage);

		Graph baseGraph = new Graph("state diagram");
		baseGraph.setAttribute("rankdir", "LR");
		baseGraph.setAttribute("fontstyle", "bold");
		baseGraph.setAttribute("fontsize", "12");

		Node firstRankNode = null;
		Node lastRankNode = null;
		int pos = 10;

		Subgraph rankEdgeCluster = new Subgraph(baseGraph, "ranks");
		rankEdgeCluster.setNodeAttribute("color", "white");
		rankEdgeCluster.setEdgeAttribute("color", "white");
		rankEdgeCluster.setNodeAttribute("fontcolor", "white");
		rankEdgeCluster.setNodeAttribute("shape", 2);

		List<LayoutHint> hints = createLayoutHintForStates(model);

		for (LayoutHint h: hints) {
			String rankName = h.getRankName();
			// Hints are sorted, so equal rank names are adjacent and each new name is linked only
			// to the one before it.
			Node rankNode = baseGraph.findNodeByName(rankName);
			if (rankNode == null) {
				pos += 10;
				rankNode = new Node(rankEdgeCluster, rankName);

				if (lastRankNode != null) {
					new Edge(rankEdgeCluster, lastRankNode, rankNode);
				} else
					firstRankNode = rankNode;
				lastRankNode = rankNode;
			}
		}

		Subgraph min = new Subgraph(rankEdgeCluster,"_anonymous_min");
		min.setAttribute("rank", "min");
		min.addNode(firstRankNode);
		Subgraph max = new Subgraph(rankEdgeCluster,"_anonymous_max");
		max.setAttribute("rank", "max");
		max.addNode(lastRankNode);

		Subgraph rankGroup = new Subgraph(baseGraph, "_anonymous_cluster_layer");

		for (LayoutHint h: hints) {
			String rankName = "_anonymous_XXX" + h.getRankName();
			Subgraph rankLayer = baseGraph.findSubgraphByName(rankName);
			if (rankLayer == null) {
				rankLayer = new Subgraph(rankGroup, rankName);
				rankLayer.setAttribute("rank", "same");
				rankLayer.addNode(baseGraph.findNodeByName(h.getRankName()));
			}

			// States are created only here, so the edge pass below finds every node by its
			// prefixed number.
			Node node = new Node(rankLayer, STATENUMBER_PREFIX + h.stateNumber);
			node.setAttribute("shape", 13);
		}

		for (Long l: model.stateNumberSet()) {
			long stateNumber = l.longValue();
			createStateTransitionEdge(baseGraph, model, false, stateNumber);
			createStateTransitionEdge(baseGraph, model, true, stateNumber);
		}

		return baseGraph;
	}

	/**
	 * Adds one edge labeled input/output; for example input true with output false gives "1/0".
	 */
	static void createStateTransitionEdge(Graph baseGraph, ExtendedDeBruijnGraphModel model, boolean input, long fromStateNumber) {
		long toStateNumber = model.calculateNextStateNumber(input, fromStateNumber);
		boolean output = model.calculateNextOutput(input, fromStateNumber);

		Node fromNode = baseGraph.findNodeByName(STATENUMBER_PREFIX + fromStateNumber);
		Node toNode = baseGraph.findNodeByName(STATENUMBER_PREFIX + toStateNumber);

		Edge edge = new Edge(baseGraph, fromNode, toNode);
		edge.setAttribute("label", (input?"1":"0") + (output?"/1":"/0"));
	}

	/**
	 * Writes the bits least significant first and pads zeros on the right: value 6 with length 4
	 * gives "110", reversed "011", padded "0110". Longer values are not truncated.
	 */
	public static String toBitLRString(long value, int length) {
		StringBuffer result = new StringBuffer(Long.toString(value, 2));
		result.reverse();
		while (result.length() < length) {
			result.append("0");
		}

		return result.toString();
	}

	private static List<LayoutHint> createLayoutHintForStates(ExtendedDeBruijnGraphModel model) {
		Map<Long, LayoutHint> layerMap = new HashMap<Long, LayoutHint>();
		for (Long l: model.stateNumberSet()) {
			long stateNumber = l.longValue();
			layerMap.put(stateNumber, new LayoutHint(stateNumber));
		}
		try {
			calculateDistanceForState(model, layerMap, 0, false, 0);
			// The all-one state number is 2^stage - 1, e.g. 7 at stage 3.
			calculateDistanceForState(model, layerMap, (long)(Math.pow(2, model.getStage()) - 1), true, 0);
		} catch (Exception ex) {
			System.err.print("State Diagram: " + ex.toString());
		} catch (Throwable ex) { // avoid StackOverflowError
			System.err.print("State Diagram: " + ex.toString());
		}

		List<LayoutHint> sortedLayoutHint = new ArrayList<LayoutHint>(layerMap.values());
		Collections.sort(sortedLayoutHint);

		return sortedLayoutHint;
	}

	/**
	 * Depth-first relaxation: a state is revisited only if the new path is shorter than the one
	 * recorded, so the final value is the shortest number of transitions from the start state.
	 * Every successor must have an entry in layerMap.
	 */
	private static void calculateDistanceForState(ExtendedDeBruijnGraphModel model, Map<Long, LayoutHint> layerMap, long stateNumber, boolean fromAllOneState, int distance) {
		LayoutHint hint = layerMap.get(stateNumber);
		if (fromAllOneState) {
			if (hint.distanceFromAllOneState == -1 || hint.distanceFromAllOneState > distance) {
				hint.distanceFromAllOneState = distance;
			} else {
				return;
			}
		} else {
			if (hint.distanceFromAllZeroState == -1 || hint.distanceFromAllZeroState > distance) {
				hint.distanceFromAllZeroState = distance;
			} else {
				return;
			}
		}

		long nextStateNumber = model.calculateNextStateNumber(false, stateNumber);
		calculateDistanceForState(model, layerMap, nextStateNumber, fromAllOneState, distance + 1);

		nextStateNumber = model.calculateNextStateNumber(true, stateNumber);
		calculateDistanceForState(model, layerMap, nextStateNumber, fromAllOneState, distance +1);
	}

	@Override
	protected void zoomIn() {
		scale *= 1.25;
		updateImage();
	}

	@Override
	protected void zoomOut() {
		scale *= 0.8;
		updateImage();
	}

	@Override
	protected void printGraph() {
		StringWriter writer = new StringWriter();
		graph.printGraph(writer);
		// Rendered at a fixed width of 1000, independent of zoom and viewport.
		final BufferedImage image = Graphviz.fromString(writer.toString()).width(1000).render(Format.PNG).toImage();
		PageFormat pf = new PageFormat();

		try {
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setJobName(getName());
			printJob.setPrintable(new Printable() {
				public int print(Graphics graphics, PageFormat pageFormat,
						int pageIndex) throws PrinterException {
					if (pageIndex == 0) {
						int pWidth = 0;
						int pHeight = 0;
						// Portrait fits the width and landscape fits the height, both keeping
						// aspect ratio: a 1000x600 image on a 468-wide portrait area prints at
						// 468x280.
						if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
						    pWidth = (int) Math.min(pageFormat.getImageableWidth(), image.getWidth());
						    pHeight = pWidth * image.getHeight() / image.getWidth();
						} else {
						    pHeight = (int) Math.min(pageFormat.getImageableHeight(), image.getHeight());
						    pWidth = pHeight * image.getWidth() / image.getHeight();
						}
						graphics.drawImage(image, (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), pWidth, pHeight, null);
						return PAGE_EXISTS;
					}
					// Everything goes on one page; any later page index ends the job.
					return NO_SUCH_PAGE;
				}}, pf);
			if (printJob.printDialog()) {
				printJob.print();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
		}

	}

	@Override
	protected void initializePopupMenu(JPopupMenu popupMenu) {
		JMenuItem item = new JMenuItem("Save As GraphViz...");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsGraphViz();
			}

		});
		popupMenu.add(item);
	}

	@Override
	protected void writePdfData(OutputStream out) throws DocumentException {
		PdfWriter writer = null;
		Document doc = null;

		// The page is sized to the label's bounds and the label's current painted content is drawn
		// into it, so the PDF shows whatever image or text is on screen.
		Rectangle bb = graphView.getBounds();
		com.lowagie.text.Rectangle pageSize = new com.lowagie.text.Rectangle(0, 0, (int)bb.getWidth(), (int)bb.getHeight());
		doc = new Document(pageSize);

		try {
			writer = PdfWriter.getInstance(doc, out);
			doc.open();

			PdfContentByte cb = writer.getDirectContent();
			cb.saveState();

			Graphics2D g2 = cb.createGraphics((int)bb.getWidth(), (int)bb.getHeight(),
				new DefaultFontMapper());
			graphView.paint(g2);
			g2.dispose();

			cb.restoreState();
		} finally {
			// Closes the document even if writing fails.
			doc.close();
		}
	}

	void saveAsGraphViz() {
		JFileChooser chooser = new JFileChooser("request");
		chooser.setSelectedFile(new File(name + ".gv"));
		switch(chooser.showSaveDialog(null)) {
		case JFileChooser.APPROVE_OPTION:
			try {
				File selection = chooser.getSelectedFile();
				// Existing files are never overwritten; the user must choose another name.
				if (selection.exists()) {
					JOptionPane.showMessageDialog(null, "Error: The file exists.", "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				try (FileOutputStream out = new FileOutputStream(selection)) {
					writeGraphVizData(out);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
			}
			break;
		}
	}

	void writeGraphVizData(OutputStream out) {
		// Uses a newly built base graph instead of the parsed one, so the saved DOT carries the
		// labels and rank structure but no positions computed for display. A model must be loaded.
		Graph graphWithoutLayout = createBaseGraphDataForStage(model.getStage());
		applyStateValueToGraph(graphWithoutLayout, model);
		graphWithoutLayout.printGraph(out);
	}

}
