/*
 * Shows one circuit as a rendered PDF page inside the inherited scroller, with a slider that sets
 * horizontal zoom. setCircuitConfiguration writes the circuit to an in-memory PDF, keeps its bytes
 * for printing and export, and caches its first page for display. Slider changes, zoom actions and
 * ancestor resizes all lead to updateScale, which rasterizes the cached page to fit the viewport.
 */
package net.brirora.sreep.ui.base;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFPrintPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.io.pdf.CircuitPDFWriter;

public class ESRCircuitDiagramView extends AbstractGraphView {

	private static final long serialVersionUID = 1L;

	protected String name;

	JLabel pdfView;

	PDFPage pdfPage; //  cache

	byte[] pdfData;

	JSlider scaleSlider;

	public ESRCircuitDiagramView() {
		super();
		scroller.addHierarchyBoundsListener(new HierarchyBoundsListener() {
			@Override
			public void ancestorMoved(HierarchyEvent e) {
				// NOP
			}

			@Override
			public void ancestorResized(HierarchyEvent e) {
				updateScale();
			}
		});
		// The value is the scale in tenths: the range 1 to 100 maps to 0.1x to 10x, and the
		// initial 10 is 1x.
		scaleSlider = new JSlider(JSlider.HORIZONTAL, 1, 100, 10);
		Dimension preferredSize = scaleSlider.getPreferredSize();
		// Only the width is forced; the slider keeps its default height.
		preferredSize.width = 80;
		scaleSlider.setPreferredSize(preferredSize);
		scaleSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateScale();
			}
		});
	}

	public JSlider getScaleSlider() {
		return scaleSlider;
	}

	@Override
	protected Border getScrollerBorder() {
		return BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 0, 10),
				BorderFactory.createEtchedBorder());
	}

	@Override
	protected Component getContentView() {
		// Built on the first call and reused, so this is the same label that updateScale later
		// resizes and fills.
		if (pdfView == null) {
			pdfView = new JLabel();
			pdfView.setBackground(Color.WHITE);
			pdfView.setInheritsPopupMenu(true);
		}
		return pdfView;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setCircuitConfiguration(CircuitConfiguration circuit, boolean outputSideInverters)
			throws Exception {
		// A null circuit clears the icon and every cached value, so getName then returns null.
		if (circuit == null) {
			pdfView.setIcon(null);
			pdfPage = null;
			pdfData = null;
			name = null;
		} else {
			name = circuit.toString();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CircuitPDFWriter writer = new CircuitPDFWriter(false);
			writer.setPageSizeForSingleCircuit(circuit);
			writer.open(bytes);
			writer.write(circuit, outputSideInverters, "");
			writer.close();
			// The bytes are kept so printGraph and writePdfData can reread the document; only page
			// 0 is cached for display.
			this.pdfData = bytes.toByteArray();
			PDFFile pdfFile = new PDFFile(ByteBuffer.wrap(pdfData));
			this.pdfPage = pdfFile.getPage(0);
			updateScale();
		}
	}

	@Override
	protected void printGraph() {
		try {
			PDFFile pdfFile = new PDFFile(ByteBuffer.wrap(pdfData));
			PDFPrintPage pages = new PDFPrintPage(pdfFile);
			PageFormat pf = new PageFormat();
			Rectangle2D bb = pdfFile.getPage(0).getBBox();
			// A bounding box wider than it is tall prints landscape; for example, 800 by 600 is
			// landscape.
			if (bb.getWidth() > bb.getHeight()) {
				pf.setOrientation(PageFormat.LANDSCAPE);
			}
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setJobName(getName());
			Book book = new Book();
			book.append(pages, pf, pdfFile.getNumPages());
			printJob.setPageable(book);
			if (printJob.printDialog()) {
				printJob.print();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void writePdfData(OutputStream out) throws IOException {
		out.write(pdfData);
	}

	@Override
	protected void zoomIn() {
		// Rounding up makes each zoom-in raise the value: 1 times 1.25 gives 2, where truncation
		// would leave 1.
		scaleSlider.setValue((int) Math.ceil(scaleSlider.getValue() * 1.25));
		updateScale();
	}

	@Override
	protected void zoomOut() {
		// Truncates: 10 becomes 8, and 1 gives 0, which is below the slider's minimum of 1.
		scaleSlider.setValue((int) (scaleSlider.getValue() * 0.8));
		updateScale();
	}

	void updateScale() {
		double scale = scaleSlider.getValue() / 10d;
		Rectangle containerBounds = scroller.getViewportBorderBounds();
		Rectangle contentsBounds = pdfView.getBounds();
		// The height always matches the viewport and only the width grows with the scale, so
		// zooming scrolls horizontally.
		contentsBounds.height = containerBounds.height;
		contentsBounds.width = (int) (containerBounds.width * scale);
		// Skips rendering when there is no page or the label has no area, as before layout, but
		// the bounds below are still applied.
		if (pdfPage != null && !contentsBounds.isEmpty()) {
			Rectangle2D.Float clip = new Rectangle2D.Float();
			clip.setFrame(pdfPage.getBBox());
			// The clip spans the full page width, with its height chosen to match the label's
			// aspect ratio; for a 1000 by 500 label and a page 600 wide, the height is 300.
			clip.height = contentsBounds.height * clip.width /
					contentsBounds.width;
			// center the clipped area vertically on the page
			clip.y += (pdfPage.getHeight() - clip.height) / 2.0;
			pdfView.setIcon(new ImageIcon(pdfPage.getImage(
					contentsBounds.width, contentsBounds.height,
					clip, null, true, true)));
		}
		pdfView.setBounds(contentsBounds);
	}

}
