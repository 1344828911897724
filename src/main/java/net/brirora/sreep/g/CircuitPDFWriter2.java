/*
 * Draws an ESR circuit diagram into a PDF with the iText (com.lowagie) API, and can place a side
 * table beside it that gives the circuit's ID, name, connection counts and connection matrix.
 * Callers wrap a CircuitConfiguration or a ScanChainConfiguration in a Source. The Source's
 * constructor works out where the inverters go, and it then answers the per-gate queries that
 * drawGate makes. write draws each stage from size+1 down to 1 into one template, then places that
 * template to the right of the table on the writer's current page. The required call order is:
 * construct, optionally fix the page size, open, write, close.
 */
package net.brirora.sreep.g;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

/**
 * ESR回路図のPDFファイルを出力するためのクラスです。
 */
public class CircuitPDFWriter2 {

	/**
	 * ESR回路図情報を表すためのインターフェイスです。
	 * 
	 * circuitやscanChainの情報は一時的に変形させる必要があるため、このインターフェイスをPDFWriterのメソッドの引数としてやりとりします。
	 */
	static interface Source {
		/**
		 * Gate count; drawGate is called for indices 1..size+1, where size+1 is the output stage
		 * with no gate box.
		 */
		int getSize();

		int getNumberOfForeConnections(int ff);

		int getNumberOfBackConnections(int ff);

		boolean hasInverterAtGateInput(int ff);

		boolean hasInverterAtGateOutput(int ff);

		/**
		 * Row from is tapped on the main line just after stage from, with row 0 lying on the
		 * circuit input line, as the fromX computation in drawGate shows.
		 */
		boolean hasConnection(int from, int to);

		/**
		 * Extra height above the main line before forward lines begin; 0 for plain circuits and 10
		 * for scan chains, which leaves room for the parallel load lines.
		 */
		float getSpacingForVerticalConnection();

	}

	/**
	 * {@link CircuitConfiguration} のための {@link CircuitPDFWriter2#Source}
	 * の実装です。
	 */
	static class CircuitConfigurationSource implements Source {
		CircuitConfiguration c;
		int size;

		/**
		 * Indexed 1..size+1 so the output stage has its own slot; index 0 is never written.
		 */
		boolean[] gateInputInverters;
		boolean[] gateOutputInverters;

		CircuitConfigurationSource(CircuitConfiguration c, boolean moveInverterToGateOutputSide) {
			this.c = c;
			this.size = c.getSize();

			this.gateInputInverters = new boolean[size + 2];
			this.gateOutputInverters = new boolean[size + 2];

			// 行 -2 の接続をゲート入力側のインバータとして読み込む
			for (int k = 1; k <= size + 1; k++) {
				gateInputInverters[k] = c.get(CircuitConfiguration.INVERT_CONNECTION, k);
			}

			// Each move keeps the logic the same: one inverter on row k-1's output is toggled, and
			// every consumer's input inverter is toggled to compensate.
			if (moveInverterToGateOutputSide) {
				AnalyzerManager analysis = AnalyzerManager.getSharedInstance(size);
				int feedbackConnections = analysis.countFeedbackConnection(c);

				// トポロジクラス I の場合 (feedback 線が無い場合)は、順方向に
				// インバータを移動します。
				if (feedbackConnections > 0) {
					// feedback 線がある場合は逆順に移動します。
					for (int k = size + 1; k >= 1; k--) {
						if (gateInputInverters[k]) {
							moveInverterToGateOutputSide(k);
						}
					}
				} else {
					for (int k = 1; k <= size + 1; k++) {
						if (gateInputInverters[k]) {
							moveInverterToGateOutputSide(k);
						}
					}
				}
			}

		}

		/**
		 * Toggles the output-side inverter of stage k, then flips the input inverter of every
		 * stage ff that reads row k-1. Stage k itself is flipped only if hasConnection(k-1, k)
		 * holds.
		 */
		private void moveInverterToGateOutputSide(int k) {
			gateOutputInverters[k] = !gateOutputInverters[k];

			for (int ff = 1; ff <= size + 1; ff++) {
				if (c.get(k - 1, ff)) {
					gateInputInverters[ff] = !gateInputInverters[ff];
				}
			}
		}

		public int getSize() {
			return size;
		}

		/**
		 * Counts rows 0..ff-2 only; row ff-1 feeds the main line directly and is counted as
		 * neither fore nor back.
		 */
		public int getNumberOfForeConnections(int ff) {
			int numberOfForeConnections = 0;
			for (int from = 0; from < ff - 1; from++) {
				if (c.get(from, ff)) {
					numberOfForeConnections++;
				}
			}
			return numberOfForeConnections;
		}

		/**
		 * Counts rows ff..size, the rows at or after this gate that loop back into it.
		 */
		public int getNumberOfBackConnections(int ff) {
			int numberOfBackConnections = 0;
			for (int from = ff; from <= size; from++) {
				if (c.get(from, ff)) {
					numberOfBackConnections++;
				}
			}
			return numberOfBackConnections;
		}

		public boolean hasInverterAtGateInput(int ff) {
			return gateInputInverters[ff];
		}

		public boolean hasInverterAtGateOutput(int ff) {
			return gateOutputInverters[ff];
		}

		public boolean hasConnection(int from, int to) {
			return c.get(from, to);
		}

		public float getSpacingForVerticalConnection() {
			return 0.0f;
		}

	}

	/**
	 * {@link ScanChainConfiguration} のための {@link CircuitPDFWriter2#Source}
	 * の実装です。
	 */
	static class ScanChainConfigurationSource extends CircuitConfigurationSource {
		ScanChainConfiguration scanChain;

		/**
		 * Entry k-1 holds the 1-based gate where internal value k is drawn, or 0 if no gate shows
		 * it.
		 */
		int[] ivValuePositions;

		public ScanChainConfigurationSource(ScanChainConfiguration scanChain, boolean moveInverterToGateOutputSide) {
			super(scanChain.getCircuitConfiguration(), moveInverterToGateOutputSide);

			this.scanChain = scanChain;

			XorExpression[] initialFFExpressions = scanChain.getInitialFFExpressions();

			ivValuePositions = new int[size];

			// Example with size 3, where expressions 1 and 2 both contain only internal input 2:
			// ff=0 finds entry 1 unused and sets it to 1; ff=1 finds it taken, so the candidate
			// stays -1 and gate 2 is assigned nothing.
			for (int ff = 0; ff < size; ff++) {
				int candidate = -1;
				for (SymbolicVariable v : initialFFExpressions[ff].variables()) {
					if (v.isScanChainInternalInput()) {
						int index = v.getIndex();
						// scan chain 内部の入力の場合は、重ねて表示しないよう
						// に、なるべく使われていないものを使う
						if (ivValuePositions[index - 1] == 0) {
							// If several unused internal inputs appear, the last one in iteration
							// order wins.
							candidate = index - 1;
						}
					} else if (v.isInvert()) {
						// An inverted non-internal variable disqualifies the whole expression, so
						// this gate is not assigned to any position.
						candidate = -1;
						break;
					}
				}
				if (candidate >= 0) {
					ivValuePositions[candidate] = ff + 1;
				}
			}
		}

		public float getSpacingForVerticalConnection() {
			return 10.0f;
		}

		/**
		 * ff is 1-based; a result of 0 means value ff is not shown at any gate.
		 */
		public int getScanChainInternalIOPosition(int ff) {
			return ivValuePositions[ff - 1];
		}

		/**
		 * Returns one entry per relevant variable of gate ff's initial expression. An internal
		 * input gives the gate where that value is shown (0 if unassigned), and an inverted
		 * variable gives -1.
		 */
		public List<Integer> getScanChainInternalInputConnections(int ff) {
			List<Integer> result = new ArrayList<Integer>();

			for (SymbolicVariable v : scanChain.getInitialFFExpressions()[ff - 1].variables()) {
				if (v.isScanChainInternalInput()) {
					result.add(ivValuePositions[v.getIndex() - 1]);
				} else if (v.isInvert()) {
					result.add(-1);
				}
			}

			return result;
		}

	}

	/**
	 * Created in open; write and close fail with a NullPointerException if open was not called.
	 */
	Document document;
	OutputStream output;
	/**
	 * When non-null, this sets both the document page and the drawing area; it must be set before
	 * open to affect the page.
	 */
	Rectangle pageSize;
	PdfWriter writer;
	boolean includeTable;

	static final float lineSpacing = 2f;
	static final float gateWidth = 60f;
	static final float gateBoxSize = 20f;
	/**
	 * Length of the line between one gate box and the next: 60 - 20 = 40.
	 */
	static final float gateSpacing = gateWidth - gateBoxSize;

	public CircuitPDFWriter2(boolean includeTable) {
		this.includeTable = includeTable;
	}

	public void setPageSizeForSingleCircuit(CircuitConfiguration c) {
		// Example: size 4 gives width 150+6*60=510 with the table, and height 50+16+16=82.
		pageSize = getRectangleForCircuit(c, lineSpacing * c.getSize() * 2f);
	}

	public void open(String fileName) throws Exception {
		open(new FileOutputStream(fileName));
	}

	public void open(OutputStream output) throws DocumentException {
		this.output = output;

		if (pageSize != null) {
			// A fixed page gets 2pt margins; otherwise the default is A4.
			document = new Document(pageSize, 2, 2, 2, 2);
		} else {
			document = new Document(PageSize.A4);
		}

		writer = PdfWriter.getInstance(document, output);
		document.open();
	}

	public void close() {
		document.close();
	}

	public void write(ScanChainConfiguration c, boolean moveInverterToGateOutputSide, String name) throws Exception {
		write(new ScanChainConfigurationSource(c, moveInverterToGateOutputSide), name, c.getCircuitConfiguration());
	}

	public void write(CircuitConfiguration c, boolean moveInverterToGateOutputSide, String name) throws Exception {
		write(new CircuitConfigurationSource(c, moveInverterToGateOutputSide), name, c);
	}

	/**
	 * c supplies the table data and the size; s supplies everything drawn for the gates.
	 */
	void write(Source s, String name, CircuitConfiguration c) throws Exception {
		Rectangle rect = null;
		if (pageSize != null) {
			rect = pageSize;
		} else {
			rect = getRectangleForCircuit(c, s.getSpacingForVerticalConnection());
		}

		PdfContentByte cb = writer.getDirectContent();

		if (includeTable) {
			// テーブルの追加
			PdfPTable currentTable = createCircuitInfoTable(c, name);

			float totalHeight = currentTable.calculateHeights(true);
			// The top edge is placed at (height+tableHeight)/2, so the table is vertically centred
			// on the page.
			currentTable.writeSelectedRows(0, -1, 10, (rect.getHeight() + totalHeight) * 0.5f, cb);
		}

		int size = c.getSize();

		// The template excludes the table width and is later shifted right by tableWidth+15.
		PdfTemplate gateTemplate = cb.createTemplate(rect.getWidth()
				- getTableWidth(), rect.getHeight());

		// Drawing runs right to left, so the white-filled circles of lower-numbered gates are
		// painted over lines already drawn by higher-numbered ones.
		for (int ff = size + 1; ff >= 1; ff--) {
			drawGate(gateTemplate, s, ff);
		}

		cb.addTemplate(gateTemplate, 15 + getTableWidth(), 0f);

	}

	protected PdfPTable createCircuitInfoTable(CircuitConfiguration c, String name) {
		AnalyzerManager analysis = AnalyzerManager.getSharedInstance(c.getSize());
		PdfPTable currentTable;
		// Label column and value column in a 1:5 ratio; the total width of 150 matches
		// getTableWidth.
		currentTable = new PdfPTable(new float[] { 1f, 5f });
		currentTable.setTotalWidth(150f);
		currentTable.setSpacingBefore(30f);
		currentTable.setSpacingAfter(30f);

		currentTable.addCell(createTableLabelCell("ID"));
		currentTable.addCell(createTableValueCell(c.toString()));

		currentTable.addCell(createTableLabelCell("NAME"));
		currentTable.addCell(createTableValueCell(name));

		currentTable.addCell(createTableLabelCell("INFO"));
		// The forward and feedback counts are each computed twice to build the sum shown as
		// #FF+FB.
		currentTable.addCell(createTableValueCell("#FF=" + analysis.countFeedForwardConnection(c) + ",#FB="
				+ analysis.countFeedbackConnection(c) + ",#FF+FB="
				+ (analysis.countFeedForwardConnection(c) + analysis.countFeedbackConnection(c)) + ",#I="
				+ analysis.countInverterConnection(c) + ", " + analysis.analyzeESRClass(c).getClassName()));

		currentTable.addCell(createTableLabelCell(""));
		// The matrix row uses the 2pt font with an empty label cell.
		currentTable.addCell(new PdfPCell(new Paragraph(c.toMatrix(), smallestFont)));
		return currentTable;
	}

	protected Rectangle getRectangleForCircuit(CircuitConfiguration c, float addToHeight) {
		int size = c.getSize();
		// Width leaves room for stages 0..size+1 at 60pt each; height grows by 4pt per gate to fit
		// the offset connection rows above and below.
		Rectangle rect = new Rectangle(getTableWidth() + (size + 2) * gateWidth, 50f + lineSpacing * size
				* 2f + addToHeight);
		return rect;
	}

	protected float getTableWidth() {
		return includeTable ? 150f : 0.0f;
	}

	protected float getXOriginForGate(int index) {
		// Example: gate 3 has its box input at x=180, and its input line starts at 180-40=140.
		return index * gateWidth;
	}

	// 座標はすべて原点を指定したゲートの入力部分にします。
	protected void drawGate(PdfTemplate content, Source s, int ff) {
		// All coordinates are relative to x, the input edge of this gate's box, and originY, the
		// vertical middle of the template.
		int size = s.getSize();
		float originY = content.getHeight() * 0.5f;
		float x = getXOriginForGate(ff);

		float verticalLineX = x - gateBoxSize;
		float gateTopSpacingForVirticalConnection = s.getSpacingForVerticalConnection();

		// パラレルロードラインの終点を、scan chain の場合は変える必要があ
		// るので、draw Gate の中に入れる
		if ((s instanceof ScanChainConfigurationSource) && ff >= 1 && ff <= size) {
			ScanChainConfigurationSource scanChainSource = (ScanChainConfigurationSource) s;
			float lineX = x + gateBoxSize * 0.5f;
			// Each gate's load line gets its own height above the box, 2pt apart, so lines from
			// different gates do not overlap.
			float lineY = originY + 23f + (ff + 2) * lineSpacing;
			boolean hasInverter = false;
			List<Integer> scanChainIV = scanChainSource.getScanChainInternalInputConnections(ff);

			// Scan Chain設定を表す枠を表示する
			content.saveState();
			content.setGrayStroke(0.5f);

			// Scan Chain 内部の IV 線を描画する
			for (Integer from : scanChainIV) {
				// -1 marks an inversion, and a self reference raises the line to a level above all
				// the other gates' lines; neither case draws a branch.
				if (from == -1) {
					hasInverter = true;
					continue;
				} else if (from == ff) {
					lineY = originY + 23f + (size + size + 2) * lineSpacing;
					continue;
				}

				float fromX = getXOriginForGate(from) + gateBoxSize * 0.5f;

				// A dot at the source gate's centre marks the tap, and a horizontal line runs to
				// this gate's load point.
				content.circle(fromX + 0, lineY, 1f);
				content.moveTo(fromX, lineY);
				content.lineTo(lineX, lineY);
				content.stroke();
			}

			// With nothing but an optional inversion, a constant is loaded: "1" if inverted,
			// otherwise "0". hasInverter is reset so that no inverter circle is also drawn.
			if (scanChainIV.size() == 0 || (scanChainIV.size() == 1 && hasInverter)) {
				content.beginText();
				content.setGrayFill(0.5f);
				try {
					content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false), 10);
				} catch (Exception e) {

				}
				content.showTextAligned(Element.ALIGN_CENTER, hasInverter ? "1" : "0", lineX, lineY + 3f, 0f);
				content.endText();
				hasInverter = false;
			}

			// One point above the box top at originY+10, so the arrow tip does not touch the box.
			float boxTop = originY + 10f + 1f;

			content.moveTo(lineX, lineY);
			content.lineTo(lineX, boxTop);

			content.stroke();

			if (hasInverter) {
				// The white fill hides the vertical line inside the circle, and the arrow is moved
				// up to sit above the circle.
				content.saveState();
				content.circle(lineX, boxTop + 2, 2.9f);
				content.setGrayFill(1.0f);
				content.fillStroke();
				content.restoreState();

				content.circle(lineX, boxTop + 2, 2.9f);
				drawDownArrow(content, lineX, boxTop + 6);
				content.stroke();
			} else {
				drawDownArrow(content, lineX, boxTop);
				content.stroke();
			}

			content.restoreState();

			// Scan Chain 外部に出す線は、枠の外に出して、IVとぶつからな
			// いようにする
			for (int k = 1; k <= size; k++) {
				// Gates whose internal value is shown at this gate get a grey line from the box
				// bottom down below all backward lines.
				int pos = scanChainSource.getScanChainInternalIOPosition(k);
				if (pos == ff) {
					lineX = x + gateBoxSize * 0.5f;
					lineY = originY - 23 - size * lineSpacing;

					content.saveState();
					content.moveTo(lineX, originY - 10f);
					content.lineTo(lineX, lineY);

					drawDownArrow(content, lineX, lineY);

					content.setGrayStroke(0.5f);

					content.stroke();
					content.restoreState();
				}
			}
		}

		// 回路入力線
		if (ff == 1) {
			content.moveTo(x, originY);
			// The first gate's input line extends 7pt further left as the circuit input.
			content.lineTo(x - gateWidth + gateBoxSize - 7, originY);
		} else {
			content.moveTo(x, originY);
			content.lineTo(x - gateWidth + gateBoxSize, originY);
		}
		content.stroke();

		if (ff >= 1 && ff <= size) {
			// ゲート枠
			content.rectangle(x, originY - 10f, 20, 20);
			// The arrow tip sits 1pt left of the box so it does not overlap the box edge.
			drawRightArrow(content, x - 1f, originY);
			content.stroke();
		} else if (ff > size) {
			// 出力線
			content.moveTo(x, originY);
			content.lineTo(x + 5, originY);
			drawRightArrow(content, x + 5, originY);
			content.stroke();
		}

		// ゲート出力側のインバータ
		if (s.hasInverterAtGateOutput(ff)) {
			// A white-filled circle covers the line, then the outline is drawn again; it sits 3pt
			// after the previous stage's line start.
			content.saveState();
			content.circle(x - gateWidth + gateBoxSize + 3, originY, 2.9f);
			content.setGrayFill(1.0f);
			content.fillStroke();
			content.restoreState();

			content.circle(x - gateWidth + gateBoxSize + 3, originY, 2.9f);
			if (ff == 1) {
				// This evaluates to x-40.9, just left of the circle's left edge, which serves as
				// the circuit input arrow.
				drawRightArrow(content, x - gateWidth + gateWidth - gateSpacing - 0.9f, originY);
			}
			content.stroke();
		}

		// ゲート入力側のインバータ
		if (s.hasInverterAtGateInput(ff)) {
			// The circle is centred 3pt before the box and the arrow tip is at x-7, just left of
			// it.
			content.saveState();
			content.circle(x - 3, originY, 2.9f);
			content.setGrayFill(1.0f);
			content.fillStroke();
			content.restoreState();

			content.circle(x - 3, originY, 2.9f);
			drawRightArrow(content, x - 3 - 4, originY);
			content.stroke();
		}

		// Forward 線の描画
		int numberOfForeConnections = s.getNumberOfForeConnections(ff);

		// Forward lines rise above the main line and come down into the summing node at
		// verticalLineX, 20pt before the box.
		if (numberOfForeConnections > 0) {
			int indexOfForeConnections = 0;
			for (int from = 0; from < ff - 1; from++) {
				if (s.hasConnection(from, ff)) {
					float fromX = getXOriginForGate(from + 1) - 31.5f;
					// Spreads the arrival points 2pt apart around the node. For 3 connections the
					// offsets are -2, 0 and +2 for indexes 0, 1 and 2.
					float toX = verticalLineX - 2.0f * (0.5f * (numberOfForeConnections - 1) - indexOfForeConnections);

					// Each source row gets its own height, 2pt apart, so horizontal runs from
					// different rows do not coincide.
					float lineY = originY + gateTopSpacingForVirticalConnection + 13.0f + from * lineSpacing;
					content.circle(fromX + 0, originY, 1f);
					content.moveTo(fromX, originY);
					content.lineTo(fromX, lineY);
					content.lineTo(toX, lineY);
					content.lineTo(toX, originY + 5);
					drawDownArrow(content, toX, originY + 5);
					content.stroke();

					indexOfForeConnections++;
				}
			}
		}

		// Backward 線の描画
		int numberOfBackConnections = s.getNumberOfBackConnections(ff);

		if (numberOfBackConnections > 0) {
			int indexOfBackConnections = 0;
			for (int from = ff; from <= size; from++) {
				if (s.hasConnection(from, ff)) {
					float fromX = getXOriginForGate(from + 1) - 31.5f;
					float toX = verticalLineX - 2.0f * (0.5f * (numberOfBackConnections - 1) - indexOfBackConnections);
					// This mirrors the forward case below the main line, and the arrows point up
					// into the node.
					float lineY = originY - 13.0f - from * lineSpacing;

					content.circle(fromX + 0, originY, 1f);
					content.moveTo(fromX, originY);
					content.lineTo(fromX, lineY);
					content.lineTo(toX, lineY);
					content.lineTo(toX, originY - 5);
					drawUpArrow(content, toX, originY - 5);
					content.stroke();

					indexOfBackConnections++;
				}
			}
		}

		if (numberOfBackConnections > 0 || numberOfForeConnections > 0) {
			// 縦線の描画
			drawRightArrow(content, verticalLineX - 5f, originY);
			// The node is drawn as a short vertical bar through the main line, with an outer ring
			// of radius 4. The white radius-3 ring drawn first clears the lines just inside it.
			content.moveTo(verticalLineX, originY + 3);
			content.lineTo(verticalLineX, originY - 3);
			content.stroke();

			content.saveState();
			content.circle(verticalLineX, originY, 3f);
			content.setGrayStroke(1.0f);
			content.stroke();
			content.restoreState();

			content.circle(verticalLineX, originY, 4f);
			content.stroke();
		}
	}

	/**
	 * Chevron half-width; each arrow is 2*ARROW_SIZE long.
	 */
	static float ARROW_SIZE = 2.0f;

	/**
	 * This only adds the path with its tip at (x,y); the caller must stroke it.
	 */
	protected void drawUpArrow(PdfContentByte content, float x, float y) {
		content.moveTo(x + ARROW_SIZE, y - 2 * ARROW_SIZE);
		content.lineTo(x, y);
		content.lineTo(x - ARROW_SIZE, y - 2 * ARROW_SIZE);
	}

	protected void drawDownArrow(PdfContentByte content, float x, float y) {
		content.moveTo(x + ARROW_SIZE, y + 2 * ARROW_SIZE);
		content.lineTo(x, y);
		content.lineTo(x - ARROW_SIZE, y + 2 * ARROW_SIZE);
	}

	protected void drawRightArrow(PdfContentByte content, float x, float y) {
		content.moveTo(x - 2 * ARROW_SIZE, y - ARROW_SIZE);
		content.lineTo(x, y);
		content.lineTo(x - 2 * ARROW_SIZE, y + ARROW_SIZE);
	}

	/**
	 * Table text is 4pt and the matrix is 2pt, both Helvetica.
	 */
	Font font = FontFactory.getFont("Helvetica", 4f);
	Font smallestFont = FontFactory.getFont("Helvetica", 2f);

	/**
	 * Same padding as value cells, but centred.
	 */
	protected PdfPCell createTableLabelCell(String text) {
		PdfPCell cell = new PdfPCell(new Paragraph(text, font));
		cell.setPadding(1);
		cell.setPaddingTop(0);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return cell;
	}

	protected PdfPCell createTableValueCell(String text) {
		PdfPCell cell = new PdfPCell(new Paragraph(text, font));
		cell.setPadding(1);
		cell.setPaddingTop(0);
		return cell;
	}

}
