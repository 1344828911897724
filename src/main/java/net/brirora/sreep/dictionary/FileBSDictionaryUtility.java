/*
 * Builds, sorts and checks the on-disk row files that FileBSSREquivalentsDictionary searches.
 * Circuits passed to importCircuit are written as fixed-width little-endian rows of rowBytes
 * bytes. They go either to the single inherited stream or, in directory mode, to one file per pair
 * of feed-forward and feedback counts. The static sort maps each file of a stage directory,
 * quick-sorts it down to short unsorted runs and finishes with an insertion sort; both order rows
 * from the highest byte down as unsigned values. A Swing STOP button sets the shared stopRequested
 * flag that the sorting loops poll, and other static helpers write per-count request files, verify
 * sort order and derive the .idict files that carry inverter bits.
 */
package net.brirora.sreep.dictionary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;

import net.brirora.sreep.SmartSREEvaluator;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.evaluator.NonEvenInverterAnalyzer;
import net.brirora.sreep.io.RequestDocumentWriter;
import net.brirora.sreep.task.EnumerateSREquivalentsMainTask;
import net.brirora.sreep.util.BitSet;

public class FileBSDictionaryUtility extends DictionaryUtility {

  File outDirectory;

  String namePrefix;

  String nameSuffix;

  int stage;

  int maxFeedConnection;

  /**
   * Lazily opened streams indexed [feedForwardCount][feedbackCount]; null in single-stream mode,
   * which is how close, flush and importCircuit choose their mode.
   */
  BufferedOutputStream[][] outs;

  AnalyzerManager analyzerManager;

  /**
   * Width of one row in bytes: (stage+3)*(stage+1) bits rounded up, e.g. stage 2 gives 15 bits and
   * 2 bytes, stage 4 gives 35 bits and 5 bytes.
   */
  int rowBytes;

  FileBSDictionaryUtility(int stage, String outDirectory, String namePrefix,
      String nameSuffix) throws FileNotFoundException {
    super();
    init(stage);
    this.outDirectory = new File(outDirectory);
    this.namePrefix = namePrefix;
    this.nameSuffix = nameSuffix;
    // Upper bound for both counts; stage 3 gives 6, so outs is 7 by 7 to hold counts 0 through 6.
    maxFeedConnection = stage*(stage+1)/2;
    outs = new BufferedOutputStream[maxFeedConnection+1][maxFeedConnection+1];
    analyzerManager = AnalyzerManager.getSharedInstance(stage);
  }

  /**
   * Single-stream constructor: outs and analyzerManager stay null, so every row goes to the
   * inherited out stream.
   */
  FileBSDictionaryUtility(int stage, String outName)
      throws FileNotFoundException {
    super(outName);
    init(stage);
  }

  void init(int stage) {
    this.stage = stage;
    int rowLength = (stage+3) * (stage+1);
    rowBytes = (rowLength+7)/8;
  }

  BufferedOutputStream getOutputFor(int feedForwardCount, int feedbackCount) throws FileNotFoundException {
    BufferedOutputStream res = outs[feedForwardCount][feedbackCount]; 
    if(res==null){
      // Name is prefix.forward.backward plus suffix, e.g. SRE3.2.1.dict; the directory must
      // already exist or FileOutputStream throws.
      res = new BufferedOutputStream(new FileOutputStream(new File(
          outDirectory, namePrefix + "."+feedForwardCount+"."+feedbackCount+nameSuffix)));
      outs[feedForwardCount][feedbackCount] = res;
    }
    return res;
  }

  @Override
  void close() throws Exception {
    // In directory mode only the opened per-count streams are closed; the inherited stream is
    // closed only in single-stream mode.
    if(outs!=null){
      for(BufferedOutputStream[] abos: outs){
        if(abos!=null)for(BufferedOutputStream bos: abos){
          if(bos!=null)bos.close();
        }
      }
    }else{
      super.close();
    }
  }

  @Override
  void flush() throws Exception {
    // Per-count streams are not flushed here; their buffers are written out when close closes
    // them.
    if(outs==null){
      super.flush();
    }
  }
  
  @Override
  public void importCircuit(CircuitConfiguration circuit) throws IOException{
    //ビットセットの持つバイト配列は最初のbitが下位バイトにある。
    //辞書の比較は上位バイトから下位バイトの順で行う。

    BufferedOutputStream target;
    if(outs==null){
      target = out;
    }else{
      int feedForwardCount = analyzerManager.countFeedForwardConnection(circuit);
      int feedbackCount = analyzerManager.countFeedbackConnection(circuit);
      target = getOutputFor(feedForwardCount, feedbackCount);
    }
    byte[] data = ((StandardCircuitConfiguration) circuit).get().toByteArray();
    target.write(data);
    // toByteArray may return fewer than rowBytes bytes; zeros fill the high end so every row has
    // the same width and row n starts at n*rowBytes.
    for (int paddingBytes = rowBytes - data.length; paddingBytes > 0; paddingBytes--) {
      target.write(0);
    }
  }

  /**
   * Set only by the STOP button and never cleared here, so once set, every later sort in the same
   * JVM returns early.
   */
  static boolean stopRequested;

  /**
   * Orders byte arrays as little-endian unsigned numbers: a shorter array is smaller, otherwise
   * the highest index decides. For {0x01,0x80} versus {0xFF,0x7F}, index 1 gives 0x80 > 0x7F, so
   * the result is 1 despite the low byte.
   */
  static int compareLE(byte[] lhs, byte[] rhs) {
    if (lhs.length != rhs.length) return lhs.length < rhs.length ? -1 : 1;
    for (int i = lhs.length - 1; i >= 0; i--) {
      if (lhs[i] != rhs[i]) {
        return (lhs[i]&0xff) < (rhs[i]&0xff) ? -1 : 1; //compare as unsigned
      }
    }
    return 0;
  }


  /**
   * Same ordering applied to rhs.length bytes starting at byte offset lhs in the buffer, so the
   * row is compared without copying it; the offset is cast to int.
   */
  static int compareLE(MappedByteBuffer buffer, long lhs, byte[] rhs) {
    for (int i = rhs.length - 1; i >= 0; i--) {
      int a = buffer.get((int) (lhs+i))&0xff, b = rhs[i]&0xff;
      if (a != b) {
        return a < b ? -1 : 1;
      }
    }
    return 0;
  }

  /**挿入ソート
   */
  static void insertionSort(MappedByteBuffer mappedBuffer, int rowBytes,
      long count) {
    // Finishes what quickSort leaves: each row i is shifted down past larger rows, and the <= test
    // stops at equal rows so they keep their order. After a full quickSort, rows are only out of
    // order within runs of at most three, so shifts are short. A ',' is printed whenever a row
    // lands at index 0.
    byte[] target = new byte[rowBytes];
    byte[] remain = new byte[rowBytes];
    for (long i=1;i<count;i++) {
      read(mappedBuffer, i*rowBytes, target);
      long j;
      for (j=i-1;j>=0;j--) {
        read(mappedBuffer, j*rowBytes, remain);
        if(compareLE(remain, target)<=0) break;
        write(mappedBuffer, (j+1)*rowBytes, remain);
      }
      if(j<0) System.out.print(",");
      write(mappedBuffer, (j+1)*rowBytes, target);
      if(stopRequested) return;
    }
  }

  private static byte[] read(MappedByteBuffer mappedBuffer,
      long index, byte[] buffer) {
    // Moves the shared buffer position, then bulk-copies rowBytes bytes; returning the array lets
    // a read feed write directly.
    mappedBuffer.position((int) index);
    mappedBuffer.get(buffer);
    return buffer;
  }

  private static void write(MappedByteBuffer mappedBuffer, long index,
      byte[] buffer) {
    mappedBuffer.position((int) index);
    mappedBuffer.put(buffer);
  }

  /**
   * クイックソート
   * 
   * 要素数がbackupInsertion以下の区間は並べ替えずに残す（後の挿入ソートで仕上げる）。
   */
  static void quickSort(MappedByteBuffer mappedBuffer, int rowBytes,
      long capacity) {
    // Explicit stack of pending ranges; since the larger part is pushed and the smaller one is
    // processed next, the depth stays logarithmic in the row count.
    final int STACKSIZE = 4*16;
    long[] stackLow = new long[STACKSIZE];
    long[] stackHigh = new long[STACKSIZE];

    byte[] pivot = new byte[rowBytes];
    byte[] right = new byte[rowBytes];
    byte[] left = new byte[rowBytes];
    // Ranges with last-first <= 2, three rows or fewer, are left for insertionSort.
    long backupInsertion = 2;

    long first = 0;
    long last = capacity - 1;
    
    int stackPos=0;
    
    while(true){
      // A popped range was pushed only if longer than backupInsertion, so it is partitioned at
      // once without checking its size again.
      if( last - first <= backupInsertion ){
        if(stackPos==0) return;
        --stackPos;
        first = stackLow[stackPos];
        last = stackHigh[stackPos];
      }
      //仕切り出し
      read(mappedBuffer, (first+last)/2 * rowBytes, pivot);
      // The middle row was copied into pivot, so swaps cannot change the value compared against;
      // first 0 and last 9 pick row 4.
      long i = first;
      long j = last;
      while(true){
        // i stops at a row not below the pivot and j at a row not above it; both stop at the
        // pivot's row at the latest, so neither scan leaves the range.
        if(compareLE(mappedBuffer, i * rowBytes, pivot) < 0){
          i++;
          continue;
        }
        while(compareLE(mappedBuffer, j * rowBytes, pivot) > 0) j--;
        if(i>=j){
          //大きい方の区間をスタックに積み、小さい方の区間を続けて仕分ける
          if(i-first > last-j){
            if(i-first > backupInsertion){
              stackLow[stackPos] = first;
              stackHigh[stackPos] = i - 1;
              ++stackPos;
              System.out.print(".");
            }
            first = j + 1;
            break;
          }
          if(last-j > backupInsertion){
            stackLow[stackPos] = j + 1;
            stackHigh[stackPos] = last;
            ++stackPos;
          }
          last = i - 1;
          break;
        }
        // Swaps rows i and j through the left and right buffers, then steps past both.
        read(mappedBuffer, i * rowBytes, left);
        write(mappedBuffer, i * rowBytes, read(mappedBuffer, j * rowBytes, right));
        write(mappedBuffer, j * rowBytes, left);
        i++;
        j--;
        // A stop leaves the file partially sorted; sort still forces it to disk before returning.
        if(stopRequested) return;
      }
    }
  }

  static void sort(int stage){
    stopButton();
    try{
      int rowLength = (stage+3) * (stage+1);
      int rowBytes = (rowLength+7)/8;
      String dirName = "dictionary/SRE"+stage+".le" + rowBytes * 8;
      File dir = new File(dirName);
      // Every file in the stage directory is sorted in place; a missing directory makes listFiles
      // return null, which ends in the catch.
      for(File f: dir.listFiles()){
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        MappedByteBuffer mappedBuffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0,
            raf.length());
  
        // A trailing partial row, if any, is left out of the sort.
        long capacity = raf.length() / rowBytes;
        System.out.println("\nquick sort "+f.getName());
        quickSort(mappedBuffer, rowBytes, capacity);
        System.out.println("\ninsertion sort "+f.getName());
        insertionSort(mappedBuffer, rowBytes, capacity);
        // Writes the mapped changes back to the file before the next file is opened.
        mappedBuffer.force();
        raf.close();
        if(stopRequested) return;
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  
  static void stopButton() {
    final JFrame frame = new JFrame();
    JButton button;
    frame.add(button = new JButton("STOP"));
    button.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e) {
        // Only raises the flag; running sort loops see it at their next check.
        stopRequested = true;
        frame.setVisible(false);
        frame.dispose();
      }});
    frame.pack();
    frame.setVisible(true);
  }
  
  private static void writeRequestFile(File file, int stage, int minFeedForward, int maxFeedForward, int minFeedback, int maxFeedback) throws Exception{
    // min and max are equal, so each request covers exactly one pair of counts, with no inverters
    // and without dictionary lookups.
    EnumerateSREquivalentsMainTask req = new EnumerateSREquivalentsMainTask();
    req.setParam("size", Integer.toString(stage));
    req.setParam("minFeedForward", Integer.toString(minFeedForward));
    req.setParam("maxFeedForward", Integer.toString(maxFeedForward));
    req.setParam("minFeedback", Integer.toString(minFeedback));
    req.setParam("maxFeedback", Integer.toString(maxFeedback));
    req.setParam("minInverter", "0");
    req.setParam("maxInverter", "0");
    req.setParam("useDictionary", "false");
    RequestDocumentWriter writer = new RequestDocumentWriter(file);
    writer.write(req);
  }
  
  public static void makeTask(int stage){
    try{
      int maxFeedConnection = stage*(stage+1)/2;
      // Writes one request per pair, (max+1)^2 files; stage 2 gives counts 0..3 and 16 files such
      // as request/2.1.3-job-request.xml.
      for(int f=0;f<=maxFeedConnection;++f){
        for(int b=0;b<=maxFeedConnection;++b){
          File tmp = new File("request/"+stage+"."+f+"."+b+"-job-request.xml");
          writeRequestFile(tmp, stage, f, f, b, b);
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  

  public static void checkSortOrder(int stage, int feedForwardCount, int feedbackCount, boolean hasI2Mask) {
    CircuitConfiguration previousObj = null;
    // An empty array is smaller than any non-empty row, so a non-empty first row passes.
    byte[] previous = new byte[0];
    try{
      FileBSSREquivalentsDictionary dictionary = FileBSSREquivalentsDictionary.createDictionaryForScale(stage, feedForwardCount, feedbackCount, hasI2Mask);
      long size = dictionary.size();
      for(long n=0;n<size;++n){
        // get clears inverter bits, so only connection bits are compared; each row must be
        // strictly greater than the previous one, so duplicates fail too.
        StandardCircuitConfiguration obj = (StandardCircuitConfiguration) dictionary.get(n);
        byte[] current = obj.get().toByteArray();
        if(!(compareLE(previous, current)<0)){
          System.out.println("Error "+stage+hasI2Mask+"."+feedForwardCount+"."+feedbackCount+" "+size);
          System.out.println(n+"/"+size+" "+obj.toString()+" "+Arrays.toString(current)+" <= "+previousObj+" "+Arrays.toString(previous));
          return;
        }
        previous = current;
        previousObj = obj;
      }
      System.out.println("OK! "+stage+hasI2Mask+"."+feedForwardCount+"."+feedbackCount+" "+size+" "+previousObj);
    }catch(FileNotFoundException fnfe){
      // A missing file for this pair is reported as SKIP rather than as an error.
      System.out.println("SKIP "+stage+hasI2Mask+"."+feedForwardCount+"."+feedbackCount);
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  
  public static void checkSortOrder(int stage){
    int maxFeedConnection = stage*(stage+1)/2;
    for(int i=0;i<=maxFeedConnection;++i){
      for(int j=0;j<=maxFeedConnection;++j){
        checkSortOrder(stage, i, j, false);
        //FB or non-FFFBのファイル数が0の場合もある
        checkSortOrder(stage, i, j, true);
      }
    }
  }
  
  public static void embedEvenInverterMask(int stage, boolean allCombinations){
    try{
      int maxFeedConnection = stage*(stage+1)/2;
      if(allCombinations){
        for(int i=0;i<=maxFeedConnection;++i){
          for(int j=0;j<=maxFeedConnection;++j){
            embedEvenInverterMask(stage, i, j);
          }
        }
      }else{
        // F/B==0の組み合わせだけ作る
        embedEvenInverterMask(stage, 0, 0);
        // For stage 2 this makes (0,0) plus three (i,0) and three (0,j) pairs, 7 files instead of
        // 16.
        for(int i=1;i<=maxFeedConnection;++i){
          embedEvenInverterMask(stage, i, 0);
        }
        for(int j=1;j<=maxFeedConnection;++j){
          embedEvenInverterMask(stage, 0, j);
        }
      }
    }catch(IOException e){
      e.printStackTrace();
    }
    
  }

  public static void embedEvenInverterMask(int stage, int feedForwardCount, int feedbackCount) throws IOException{
    int rowBits = (stage+3)*(stage+1);
    int rowBytes = (rowBits+7)/8;
    
    // The .idict is created before the source .dict is opened, so a missing .dict leaves an empty
    // .idict and prints "empty".
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File("dictionary/SRE"+stage+".le" + rowBytes * 8 +"/SRE"+stage+"."+feedForwardCount+"."+feedbackCount+".idict")));
    
    try{
      {
        NonEvenInverterAnalyzer nonEvenInverterAnalyzer = new NonEvenInverterAnalyzer();
        SmartSREEvaluator evaluator = new SmartSREEvaluator();
        // Rows are read in the stored order of the .dict, so the .idict keeps that order.
        FileBSSREquivalentsDictionary dictionary = FileBSSREquivalentsDictionary.createDictionaryForScale(stage, feedForwardCount, feedbackCount, false);
        long size = dictionary.size();
        for(long n=0;n<size;++n){
          StandardCircuitConfiguration circuit = (StandardCircuitConfiguration) dictionary.get(n);
          BitSet bitSet = circuit.get();
          BitSet nonEvenInverters = nonEvenInverterAnalyzer.analyzeNonEvenInverter(circuit, evaluator);
          // The analyzer result is merged into the row's bits; when hasI2Mask is set, the
          // dictionary splits these bits off again with its inverter mask.
          bitSet.or(nonEvenInverters);
          byte[] bytes = bitSet.toByteArray();
          out.write(bytes);
          for (int paddingBytes = rowBytes - bytes.length; paddingBytes > 0; --paddingBytes) {
            out.write(0);
          }
        }
      }
      {
        System.out.println("done "+stage+"."+feedForwardCount+"."+feedbackCount);
      }
    }catch(FileNotFoundException fnfe){
      System.out.println("empty "+stage+"."+feedForwardCount+"."+feedbackCount);
    }catch(Exception e){
      e.printStackTrace();
    }
    out.close();
  }

  public static void main(String[] args) {
    checkSortOrder(2);
    System.exit(0);
  }

  public static void process(int stage, String target) {
    try{
      int rowLength = (stage+3) * (stage+1);
      int rowBytes = (rowLength+7)/8;
      System.out.println("le"+rowBytes * 8);
      
      // Rows land in import order, so the files must go through sort before
      // FileBSSREquivalentsDictionary can binary-search them.
      FileBSDictionaryUtility utility = new FileBSDictionaryUtility(stage, "dictionary/SRE"+stage+".le" + rowBytes * 8, "SRE"+stage, ".dict");
      
      utility.importCircuit(StandardCircuitConfiguration.createImmutable(stage));
      utility.importSREResult("result/"+stage+"-"+target+"-result.xml");
      // close flushes and closes every per-count file that was opened.
      utility.close();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
}
