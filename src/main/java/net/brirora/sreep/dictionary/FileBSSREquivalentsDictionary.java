/*
 * Answers membership queries against one sorted row file by mapping it read-only and
 * binary-searching its fixed-width rows. createDictionaryForScale derives the path from the stage
 * and the two counts. The constructor maps the file, init computes the row width, row count and a
 * mask of the inverter connection bits, and the file handle is then closed. Lookups compare rows
 * from the highest byte down as unsigned values with inverter bits masked out; for an .idict, the
 * masked-out bits are returned as the nonEvenInverters info.
 */
package net.brirora.sreep.dictionary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import net.brirora.sreep.circuit.BSCircuitConfiguration;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.util.BitSet;

public class FileBSSREquivalentsDictionary implements SREquivalentsDictionary {

  RandomAccessFile file;

  MappedByteBuffer mappedBuffer;

  int stage;
  int feedForwardCount;
  int feedbackCount;

  int rowBytes;

  long rowCount;

  /**
   * Bits of every connection from INVERT_CONNECTION into nodes 1..stage+1; get and binarySearch
   * use it to separate those bits from the rest of a row.
   */
  BitSet inverterMask;

  byte[] inverterMaskBytes;

  boolean hasI2Mask;

  public static FileBSSREquivalentsDictionary createDictionaryForScale(
      int stage, int feedForwardCount, int feedbackCount, boolean hasI2Mask)
      throws Exception {
    int rowLength = (stage + 3) * (stage + 1);
    int rowBytes = (rowLength + 7) / 8;
    return new FileBSSREquivalentsDictionary(stage, feedForwardCount,
        feedbackCount, new File(new File(new File("dictionary"), "SRE" + stage
            + ".le" + rowBytes * 8), "SRE" + stage + "." + feedForwardCount
            + "." + feedbackCount + (hasI2Mask ? ".idict" : ".dict")),hasI2Mask);
  }

  void init() throws Exception {
    int rowLength = (stage + 3) * (stage + 1);
    rowBytes = (rowLength + 7) / 8;
    rowCount = file.length() / rowBytes;
    // A length that is not a whole number of rows is rejected, e.g. 7 bytes with rowBytes 2.
    if (file.length() % rowBytes != 0)
      throw new Exception("Invalid Dictionary Format. " + file.length() + "/"
          + rowBytes);

    StandardCircuitConfiguration tmp = StandardCircuitConfiguration
        .createMutable(stage);
    inverterMask = new BitSet();
    // bits of the connections from source -2 (inverter) to every node
    for (int i = stage + 1; i >= 1; --i) {
      inverterMask.set(tmp.convertToConnectionID(CircuitConfiguration.INVERT_CONNECTION, i));
    }
    inverterMaskBytes = inverterMask.toByteArray();
    // Padded to rowBytes because binarySearch indexes it at every byte position of a row.
    if(inverterMaskBytes.length<rowBytes){
      inverterMaskBytes = Arrays.copyOf(inverterMaskBytes, rowBytes);
    }
  }

  FileBSSREquivalentsDictionary(int stage, int forward, int backward, File file, boolean hasI2Mask)
      throws Exception {
    super();
    this.stage = stage;
    this.feedForwardCount = forward;
    this.feedbackCount = backward;
    this.hasI2Mask = hasI2Mask;
    
    // Offsets are computed as int, so files beyond Integer.MAX_VALUE bytes are refused.
    if(file.length()>Integer.MAX_VALUE) throw new IOException("Too large!");
    this.file = new RandomAccessFile(file, "r");
    this.mappedBuffer = this.file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
    
    try {
      init();
    } finally {
      this.file.close(); // the mapping stays valid
    }
  }

  @Override
  public long size() {
    return rowCount;
  }
  
  private BitSet read(int position){
    // A read-only duplicate leaves the shared buffer's position untouched; the slice limited to
    // rowBytes gives BitSet.valueOf exactly one row.
    ByteBuffer bb = mappedBuffer.asReadOnlyBuffer();
    bb.position(position);
    bb = bb.slice();
    bb.limit(rowBytes);
    return BitSet.valueOf(bb);
  }

  @Override
  public CircuitConfiguration get(long index) {
    int pos = (int) (index * rowBytes);
    BitSet bits = read(pos);
    BitSet i2 = (BitSet) bits.clone();
    // bits keeps the connection bits without inverters, i2 only the inverter bits.
    bits.andNot(inverterMask);
    i2.and(inverterMask);
    
    CircuitConfiguration circuit = StandardCircuitConfiguration.createImmutable(stage, bits, true);
    if(hasI2Mask)circuit.putCircuitInfo("nonEvenInverters", i2);
    return circuit;
  }

  /**
   * Searches the sorted rows for the specified key using the binary
   * search algorithm. Inverter bits of the rows are ignored in the comparison.
   * 
   * @param key
   *          the value to be searched for
   * @return index of the search key, if it is contained in the rows; otherwise -1.
   */
  protected long binarySearch(byte[] key) {
    int low = 0;
    int high = (int) (rowCount - 1);

    search: while (low <= high) {
      int mid = (low + high) / 2;
      
      int offset = mid*rowBytes;
      int bpos = offset + rowBytes - 1;
      int len = rowBytes - 1;
      // Row bytes at or above key.length have no key byte, so the key counts as zero there and any
      // nonzero masked byte means the row is larger. With rowBytes 2 and a one-byte key, row byte
      // 1 is checked this way before byte 0 is compared with key[0].
      for(;len>=key.length;--len,--bpos){
        int b = mappedBuffer.get(bpos) & ~inverterMaskBytes[len] & 0xff;
        if(0 != b){
          if(0 < b) high = mid-1; else low = mid+1;
          continue search;
        }
      }

      for(;len>=0;--len,--bpos){
        int b = mappedBuffer.get(bpos) & ~inverterMaskBytes[len] & 0xff;
        int k = key[len] & 0xff;
        if(k != b){
          if(k < b) high = mid - 1; else low = mid + 1;
          break;
        }
      }
      // len reaches -1 only when no byte differed.
      if(len==-1) return mid; //found
    }
    return -1; // key not found.
  }

  @Override
  public Boolean isSREquivalent(CircuitConfiguration circuit) {
    try{
      byte[] key;
      if(circuit instanceof LICircuitConfiguration){
        key = ((LICircuitConfiguration) circuit).get().toByteArray();
      }else if(circuit instanceof BSCircuitConfiguration){
        key = ((BSCircuitConfiguration) circuit).get().toByteArray();
      }else{
        // null signals a circuit type that cannot be looked up, as opposed to false for not found.
        return null;
      }
      long index = binarySearch(key);
      boolean found = index != -1;
      // On a hit in an .idict, the row's inverter bits are attached to the queried circuit.
      if(found && hasI2Mask){
        int pos = (int) (index * rowBytes);
        BitSet i2 = read(pos);
        i2 = (BitSet) i2.clone();
        i2.and(inverterMask);
        circuit.putCircuitInfo("nonEvenInverters", i2);
      }
      return found;
    }catch(Exception e){
      throw new RuntimeException(e);
    }
  }
}
