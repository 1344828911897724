/*
 * Enumerates circuit configurations, keeps those the evaluator finds SR-equivalent, inserts dummy
 * flip-flops into their scan chains, and collects every resulting chain in a result set grouped by
 * differential output. It then writes Excel .xls reports with Apache POI. The static entry points
 * parse the sizes, build an enumerator, pick an in-memory or JDBC-backed result set, call run() to
 * fill it, and call print or printTotalOnly to report. The instance's resultSet is shared state
 * between those two steps. The reports walk groups in sorted key order and end with a summary
 * table and a min/max row, moving to new sheets or files when the row limit is reached.
 */
package net.brirora.sreep.test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import net.brirora.sreep.Constants.SRClass;
import net.brirora.sreep.EvaluatorFactory;
import net.brirora.sreep.SREEvaluator;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.scanchain.JDBCScanChainSimulationResultSet;
import net.brirora.sreep.scanchain.ScanChainConfiguration;
import net.brirora.sreep.scanchain.ScanChainSimulationResultSet;
import net.brirora.sreep.scanchain.ScanChainSimulationResultSet.DifferentialOutputGroup;
import net.brirora.sreep.scanchain.ScanChainSimulator;
import net.brirora.sreep.scanchain.SimpleScanChainSimulationResultSet;
import net.brirora.sreep.scanchain.analysis.ScanChainAnalyzerManager;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SREEP2Test{
	/**
	 * Holds every scan chain added by run() and serves the differential-output groups the reports
	 * read. testAll, retestAll and testFull swap this in-memory default for a
	 * JDBCScanChainSimulationResultSet, which the class-filtered report paths need because they
	 * cast each group to JDBCDifferentialOutputGroup.
	 */
	ScanChainSimulationResultSet resultSet = new SimpleScanChainSimulationResultSet();
	/**
	 * Scan chain length; ffCount - usedCount is the number of dummies run() inserts (for example 4
	 * and 3 give one dummy), and both values end every report sheet name, as in "4-3".
	 */
	private int ffCount;
	private int usedCount;
	/**
	 * run() drains this through hasNext/next, so the static helpers build a fresh enumerator for
	 * each instance they run.
	 */
	XSREnumerator source;
	
	/**
	 * Builds a simple enumerator restricted to one shift-register class; testFull passes
	 * SRClass.ALL here.
	 */
	public SREEP2Test(int ffCount, int usedCount, SRClass srClass){
		this.ffCount = ffCount;
		this.usedCount = usedCount;
		this.source = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(ffCount, srClass);
	}
	
	public SREEP2Test(int ffCount, int usedCount, XSREnumerator source){
		this.ffCount = ffCount;
		this.usedCount = usedCount;
		this.source = source;
	}
	
	/**
	 * The entry points take decimal strings, and Integer.parseInt throws NumberFormatException on
	 * non-numeric input before any work starts.
	 */
	public static void go(String size, String usedFF) throws Exception{
		testAll(Integer.parseInt(size,10), Integer.parseInt(usedFF,10));
	}
	
	public static void reload(String size, String usedFF) throws Exception{
		retestAll(Integer.parseInt(size,10), Integer.parseInt(usedFF,10));
	}
	
	public static void goFull(String size, String usedFF) throws Exception{
		testFull(Integer.parseInt(size,10), Integer.parseInt(usedFF,10));
	}
	
	/**
	 * Passes fixed bounds to the nine-argument test: feed-forward 0 to 2, feedback 0 to 2, and
	 * inverter bounds 0 and -1. The output is one sheet in MAX2_<size>.xls.
	 */
	public static void goSmall(String size, String usedFF) throws Exception{
		test("MAX2_", Integer.parseInt(size,10), Integer.parseInt(usedFF,10), 0, 2, 0, 2, 0, -1);
	}
	
	/**
	 * Runs testFull with two flip-flops, one of them used, so each chain gets one dummy.
	 */
	public static void main(String[] args) throws Exception {
		testFull(2,1);
	}
	
	/**
	 * Runs once with explicit connection constraints. print only adds a sheet to the workbook it
	 * is given, since all its file writes are guarded by a null workbook, so the whole workbook is
	 * saved afterwards as title + size + ".xls", for example MAX2_3.xls.
	 */
	static void test(String title, int size, int usedFF, int minFeedForward, int maxFeedForward, int minFeedback, int maxFeedback, int minInverter, int maxInverter) throws IOException{
		HSSFWorkbook workbook = new HSSFWorkbook();
		EnumeratorFactory f = EnumeratorFactory.getSharedInstance();
		XSREnumerator e = f.createSimpleEnumerator(
				size,
				new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, minInverter, maxInverter)
		);
		SREEP2Test t = new SREEP2Test(size, usedFF, e);
		t.run();
		t.print(workbook, title + size + "-" + usedFF, null);
		FileOutputStream out = new FileOutputStream(title + size + ".xls");
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Runs twice, with i = size and then i = size - 1, giving one sheet with no dummy and one with
	 * a single dummy. For example, size 4 writes sheets title4-4 and title4-3 into title4.xls.
	 */
	static void test(String title, int size, int minFeedForward, int maxFeedForward, int minFeedback, int maxFeedback, int minInverter, int maxInverter) throws IOException{
		HSSFWorkbook workbook = new HSSFWorkbook();
		EnumeratorFactory f = EnumeratorFactory.getSharedInstance();
		for(int i = size; i >= size - 1; i--){
			// A new enumerator and instance are created for each pass because run() consumes the
			// enumerator, and each new instance starts with its own empty in-memory result set, so
			// the two sheets do not mix.
			XSREnumerator e = f.createSimpleEnumerator(
					size,
					new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, minInverter, maxInverter)
			);
			SREEP2Test t = new SREEP2Test(size, i, e);
			t.run();
			t.print(workbook, title + size + "-" + i, null);
		}
		FileOutputStream out = new FileOutputStream(title + size + ".xls");
		workbook.write(out);
		out.close();
	}

	/**
	 * Reports without calling run(), so every sheet is built only from what the database-backed
	 * result set supplies.
	 */
	static void retestAll(int size, int usedFF) throws Exception{
		SRClass[] srClasses = {
				SRClass.SR, SRClass.I2SR, SRClass.LF2SR, 
				SRClass.LFSR, SRClass.I2LF2SR, SRClass.I2LFSR
			};
		
		SREEP2Test t = new SREEP2Test(size, usedFF, EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, srClasses));
		// The third argument is true here and false in testAll and testFull. The swap happens
		// before any report reads resultSet.
		JDBCScanChainSimulationResultSet dbResultSet = new JDBCScanChainSimulationResultSet(size, usedFF, true);
		t.resultSet = dbResultSet;
		// printClass passes no workbook, so each call writes its own file or files. totalOnly=true
		// gives one row per group instead of one per member.
		t.printClass("T#SR-I2-LF2-LF2I2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LF2SR, SRClass.I2LF2SR}, true);
		t.printClass("T#SR-I2-LF-LFI2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LFSR, SRClass.I2LFSR}, true);
		t.printClass("T#SR-I2-LF2-LF-LF2I2-LFI2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LF2SR, SRClass.LFSR, SRClass.I2LF2SR, SRClass.I2LFSR}, true);
		for (SRClass srClass : srClasses) {
			t.printClass("T#", srClass, true);
		}
		// Closed only after the last report, because every printClass call reads groups through
		// this result set.
		dbResultSet.close();
	}
	
	static void testAll(int size, int usedFF) throws Exception{
		SRClass[] srClasses = {
				SRClass.SR, SRClass.I2SR, SRClass.LF2SR, 
				SRClass.LFSR, SRClass.I2LF2SR, SRClass.I2LFSR
			};
		
		SREEP2Test t = new SREEP2Test(size, usedFF, EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, srClasses));
		JDBCScanChainSimulationResultSet dbResultSet = new JDBCScanChainSimulationResultSet(size, usedFF, false);
		t.resultSet = dbResultSet;
		// run() comes after the swap, so the chains are stored in the database-backed set that the
		// following reports read.
		t.run();
		t.printClass("SR-I2-LF2-LF2I2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LF2SR, SRClass.I2LF2SR}, false);
		t.printClass("SR-I2-LF-LFI2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LFSR, SRClass.I2LFSR}, false);
		t.printClass("SR-I2-LF2-LF-LF2I2-LFI2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LF2SR, SRClass.LFSR, SRClass.I2LF2SR, SRClass.I2LFSR}, false);
		for (SRClass srClass : srClasses) {
			t.printClass("", srClass, false);
		}
		dbResultSet.close();
	}

	/**
	 * The enumerator covers SRClass.ALL. The per-class reports below add LF2LFSR, I2LF2LFSR and
	 * ALL to the six classes used by testAll.
	 */
	static void testFull(int size, int usedFF) throws Exception{
		
		SREEP2Test t = new SREEP2Test(size, usedFF, SRClass.ALL);
		JDBCScanChainSimulationResultSet dbResultSet = new JDBCScanChainSimulationResultSet(size, usedFF, false);
		t.resultSet = dbResultSet;
		t.run();
		t.printClass("SR-I2-LF2-LF2I2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LF2SR, SRClass.I2LF2SR}, false);
		t.printClass("SR-I2-LF-LFI2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LFSR, SRClass.I2LFSR}, false);
		t.printClass("SR-I2-LF2-LF-LF2I2-LFI2-", new SRClass[]{SRClass.SR, SRClass.I2SR, SRClass.LF2SR, SRClass.LFSR, SRClass.I2LF2SR, SRClass.I2LFSR}, false);
		for (SRClass srClass : new SRClass[]{
				SRClass.SR, SRClass.I2SR, SRClass.LF2SR, 
				SRClass.LFSR, SRClass.I2LF2SR, SRClass.I2LFSR, 
				SRClass.LF2LFSR, SRClass.I2LF2LFSR, SRClass.ALL
			}) {
			t.printClass("", srClass, false);
		}
		dbResultSet.close();
	}
	
	/**
	 * The sheet title is prefix + class name. With an empty prefix and a class named SR,
	 * testAll(4,3) would give the sheet and file name SR4-3.
	 */
	void printClass(String prefix, SRClass srClass, boolean totalOnly) throws IOException{
		printClass(prefix + srClass.getClassName(), new SRClass[]{srClass}, totalOnly);
	}
	
	/**
	 * Appends ffCount-usedCount to the title and passes a null workbook, so the print method
	 * itself saves the file as title + ".xls", or as numbered files if it splits.
	 */
	void printClass(String title, SRClass[] srClasses, boolean totalOnly) throws IOException{
		if(totalOnly){
			printTotalOnly(null,title + ffCount + "-" + usedCount, srClasses);
		}else{
			print(null,title + ffCount + "-" + usedCount, srClasses);
		}
	}
	
	/**
	 * Follows the same two-pass pattern (size, then size - 1 used) as the constraint overload, but
	 * filters by a list of classes.
	 */
	static void test(String title, SRClass[] srClasses, int size) throws IOException{
		HSSFWorkbook workbook = new HSSFWorkbook();
		EnumeratorFactory f = EnumeratorFactory.getSharedInstance();
		for(int i = size; i >= size - 1; i--){
			XSREnumerator e = f.createSimpleEnumerator(size, srClasses);
			SREEP2Test t = new SREEP2Test(size, i, e);
			t.run();
			t.print(workbook, title + size + "-" + i, null);
		}
		FileOutputStream out = new FileOutputStream(title + size + ".xls");
		workbook.write(out);
		out.close();
	}
	
	/**
	 * The file is named from srClass.toString() plus size. Each pass adds its sheet through the
	 * four-argument overload.
	 */
	static void test(SRClass srClass, int size) throws IOException{
		HSSFWorkbook workbook = new HSSFWorkbook();
		for(int i = size; i >= size - 1; i--){
			SREEP2Test.test(size, i, srClass, workbook);
		}
		FileOutputStream out = new FileOutputStream(srClass.toString() + size + ".xls");
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Adds one sheet to the caller's workbook, which the caller must save.
	 */
	static void test(int ffCount, int usedCount, SRClass srClass, HSSFWorkbook workbook) throws IOException{
		SREEP2Test t = new SREEP2Test(ffCount, usedCount, srClass);		
		t.run();
		t.print(workbook, srClass.toString() + ffCount + "-" + usedCount, null);
	}
	
	/**
	 * Fills resultSet: each configuration from source that passes the equivalence check yields one
	 * or more dummy-inserted scan chains, and each chain is analysed and stored.
	 */
	void run(){
		EvaluatorFactory evaluatorFactory = EvaluatorFactory.createEvaluatorFactory(ffCount);
		SREEvaluator evaluator = evaluatorFactory.createEvaluator();
		ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager.getSharedInstance(ffCount);
		while(source.hasNext()){
			CircuitConfiguration c = source.next();
			if(evaluator.evaluateSREquivalence(c)){
				ScanChainSimulator sim = new ScanChainSimulator(c);
				// ffCount - usedCount dummies are inserted, which is zero when every flip-flop is
				// used.
				for(ScanChainConfiguration s: ScanChainSimulator.createDummyInsertedScanChains(c, ffCount - usedCount)){
					analyzerManager.calcDifferentialGroup(s);
					// The chain is added before estimateDummies receives the result set, so the
					// set already contains it at that call.
					resultSet.add(s);
					sim.estimateDummies(resultSet, s);
					// The returned group names are not kept here; the report methods call these
					// again for each member.
					sim.calcInitialStateValuesGroupName(s);
					sim.calcInitialStateNumbersGroupName(s);
				}
			}
		}
	}
	
	/**
	 * Same grouping and tallies as print, but writes only a total row per non-empty group, the
	 * summary table and the range row. srClasses null means no class filter.
	 */
	private void printTotalOnly(HSSFWorkbook inWorkbook, String sheetName, SRClass[] srClasses) throws IOException{
		HSSFWorkbook workbook = inWorkbook;
		if(inWorkbook == null){
			workbook = new HSSFWorkbook();
		}
		HSSFSheet sheet = workbook.createSheet(sheetName);
		int sheetCount = 1;
		// Without per-member rows the width is not tracked, so a fixed ten columns are autosized.
		int maxCellIndex = 10;
		ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager.getSharedInstance(ffCount);
		ArrayList<ArrayList<String>> totalInfo = new ArrayList<ArrayList<String>>();
		
		// Minimums start at Integer.MAX_VALUE so the first non-empty group sets them.
		int memberCountMin = Integer.MAX_VALUE;
		int memberCountMax = 0;
		int initialStateValuesAndNumbersGroupCountMin = Integer.MAX_VALUE;
		int initialStateValuesAndNumbersGroupCountMax = 0;
		int allZeroCoincidenceCountMin = Integer.MAX_VALUE;
		int allZeroCoincidenceCountMax = 0;
		int allOneCoincidenceCountMin = Integer.MAX_VALUE;
		int allOneCoincidenceCountMax = 0;
		
		int groupCount = 0;
		int rowNumber = 0;
		// These counts accumulate over the whole report, not per group.
		HashMap<String, Integer> initialStateValuesGroupNameCounts = new HashMap<String, Integer>();
		HashMap<String, Integer> initialStateNumbersGroupNameCounts = new HashMap<String, Integer>();
		
		// Distinct "values+numbers" name pairs seen in the current group. It is cleared for each
		// group, and its size is the bracketed [n] in the total.
		ArrayList<String> initialStateValuesAndNumbersGroupName = new ArrayList<String>();
		
		// Copying the keys into a TreeSet puts groups in sorted key order, so reruns lay out rows
		// the same way.
		for(String diff: new TreeSet<String>(resultSet.getDifferentialOutputGroupKeySet())){
			List<ScanChainConfiguration> group;
			if(srClasses == null){
				group = resultSet.getDifferentialOutputGroup(diff).getMembers();
			}else{
				group = ((JDBCScanChainSimulationResultSet.JDBCDifferentialOutputGroup)resultSet.getDifferentialOutputGroup(diff)).getMembers(srClasses);
			}
			
			groupCount++;
			int count = 0;
			int allZeroCoincidenceCount = 0;
			int allOneCoincidenceCount = 0;
			int coincidenceRow = 0;
			
			initialStateValuesAndNumbersGroupName.clear();
			for(ScanChainConfiguration scanChain: group){
				// an .xls sheet holds at most 65536 rows; continue on a new sheet
				if(rowNumber >= 65535){
					for(int i = 0; i < maxCellIndex; i++){
						sheet.autoSizeColumn(i);
					}
					// Without a caller workbook, the finished sheet is saved as sheetName#N.xls
					// and a new workbook is started. With a caller workbook, the extra sheets just
					// accumulate in it.
					if(inWorkbook == null){
						String fileName = sheetName + "#" + sheetCount + ".xls";
						FileOutputStream out = new FileOutputStream(fileName);
						workbook.write(out);
						out.close();
						workbook = new HSSFWorkbook();
					}
					sheet = workbook.createSheet(sheetName + "#" + (++sheetCount));
					rowNumber = 0;
				}
				ScanChainSimulator sim = new ScanChainSimulator(scanChain.getCircuitConfiguration());
				Integer existingCount;
				int countValue;
				
				String initialStateValuesGroupName = sim.calcInitialStateValuesGroupName(scanChain);
				existingCount = initialStateValuesGroupNameCounts.get(initialStateValuesGroupName);
				if(existingCount == null){
					countValue = 1;
				}else{
					countValue = existingCount + 1;
				}
				initialStateValuesGroupNameCounts.put(initialStateValuesGroupName, countValue);
				
				String initialStateNumbersGroupName = sim.calcInitialStateNumbersGroupName(scanChain);
				existingCount = initialStateNumbersGroupNameCounts.get(initialStateNumbersGroupName);
				if(existingCount == null){
					countValue = 1;
				}else{
					countValue = existingCount + 1;
				}
				initialStateNumbersGroupNameCounts.put(initialStateNumbersGroupName, countValue);
				
				String stateValuesAndNumbers = initialStateValuesGroupName + "+" + initialStateNumbersGroupName;
				// The lookup is a linear search, so the first occurrence of a pair fixes its
				// position in the group.
				int stateValuesAndNumbersIndex = initialStateValuesAndNumbersGroupName.indexOf(stateValuesAndNumbers);
				if(stateValuesAndNumbersIndex < 0){
					stateValuesAndNumbersIndex = initialStateValuesAndNumbersGroupName.size();
					initialStateValuesAndNumbersGroupName.add(stateValuesAndNumbers);
				}
				
				count++;
				// the column of the coincidences in print()
				coincidenceRow = 8 + scanChain.toString().split(",").length;
				
				// Only the first coincidence string is classified. A numerator of "0" counts as
				// all-zero, and a numerator equal to the denominator counts as all-one, so "0/4"
				// is zero, "4/4" is one, "2/4" is neither, and "0/0" counts as zero because that
				// test runs first.
				String[] coincidences = analyzerManager.calcEstimatedStateCoincidence(scanChain);
				String[] ratio = coincidences[0].split("/");
				if("0".equals(ratio[0])){
					allZeroCoincidenceCount++;
				}else if(ratio[0].equals(ratio[1])){
					allOneCoincidenceCount++;
				}
			}
			
			// A group with no members (possible after class filtering) gets no total row, no
			// summary entry and no effect on the min/max tallies.
			if(count == 0){
				continue;
			}
			
			// The count goes in column 3 and the coincidence tally in the coincidence column of
			// the group's last member, matching print's layout.
			HSSFRow totalRow = sheet.createRow(rowNumber ++);
			HSSFCell totalCell = totalRow.createCell(3);
			String totalCount = ("(" + count + ") [" + initialStateValuesAndNumbersGroupName.size() + "]");
			totalCell.setCellValue(totalCount);
			totalCell = totalRow.createCell(coincidenceRow);
			String allZeroCoincidenceCountString = "#0(" + allZeroCoincidenceCount + ") #1(" + allOneCoincidenceCount + ")";
			totalCell.setCellValue(allZeroCoincidenceCountString);
			
			ArrayList<String> total = new ArrayList<String>();
			total.add(diff);
			total.add(totalCount);
			total.add(allZeroCoincidenceCountString);
			totalInfo.add(total);
			
			if(count < memberCountMin){
				memberCountMin = count;
			}
			if(count > memberCountMax){
				memberCountMax = count;
			}
			if(initialStateValuesAndNumbersGroupName.size() < initialStateValuesAndNumbersGroupCountMin){
				initialStateValuesAndNumbersGroupCountMin = initialStateValuesAndNumbersGroupName.size();
			}
			if(initialStateValuesAndNumbersGroupName.size() > initialStateValuesAndNumbersGroupCountMax){
				initialStateValuesAndNumbersGroupCountMax = initialStateValuesAndNumbersGroupName.size();
			}
			if(allZeroCoincidenceCount < allZeroCoincidenceCountMin){
				allZeroCoincidenceCountMin = allZeroCoincidenceCount;
			}
			if(allZeroCoincidenceCount > allZeroCoincidenceCountMax){
				allZeroCoincidenceCountMax = allZeroCoincidenceCount;
			}
			if(allOneCoincidenceCount < allOneCoincidenceCountMin){
				allOneCoincidenceCountMin = allOneCoincidenceCount;
			}
			if(allOneCoincidenceCount > allOneCoincidenceCountMax){
				allOneCoincidenceCountMax = allOneCoincidenceCount;
			}
		}
		
		// Skips one row so the summary table sits apart from the group rows.
		rowNumber++;
		int count = 1;
		for(ArrayList<String> t: totalInfo) {
			// Each summary row stands alone with no trailing total, so the switch happens only at
			// the true limit of 65536.
			if(rowNumber >= 65536){
				for(int i = 0; i < maxCellIndex; i++){
					sheet.autoSizeColumn(i);
				}
				if(inWorkbook == null){
					String fileName = sheetName + "#" + sheetCount + ".xls";
					FileOutputStream out = new FileOutputStream(fileName);
					workbook.write(out);
					out.close();
					workbook = new HSSFWorkbook();
				}
				sheet = workbook.createSheet(sheetName + "#" + (++sheetCount));
				rowNumber = 0;
			}
			HSSFRow totalRow = sheet.createRow(rowNumber++);
			int cellIndex = 0;
			HSSFCell totalCell = totalRow.createCell(cellIndex ++);
			totalCell.setCellValue(count++);
			for(String s: t){
				totalCell = totalRow.createCell(cellIndex ++);
				totalCell.setCellValue(s);
			}
		}
		// The final row holds min~max ranges over the non-empty groups. If there were none, the
		// minimums are written as Integer.MAX_VALUE and the maximums as 0.
		HSSFRow totalRow = sheet.createRow(rowNumber++);
		HSSFCell totalCell = totalRow.createCell(2);
		totalCell.setCellValue(
				"(" + memberCountMin + "~" + memberCountMax + ") "
				+ "[" + initialStateValuesAndNumbersGroupCountMin + "~" + initialStateValuesAndNumbersGroupCountMax + "]"
		);
		totalCell = totalRow.createCell(3);
		totalCell.setCellValue(
				"#0(" + allZeroCoincidenceCountMin + "~" + allZeroCoincidenceCountMax + ") "
				+ "#1(" + allOneCoincidenceCountMin + "~" + allOneCoincidenceCountMax + ")"
		);
		
		for(int i = 0; i < maxCellIndex; i++){
			sheet.autoSizeColumn(i);
		}
		if(inWorkbook == null){
			String fileName;
			// Earlier sheets were already saved during the split, so with three sheets the files
			// are sheetName#1.xls, #2 and #3. An unsplit report is saved as sheetName.xls.
			if(sheetCount > 1){
				fileName = sheetName + "#" + sheetCount + ".xls";
			}else{
				fileName = sheetName + ".xls";
			}
			FileOutputStream out = new FileOutputStream(fileName);
			workbook.write(out);
			out.close();
		}
	}

	/**
	 * Writes one row per member in this order: line number, group key, outputs, count, values
	 * group, numbers group, estimated dummies, class name, one cell per chain part, then the
	 * coincidences. A total row follows each group, then the summary table and the range row as in
	 * printTotalOnly.
	 */
	private void print(HSSFWorkbook inWorkbook, String sheetName, SRClass[] srClasses) throws IOException{		
		HSSFWorkbook workbook = inWorkbook;
		if(inWorkbook == null){
			workbook = new HSSFWorkbook();
		}
		HSSFSheet sheet = workbook.createSheet(sheetName);
		int sheetCount = 1;
		// Grows to the widest row written, so that autosizing covers every used column.
		int maxCellIndex = 0;
		ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager.getSharedInstance(ffCount);
		ArrayList<ArrayList<String>> totalInfo = new ArrayList<ArrayList<String>>();
		
		int memberCountMin = Integer.MAX_VALUE;
		int memberCountMax = 0;
		int initialStateValuesAndNumbersGroupCountMin = Integer.MAX_VALUE;
		int initialStateValuesAndNumbersGroupCountMax = 0;
		int allZeroCoincidenceCountMin = Integer.MAX_VALUE;
		int allZeroCoincidenceCountMax = 0;
		int allOneCoincidenceCountMin = Integer.MAX_VALUE;
		int allOneCoincidenceCountMax = 0;
		
		int groupCount = 0;
		int rowNumber = 0;
		// Runs across all groups and sheets. It numbers only member rows, not total rows.
		int lineNumber = 1;
		AnalyzerManager analysis = AnalyzerManager.getSharedInstance(ffCount);
		HashMap<String, Integer> initialStateValuesGroupNameCounts = new HashMap<String, Integer>();
		HashMap<String, Integer> initialStateNumbersGroupNameCounts = new HashMap<String, Integer>();
		
		ArrayList<String> initialStateValuesAndNumbersGroupName = new ArrayList<String>();
		
		for(String diff: new TreeSet<String>(resultSet.getDifferentialOutputGroupKeySet())){
			List<ScanChainConfiguration> group;
			if(srClasses == null){
				group = resultSet.getDifferentialOutputGroup(diff).getMembers();
			}else{
				group = ((JDBCScanChainSimulationResultSet.JDBCDifferentialOutputGroup)resultSet.getDifferentialOutputGroup(diff)).getMembers(srClasses);
			}
			
			// This is incremented before the empty-group check, so the group numbers shown in
			// count cells also count groups with no members.
			groupCount++;
			int count = 0;
			int allZeroCoincidenceCount = 0;
			int allOneCoincidenceCount = 0;
			int coincidenceRow = 0;
			
			initialStateValuesAndNumbersGroupName.clear();
			for(ScanChainConfiguration scanChain: group){
				// an .xls sheet holds at most 65536 rows; continue on a new sheet
				if(rowNumber >= 65535){
					for(int i = 0; i < maxCellIndex; i++){
						sheet.autoSizeColumn(i);
					}
					if(inWorkbook == null){
						String fileName = sheetName + "#" + sheetCount + ".xls";
						FileOutputStream out = new FileOutputStream(fileName);
						workbook.write(out);
						out.close();
						workbook = new HSSFWorkbook();
					}
					sheet = workbook.createSheet(sheetName + "#" + (++sheetCount));
					rowNumber = 0;
				}
				// Looked up from the chain itself to obtain the group's estimated dummies for
				// column 6.
				DifferentialOutputGroup groupInfo = resultSet.getDifferentialOutputGroup(scanChain);
				HSSFRow row = sheet.createRow(rowNumber ++);
				int cellIndex = 0;
				HSSFCell cell = row.createCell(cellIndex ++);
				cell.setCellValue(lineNumber++);
				
				cell = row.createCell(cellIndex ++);
				cell.setCellValue(diff);
				
				cell = row.createCell(cellIndex ++);
				StringBuffer outputsString = new StringBuffer();
				// Each output is wrapped in parentheses and the results are concatenated, so the
				// outputs x and y become "(x)(y)".
				for(String output: analyzerManager.calcDifferentialOutputs(scanChain)){
					outputsString.append("(");
					outputsString.append(output);
					outputsString.append(")");
				}
				cell.setCellValue(outputsString.toString());
				// Created now to keep column 3, and filled only once the member count and pair
				// index are known.
				HSSFCell countCell = row.createCell(cellIndex ++);
				
				
				cell = row.createCell(cellIndex ++);
				ScanChainSimulator sim = new ScanChainSimulator(scanChain.getCircuitConfiguration());
				Integer existingCount;
				int countValue;
				String initialStateValuesGroupName = sim.calcInitialStateValuesGroupName(scanChain);
				existingCount = initialStateValuesGroupNameCounts.get(initialStateValuesGroupName);
				if(existingCount == null){
					countValue = 1;
				}else{
					countValue = existingCount + 1;
				}
				// The number in parentheses is a running count across all groups so far, so a
				// third chain with values group name A shows "A(3)".
				cell.setCellValue(initialStateValuesGroupName + "(" + countValue + ")");
				initialStateValuesGroupNameCounts.put(initialStateValuesGroupName, countValue);
				
				cell = row.createCell(cellIndex ++);
				String initialStateNumbersGroupName = sim.calcInitialStateNumbersGroupName(scanChain);
				existingCount = initialStateNumbersGroupNameCounts.get(initialStateNumbersGroupName);
				if(existingCount == null){
					countValue = 1;
				}else{
					countValue = existingCount + 1;
				}
				cell.setCellValue(initialStateNumbersGroupName + "(" + countValue + ")");
				initialStateNumbersGroupNameCounts.put(initialStateNumbersGroupName, countValue);
				
				String stateValuesAndNumbers = initialStateValuesGroupName + "+" + initialStateNumbersGroupName;
				int stateValuesAndNumbersIndex = initialStateValuesAndNumbersGroupName.indexOf(stateValuesAndNumbers);
				if(stateValuesAndNumbersIndex < 0){
					stateValuesAndNumbersIndex = initialStateValuesAndNumbersGroupName.size();
					initialStateValuesAndNumbersGroupName.add(stateValuesAndNumbers);
				}
				
				// Shows group number, running member count and the 1-based index of this chain's
				// distinct pair. For example, the third member of group 2 whose pair was the
				// second seen gives "2(3) 2[2]".
				countCell.setCellValue(groupCount + "(" + (++count) + ") " + groupCount + "[" + (1 + stateValuesAndNumbersIndex) + "]");
				
				cell = row.createCell(cellIndex ++);
				cell.setCellValue(groupInfo.getEstimatedDummies());
				
				cell = row.createCell(cellIndex ++);
				cell.setCellValue(analysis.analyzeESRClass(scanChain.getCircuitConfiguration()).getClassName());
				
				for(String part: scanChain.toString().split(",")){
					cell = row.createCell(cellIndex ++);
					cell.setCellValue(part);
				}
				// The eight fixed columns come first, so the coincidences start at 8 + the number
				// of chain parts. printTotalOnly reproduces this index.
				coincidenceRow = cellIndex;
				for(String coincidence: analyzerManager.calcEstimatedStateCoincidence(scanChain)){
					cell = row.createCell(cellIndex ++);
					cell.setCellValue(coincidence);
				}
				
				// Reads back the first coincidence cell and appends a running zero or one tally to
				// its text, with the same classification as printTotalOnly.
				cell = row.getCell(coincidenceRow);
				String[] ratio = cell.getStringCellValue().split("/");
				if("0".equals(ratio[0])){
					cell.setCellValue(cell.getStringCellValue() + " # # #0(" + (++allZeroCoincidenceCount) + ")");
				}else if(ratio[0].equals(ratio[1])){
					cell.setCellValue(cell.getStringCellValue() + "     #1(" + (++allOneCoincidenceCount) + ")");
				}

				if(maxCellIndex < cellIndex){
					maxCellIndex = cellIndex;
				}
			}
			// Groups emptied by the class filter write nothing. The total row below goes to index
			// 65535 at most, thanks to the 65535 split threshold.
			if(count == 0){
				continue;
			}
			HSSFRow totalRow = sheet.createRow(rowNumber ++);
			HSSFCell totalCell = totalRow.createCell(3);
			String totalCount = ("(" + count + ") [" + initialStateValuesAndNumbersGroupName.size() + "]");
			totalCell.setCellValue(totalCount);
			totalCell = totalRow.createCell(coincidenceRow);
			String allZeroCoincidenceCountString = "#0(" + allZeroCoincidenceCount + ") #1(" + allOneCoincidenceCount + ")";
			totalCell.setCellValue(allZeroCoincidenceCountString);
			
			ArrayList<String> total = new ArrayList<String>();
			total.add(diff);
			total.add(totalCount);
			total.add(allZeroCoincidenceCountString);
			totalInfo.add(total);
			
			if(count < memberCountMin){
				memberCountMin = count;
			}
			if(count > memberCountMax){
				memberCountMax = count;
			}
			if(initialStateValuesAndNumbersGroupName.size() < initialStateValuesAndNumbersGroupCountMin){
				initialStateValuesAndNumbersGroupCountMin = initialStateValuesAndNumbersGroupName.size();
			}
			if(initialStateValuesAndNumbersGroupName.size() > initialStateValuesAndNumbersGroupCountMax){
				initialStateValuesAndNumbersGroupCountMax = initialStateValuesAndNumbersGroupName.size();
			}
			if(allZeroCoincidenceCount < allZeroCoincidenceCountMin){
				allZeroCoincidenceCountMin = allZeroCoincidenceCount;
			}
			if(allZeroCoincidenceCount > allZeroCoincidenceCountMax){
				allZeroCoincidenceCountMax = allZeroCoincidenceCount;
			}
			if(allOneCoincidenceCount < allOneCoincidenceCountMin){
				allOneCoincidenceCountMin = allOneCoincidenceCount;
			}
			if(allOneCoincidenceCount > allOneCoincidenceCountMax){
				allOneCoincidenceCountMax = allOneCoincidenceCount;
			}
		}
		
		// A blank row separates the group rows from the summary table.
		rowNumber++;
		int count = 1;
		for(ArrayList<String> t: totalInfo) {
			if(rowNumber >= 65536){
				for(int i = 0; i < maxCellIndex; i++){
					sheet.autoSizeColumn(i);
				}
				if(inWorkbook == null){
					String fileName = sheetName + "#" + sheetCount + ".xls";
					FileOutputStream out = new FileOutputStream(fileName);
					workbook.write(out);
					out.close();
					workbook = new HSSFWorkbook();
				}
				sheet = workbook.createSheet(sheetName + "#" + (++sheetCount));
				rowNumber = 0;
			}
			HSSFRow totalRow = sheet.createRow(rowNumber++);
			int cellIndex = 0;
			HSSFCell totalCell = totalRow.createCell(cellIndex ++);
			totalCell.setCellValue(count++);
			for(String s: t){
				totalCell = totalRow.createCell(cellIndex ++);
				totalCell.setCellValue(s);
			}
		}
		HSSFRow totalRow = sheet.createRow(rowNumber++);
		HSSFCell totalCell = totalRow.createCell(2);
		totalCell.setCellValue(
				"(" + memberCountMin + "~" + memberCountMax + ") "
						+ "[" + initialStateValuesAndNumbersGroupCountMin + "~" + initialStateValuesAndNumbersGroupCountMax + "]"
		);
		totalCell = totalRow.createCell(3);
		totalCell.setCellValue(
				"#0(" + allZeroCoincidenceCountMin + "~" + allZeroCoincidenceCountMax + ") "
						+ "#1(" + allOneCoincidenceCountMin + "~" + allOneCoincidenceCountMax + ")"
		);
		
		for(int i = 0; i < maxCellIndex; i++){
			sheet.autoSizeColumn(i);
		}
		if(inWorkbook == null){
			String fileName;
			// Earlier sheets were saved as numbered files during the split, so the last one takes
			// the current sheetCount.
			if(sheetCount > 1){
				fileName = sheetName + "#" + sheetCount + ".xls";
			}else{
				fileName = sheetName + ".xls";
			}
			FileOutputStream out = new FileOutputStream(fileName);
			workbook.write(out);
			out.close();
		}
	}
}
