/*
 * Draws a circuit configuration, optionally with its scan chain wiring, as vector graphics in a
 * PDF using the com.lowagie iText API. Callers may fix a page size first, then call open, then one
 * or more write calls, then close; write draws on the writer's direct content, so it needs open
 * first. Each write wraps the circuit in a Source that answers connection and inverter queries and
 * may draw an info table on the left. It then paints every gate into one template through
 * drawGate. Gate i sits at x = 60·i on a horizontal centre line, with feed-forward wiring above
 * and feedback wiring below.
 */
package net.brirora.sreep.io.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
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
 * One instance holds one open Document at a time; includeTable, fixed at construction, decides
 * both whether the info table is drawn and how far the gate drawing is shifted right.
 */
public class CircuitPDFWriter {

    /**
     * Created by open and finished by close; it is null before open, so calling write or close
     * first fails.
     */
    Document document;

    OutputStream output;

    PdfWriter writer;

    /**
     * Optional fixed frame; when set before open it becomes the page size (with 2-unit margins)
     * and the drawing frame of every write, otherwise each write sizes its frame from its own
     * circuit.
     */
    Rectangle pageSize;

    boolean includeTable;

    /**
     * Vertical step between connection levels, so lines from successive source rows are stacked 2
     * units apart.
     */
    static final float lineSpacing = 2f;

    /**
     * Horizontal pitch between gate origins, so gate i starts at x = 60·i.
     */
    static final float gateWidth = 60f;

    static final float gateBoxSize = 20f;

    /**
     * With a 20-wide box and a 60 pitch, 60 − 20 leaves exactly 40, so a line this long runs from
     * the previous box's right edge to the next box.
     */
    static final float gateSpacing = 40f;

    public CircuitPDFWriter(boolean includeTable){
        this.includeTable = includeTable;
    }

    /**
     * Only takes effect on the page if called before open. The extra height is size·8; for a
     * 4-gate circuit the frame is (4+2)·60 = 360 wide (plus 150 with the table) and 50 + 16 + 32 =
     * 98 high.
     */
    public void setPageSizeForSingleCircuit(CircuitConfiguration c){
        this.pageSize = getRectangleForCircuit(c, c.getSize() * 2 * lineSpacing * 2);
    }

    public void open(String fileName) throws Exception {
        open(new FileOutputStream(fileName));
    }

    public void open(OutputStream output) throws DocumentException{
        this.output = output;
        if (this.pageSize != null) {
            this.document = new Document(pageSize, 2, 2, 2, 2);
        }else{
            this.document = new Document(PageSize.A4);
        }
        // The writer is bound before document.open so the opened document's content goes to the
        // stream.
        this.writer = PdfWriter.getInstance(this.document, output);
        this.document.open();
    }

    public void close(){
        this.document.close();
    }

    /**
     * Adds scan chain flip-flop wiring to the plain drawing; unless a page size is fixed, the
     * frame gets 10 more units of height for it.
     */
    public void write(ScanChainConfiguration c, boolean moveInverterToGateOutput, String name) throws Exception{
        write(new ScanChainConfigurationSource(c, moveInverterToGateOutput), name, c.getCircuitConfiguration());
    }

    public void write(CircuitConfiguration c, boolean moveInverterToGateOutput, String name) throws Exception{
    	write(new CircuitConfigurationSource(c, moveInverterToGateOutput), name, c);
    }

    /**
     * Draws on the writer's current page without starting a new one, so repeated calls land on the
     * same page unless a new page is begun elsewhere.
     */
    void write(Source s, String name, CircuitConfiguration c) throws Exception {
        Rectangle frame;
        if(pageSize != null){
        	frame = pageSize;
        }else{
        	frame = getRectangleForCircuit(c, s.getSpacingForVerticalConnection());
        }
        PdfContentByte content = writer.getDirectContent();

        if(includeTable){
	        PdfPTable infoTable = createCircuitInfoTable(c, name);
	        // calculateHeights(true) works here because setTotalWidth already fixed the width; the
	        // height is needed to centre the table.
	        float infoTableHeight = infoTable.calculateHeights(true);

	        // Placing the top edge at (frameHeight + tableHeight)/2 centres the table vertically;
	        // a 98-high frame and a 40-high table put the top at 69 and the bottom at 29.
	        infoTable.writeSelectedRows(0, -1, 10, (frame.getHeight() + infoTableHeight) * 0.5f, content);
        }

        // The template excludes the table area; gates are drawn in template coordinates and the
        // template is then placed 15 units right of the table.
        PdfTemplate gateTemplate = content.createTemplate(frame.getWidth() - getTableWidth(), frame.getHeight());

        // Runs from size+1 down to 1; index size+1 is the output terminal with no box, and index 0
        // is never drawn. Drawing last to first paints lower-index gates over higher ones where
        // shapes overlap.
        for (int i = c.getSize() + 1; i >= 1; i--) {
            drawGate(gateTemplate, s, i);
        }
        content.addTemplate(gateTemplate, 15 + getTableWidth(), 0);
    }

    /**
     * Builds a two-column table 150 units wide (label to value widths 1:5), matching
     * getTableWidth. The INFO row shows feed-forward, feedback and their sum, the inverter count
     * and the class name from the shared analyzer; the last row holds the matrix text in 2-point
     * type under an empty label.
     */
    protected PdfPTable createCircuitInfoTable(CircuitConfiguration c, String name){
        AnalyzerManager analysis = AnalyzerManager.getSharedInstance(c.getSize());

        PdfPTable table = new PdfPTable(new float[] { 1, 5 });
        table.setTotalWidth(150);

        table.setSpacingBefore(30);  // Leave a gap before and after the table
        table.setSpacingAfter(30);

        table.addCell(createTableLabelCell("ID"));
        table.addCell(createTableValueCell(c.toString()));
        table.addCell(createTableLabelCell("NAME"));
        table.addCell(createTableValueCell(name));
        table.addCell(createTableLabelCell("INFO"));
        table.addCell(createTableValueCell("#FF=" + analysis.countFeedForwardConnection(c) + ",#FB=" + analysis.countFeedbackConnection(c) + ",#FF+FB=" + (analysis.countFeedForwardConnection(c) + analysis.countFeedbackConnection(c)) + ",#I=" + analysis.countInverterConnection(c) + ", " + analysis.analyzeESRClass(c).getClassName()));
        table.addCell(createTableLabelCell(""));
        table.addCell(new PdfPCell(new Paragraph(c.toMatrix(), smallestFont)));

        return table;
    }

    /**
     * The width leaves room for positions 0 to size+1 at 60 each; the height is a base of 50 plus
     * 4 per gate plus the caller's extra.
     */
    protected Rectangle getRectangleForCircuit(CircuitConfiguration c, float addToHeight) {
        int size = c.getSize();
        return new Rectangle( getTableWidth() + (size + 2) * gateWidth, 50 +  size * 2 * lineSpacing + addToHeight);
    }

    protected float getTableWidth(){
    	return includeTable ? 150 : 0;
    }

    /**
     * The origin is the left edge of the gate box, which spans x to x + 20.
     */
    protected float getXOriginForGate(int index){
    	return gateWidth * index;
    }

    /**
     * Adapts a plain CircuitConfiguration to Source. Both arrays are indexed 1 to size+1 with slot
     * 0 unused; input flags start from the INVERT_CONNECTION row and output flags start all false.
     */
    static class CircuitConfigurationSource implements Source{

        CircuitConfiguration c;

        int size;

        boolean[] gateInputInverters;

        boolean[] gateOutputInverters;

        CircuitConfigurationSource(CircuitConfiguration c, boolean moveInverterToGateOutputSide){
            super();
            this.c = c;

            this.size = c.getSize();
            this.gateInputInverters = new boolean[size + 2];
            this.gateOutputInverters = new boolean[size + 2];

            for (int index = 1; index <= size + 1; index++) {
                gateInputInverters[index] = c.get(CircuitConfiguration.INVERT_CONNECTION, index);
            }
            // Each gate whose input flag is set at the moment the loop reaches it pushes its
            // inverter to the output side. A move toggles flags of other gates, so the walk order
            // decides which toggled flags are reconsidered: the descending walk revisits
            // lower-index gates, the ascending walk higher-index ones. Which walk runs depends on
            // whether the analyzer reports feedback connections.
            if(moveInverterToGateOutputSide){
                AnalyzerManager analyzer = AnalyzerManager.getSharedInstance(this.size);
                CircuitConfiguration circuit = c;
                int feedbacks= analyzer.countFeedbackConnection(circuit);
                if(feedbacks > 0){
                    for(int gate = size + 1; gate >= 1; gate--){
                        if(gateInputInverters[gate]){
                            moveInverterToGateOutputSide(gate);
                        }
                    }
                }else{
                    for(int gate = 1; gate <= size + 1; gate++){
                        if(gateInputInverters[gate]){
                            moveInverterToGateOutputSide(gate);
                        }
                    }
                }
            }
        }

        /**
         * Toggles the output inverter at index, drawn right after box index−1, and compensates by
         * toggling the input flag of every gate fed from row index−1, including index itself when
         * that connection is set. Example: if row 2 feeds gates 3 and 5, moving at gate 3 sets
         * output flag 3 and flips input flags 3 and 5.
         */
        private void moveInverterToGateOutputSide(int index){
            gateOutputInverters[index] = !gateOutputInverters[index];
            for(int to = 1; to <= size + 1; to++){
                if(c.get(index - 1, to)){
                    gateInputInverters[to] = !gateInputInverters[to];
                }
            }
        }


		public int getSize() {
			return size;
		}

		/**
		 * Counts rows 0 to index−2 feeding this gate; row index−1 is the direct chain line drawn
		 * separately. For index 1 the loop is empty.
		 */
		public int getNumberOfForeConnections(int index) {
			int numberOfForeConnections = 0;
            for (int from = 0; from < index - 1; from++) {
                if (c.get(from, index)) {
                    numberOfForeConnections++;
                }
            }
            return numberOfForeConnections;
		}

		/**
		 * Counts rows index to size feeding this gate, i.e. its own output or a later one; these
		 * are drawn below the centre line.
		 */
		public int getNumberOfBackConnections(int index) {
			int numberOfBackConnections = 0;
            for (int from = index; from <= size; from++) {
                if (c.get(from, index)) {
                    numberOfBackConnections++;
                }
            }
            return numberOfBackConnections;
		}

		public boolean hasInverterAtGateInput(int index) {
			return gateInputInverters[index];
		}

		public boolean hasInverterAtGateOutput(int index) {
			return gateOutputInverters[index];
		}

		public boolean hasConnection(int from, int to) {
			return c.get(from, to);
		}

        public float getSpacingForVerticalConnection(){
        	return 0f;
        }
    }

    /**
     * ivValuePositions[k−1] records the gate (1-based) from which scan chain internal value k is
     * taken, with 0 meaning none.
     */
    static class ScanChainConfigurationSource extends CircuitConfigurationSource{

        ScanChainConfiguration scanChain;

        int[] ivValuePositions;

        public ScanChainConfigurationSource(ScanChainConfiguration scanChain, boolean moveInverterToGateOutputSide) {
			super(scanChain.getCircuitConfiguration(), moveInverterToGateOutputSide);
			this.scanChain = scanChain;

            XorExpression[] initialFFExpressions = scanChain.getInitialFFExpressions();

            ivValuePositions = new int[size];
            // For flip-flop i, the last internal input whose slot is still free becomes the
            // candidate, but any inverted variable drops the candidate and ends the scan. Example:
            // an expression with unclaimed internal inputs 2 and 3 gives slot 2 the value i+1;
            // with an inverted variable as well, nothing is claimed.
            for(int i = 0; i < size; i++){
                int candidate = -1;
                for(SymbolicVariable v: initialFFExpressions[i].variables()){
                    if(v.isScanChainInternalInput()){
                        int ivValueIndex = v.getIndex();
                        // A slot already claimed by an earlier flip-flop is skipped, so each
                        // internal value is tied to at most one gate.
                        if(ivValuePositions[ivValueIndex - 1] == 0){
                            candidate = ivValueIndex -1;
                        }
                    }else if(v.isInvert()){
                        candidate = -1;
                        break;
                    }
                }
                if(candidate >= 0){
                    ivValuePositions[candidate] = i + 1;
                }
            }
		}

		/**
		 * Gives 10 units above the gates; it both raises feed-forward lines and enlarges a
		 * computed frame.
		 */
		public float getSpacingForVerticalConnection(){
        	return 10f;
        }

        public int getScanChainInternalIOPosition(int index){
        	return ivValuePositions[index - 1];
        }

        /**
         * For flip-flop index, lists in expression order the gate each internal input comes from
         * (0 if unclaimed) and −1 for each inverted variable; drawGate turns −1 into an inverter
         * on the gate top.
         */
        public List<Integer> getScanChainInternalInputConnections(int index){
            List<Integer> result = new ArrayList<Integer>();
            for(SymbolicVariable v: scanChain.getInitialFFExpressions()[index -1].variables()){
                if(v.isScanChainInternalInput()){
                    result.add(ivValuePositions[v.getIndex() - 1]);
                }else if(v.isInvert()){
                    result.add(-1);
                }
            }
            return result;
        }
    }

    interface Source {

    	int getSize();

    	int getNumberOfForeConnections(int index);

    	int getNumberOfBackConnections(int index);

    	boolean hasInverterAtGateInput(int index);

    	boolean hasInverterAtGateOutput(int index);

    	boolean hasConnection(int from, int to);

    	float getSpacingForVerticalConnection();
    }

    /**
     * Paints one gate into the template: scan chain lines, chain line and box, inverters, then
     * feed-forward and feedback lines merging into an XOR symbol at crossX, 20 left of the box.
     * Paths are collected and stroked part by part.
     */
    protected void drawGate(PdfTemplate content, Source s, int index) {

    	int size = s.getSize();
    	float originY = content.getHeight() * 0.5f;
    	float x = getXOriginForGate(index);
    	float crossX = x - gateBoxSize;
    	float gateTopSpacingForVirticalConnection = s.getSpacingForVerticalConnection();

        //draw scan chain connection
        if(s instanceof ScanChainConfigurationSource && index >= 1 && index <= size){
            ScanChainConfigurationSource scanChainSource = (ScanChainConfigurationSource) s;
            float centerX = x + gateBoxSize/2;
            // Each gate's bridge has its own level 27 + 2·index above the centre line; gate 3 uses
            // 33.
            float bridgeY = originY + 23 + (index + 2) * 2;

            boolean inverterOnGateTop = false;

            List<Integer> connections = scanChainSource.getScanChainInternalInputConnections(index);
            content.saveState();
            content.setGrayStroke(0.5f);
            for(Integer i: connections){
                int from = i;
                if(from == -1){
                    inverterOnGateTop = true;
                }else if(from == index){
                    // A connection from the gate's own position lifts the bridge to 27 + 4·size
                    // above centre, higher than any per-gate level since index ≤ size.
                    bridgeY = originY + 23 + (size + size + 2) * 2;
                }else{
                    // Starts at the centre of the source box; position 0 gives x = 10.
                    float fromX = getXOriginForGate(from) + gateBoxSize/2;
                    content.circle(fromX, bridgeY, 1f);
                    content.moveTo(fromX, bridgeY);
                    content.lineTo(centerX, bridgeY);
                    content.stroke();
                }
            }
            // No inputs means the constant 0, and a lone inversion means the constant 1. The label
            // goes above the bridge, and the inverter flag is cleared so a plain arrow is drawn.
            if(connections.size() == 0 || (connections.size() == 1 && inverterOnGateTop)){
                content.beginText();
                content.setGrayFill(0.5f);
                try{
                    BaseFont base = BaseFont.createFont("Helvetica", "Cp1252", false);
                    content.setFontAndSize(base, 10);
                }catch(Exception e){}
                content.showTextAligned(PdfContentByte.ALIGN_CENTER, inverterOnGateTop ? "1" : "0", centerX, bridgeY + 3, 0);
                content.endText();
                inverterOnGateTop = false;
            }

            float gateTopY = originY + gateBoxSize/2 + 1;
            content.moveTo(centerX, bridgeY);
            content.lineTo(centerX, gateTopY);
            content.stroke();
            if(inverterOnGateTop){
                // A white fill followed by a redrawn outline hides the line beneath the bubble;
                // every inverter bubble uses this pattern.
                content.saveState();
                content.circle(centerX, gateTopY + 2, 2.9f);
                content.setGrayFill(1f);
                content.fillStroke();
                content.restoreState();
                content.circle(centerX, gateTopY + 2, 2.9f);
                drawDownArrow(content, centerX, gateTopY + 6);
                content.stroke();
            }else{
                drawDownArrow(content, centerX, gateTopY);
                content.stroke();
            }
            content.restoreState();


            // Internal values taken from this gate get a grey line from the box bottom down to 23
            // + 2·size below centre.
            for(int ff = 1; ff <= size; ff++){
                int position = scanChainSource.getScanChainInternalIOPosition(ff);
                if(position == index){
                    float toY = originY - 23 - size * 2;
                    content.saveState();
                    content.moveTo(centerX, originY - gateBoxSize/2);
                    content.lineTo(centerX, toY);
                    drawDownArrow(content, centerX, toY);
                    content.setGrayStroke(0.5f);
                    content.stroke();
                    content.restoreState();
                }
            }
        }

        //draw gate
        if (index == 1) {
            // Gate 1 has no box before it, so its input line reaches 7 units further left, from 60
            // to 13.
            content.moveTo(x, originY);
            content.lineTo(x - gateSpacing - 7, originY);
        } else {
            content.moveTo(x, originY);
            content.lineTo(x - gateSpacing, originY);
        }
        content.stroke();

        // Gates 1 to size get a 20×20 box with an arrow into its left edge; index size+1 gets only
        // a 5-unit output stub with an arrow.
        if(index >= 1 && index <= size){
            content.rectangle(x, originY - gateBoxSize/2, gateBoxSize, gateBoxSize);
            drawRightArrow(content, x - 1, originY);
            content.stroke();
        }else if(index > size){
            content.moveTo(x, originY);
            content.lineTo(x + gateBoxSize/4, originY);
            drawRightArrow(content, x + gateBoxSize/4, originY);
            content.stroke();
        }

        //draw inverter on gate output
        if(s.hasInverterAtGateOutput(index)){
        	content.saveState();
            // Bubble sits 3 units after the line start, just right of the previous box; for gate 1
            // an extra arrow points into it.
            content.circle(x - gateSpacing + 3, originY, 2.9f);
            content.setGrayFill(1f);
            content.fillStroke();
            content.restoreState();
            content.circle(x - gateSpacing + 3, originY, 2.9f);
            if(index == 1){
            	drawRightArrow(content, x - gateSpacing - 0.9f, originY);
            }
            content.stroke();
        }

        //draw inverter on gate input
        if(s.hasInverterAtGateInput(index)){
        	content.saveState();
            content.circle(x - 3, originY, 2.9f);
            content.setGrayFill(1f);
            content.fillStroke();
            content.restoreState();
            content.circle(x - 3, originY, 2.9f);
            drawRightArrow(content, x - 7f, originY);
            content.stroke();
        }

        //draw feed-forward connection
        int numberOfForeConnections = s.getNumberOfForeConnections(index);
        if (numberOfForeConnections > 0) {
            int indexOfForeConnections = 0;
            for (int from = 0; from < index - 1; from++) {
                if (s.hasConnection(from, index)) {
                    // A point 31.5 left of gate from+1 lies 8.5 right of box from's right edge
                    // (60·from + 20), tapping that row's output; row 0 gives x = 28.5.
                    float fromX = getXOriginForGate(from + 1) - 31.5f;
                    // Arrival points are spread 2 apart around crossX; with 3 connections the
                    // offsets are −2, 0 and +2.
                    float toX = crossX - 2 * ((numberOfForeConnections - 1) * 0.5f - indexOfForeConnections);
                    // Each source row gets its own height so horizontal runs do not overlap; row 2
                    // with scan chain spacing 10 runs 10 + 13 + 4 = 27 above centre.
                    float lineY = originY + gateTopSpacingForVirticalConnection + 13 + from * 2;
                    content.circle(fromX, originY, 1);
                    content.moveTo(fromX, originY);
                    content.lineTo(fromX, lineY);
                    content.lineTo(toX, lineY);
                    content.lineTo(toX, originY + gateBoxSize/4);
                    drawDownArrow(content, toX, originY + gateBoxSize/4);
                    content.stroke();
                    indexOfForeConnections++;
                }
            }
        }

        //draw feedback connection
        int numberOfBackConnections = s.getNumberOfBackConnections(index);
        if (numberOfBackConnections > 0) {
            int indexOfBackConnections = 0;
            for (int from = index; from <= size; from++) {
                if (s.hasConnection(from, index)) {
                    float fromX = getXOriginForGate(from + 1) - 31.5f;
                    float toX = crossX - 2 * ((numberOfBackConnections - 1) * 0.5f - indexOfBackConnections);
                    // Mirrors the feed-forward routing below the centre line, at 13 + 2·from, with
                    // no extra spacing.
                    float lineY = originY - 13 - from * 2;
                    content.circle(fromX, originY, 1);
                    content.moveTo(fromX, originY);
                    content.lineTo(fromX, lineY);
                    content.lineTo(toX, lineY);
                    content.lineTo(toX, originY - gateBoxSize/4);
                    drawUpArrow(content, toX, originY - gateBoxSize/4);
                    content.stroke();
                    indexOfBackConnections++;
                }
            }
        }

        // XOR symbol: an arrow into the cross and a vertical bar, a white ring of radius 3 painted
        // over lines already there, then a black circle of radius 4.
        if(numberOfBackConnections > 0 || numberOfForeConnections > 0){
        	drawRightArrow(content, crossX - 5, originY);
            content.moveTo(crossX, originY + 3);
            content.lineTo(crossX, originY - 3);
            content.stroke();

            content.saveState();
            content.circle(crossX, originY, 3);
            content.setGrayStroke(1f);
            content.stroke();
            content.restoreState();
            content.circle(crossX, originY, 4);
            content.stroke();
        }

    }

    /**
     * Half-width of every arrowhead; its length is twice this.
     */
    static float ARROW_SIZE = 2f;

    /**
     * Adds an open chevron path with its tip at (x, y) and wings 4 units below; it does not
     * stroke, so the caller must.
     */
    protected void drawUpArrow(PdfContentByte content, float x, float y){
    	content.moveTo(x + ARROW_SIZE, y - 2*ARROW_SIZE);
    	content.lineTo(x, y);
    	content.lineTo(x - ARROW_SIZE, y - 2*ARROW_SIZE);
    }

    protected void drawDownArrow(PdfContentByte content, float x, float y){
    	content.moveTo(x + ARROW_SIZE, y + 2*ARROW_SIZE);
    	content.lineTo(x, y);
    	content.lineTo(x - ARROW_SIZE, y + 2*ARROW_SIZE);
    }

    protected void drawRightArrow(PdfContentByte content, float x, float y){
    	content.moveTo(x - 2*ARROW_SIZE, y - ARROW_SIZE);
    	content.lineTo(x, y);
    	content.lineTo(x - 2*ARROW_SIZE, y + ARROW_SIZE);
    }

    /**
     * Field initializers run before the constructor body, so both fonts are ready for table cells:
     * 4-point for labels and values, 2-point for the matrix.
     */
    Font font = FontFactory.getFont(FontFactory.HELVETICA, 4);

    Font smallestFont = FontFactory.getFont(FontFactory.HELVETICA, 2);

    /**
     * Centred label with padding 1 on each side except 0 at the top.
     */
    protected PdfPCell createTableLabelCell(String text){
	    PdfPCell cell = new PdfPCell(new Paragraph(text, font));
	    cell.setPadding(1);
	    cell.setPaddingTop(0);
	    cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
	    return cell;
	}

    protected PdfPCell createTableValueCell(String text){
	    PdfPCell cell = new PdfPCell(new Paragraph(text, font));
	    cell.setPadding(1);
	    cell.setPaddingTop(0);
	    return cell;
	}
}
