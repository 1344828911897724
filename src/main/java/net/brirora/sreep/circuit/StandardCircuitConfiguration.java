/*
 * Stores which connections exist in a register-file circuit of size stages, and the factories pick
 * a storage subclass by size (up to 6, up to 100, larger). Subclasses supply get and set for a
 * single connection. This class builds matrix, bitmap and string views on top of them through a
 * flat connection ID. circuitChanged wipes the cached info, the SR verdict and the string, and it
 * throws once the object is immutable, so the immutable factories configure an instance before
 * they lock it.
 */
package net.brirora.sreep.circuit;

import java.util.HashMap;

import net.brirora.sreep.util.BitSet;

/**
 * 
 * 
 * <pre><p>
 * RegisterFile Circuit Configuration Assumption (N = Stage)
 *  
 *  in        1---2---3...N---out
 *  
 * Matrix 
 *          0 1 2 3  ...  N  out
 *        1 0 1 1 1   ...  1    0   
 *        2 0 1 0 0   ...  0    0
 *        3 0 0 1 0   ...  0    0
 *           ...
 *        N 0 0 0   ...   1    0
 *      out 0 0 0         0    0
 *       in 0 1 1         1    0
 * </p></pre>
 * 
 * 
 */
public abstract class StandardCircuitConfiguration implements Cloneable,
    MutableCircuitConfiguration, CircuitConfiguration {
  public static final String DASHED_HEX_STRING = "dashedHexString";
  protected int size;
  protected boolean immutable;
  private HashMap<String, Object> configurationInfoCache = new HashMap<String, Object>();
  private String stringCache;
  /**
   * Has three states: null means unknown and is shown as ':' by toString, and circuitChanged
   * resets it to null.
   */
  protected Boolean srEquivalent;

  public static StandardCircuitConfiguration createMutable(int size) {
    if (size <= 6) {
      return new LICircuitConfiguration(size);
    } else if (size <= 100) {
      return new BSCircuitConfiguration(size);
    } else {
      return new BACircuitConfiguration(size);
    }
  }

  /**
   * Reads the stage count from the text before the first '-', ':', '!' or '='. These are the same
   * separators toString puts after the size, so a toString result selects the same subclass as the
   * size-based overload.
   */
  public static StandardCircuitConfiguration createMutable(String circuitID) {
    String[] separated = circuitID.split("(-|:|!|=)");
    int size = Integer.parseInt(separated[0]);
    if (size <= 6) {
      return new LICircuitConfiguration(circuitID);
    } else if (size <= 100) {
      return new BSCircuitConfiguration(circuitID);
    } else {
      return new BACircuitConfiguration(circuitID);
    }
  }

  public static StandardCircuitConfiguration createMutable(int stage, long circuitBitmap) {
    return new LICircuitConfiguration(stage, circuitBitmap);
  }

  /**
   * Up to 6 stages, only the first 64-bit word of the bitmap is passed on. Above 100, the bits are
   * applied one by one to a fresh instance, which is still mutable at that point.
   */
  public static StandardCircuitConfiguration createMutable(int stage, BitSet circuitBitmap) {
    if (stage <= 6) {
      return new LICircuitConfiguration(stage, circuitBitmap.toLongArray()[0]);
    } else if (stage <= 100) {
      return new BSCircuitConfiguration(stage, circuitBitmap);
    } else {
      StandardCircuitConfiguration circuit = StandardCircuitConfiguration.createMutable(stage);
      circuit.set(circuitBitmap, true);
      return circuit;
    }
  }

  public static CircuitConfiguration createImmutable(int size) {
    StandardCircuitConfiguration c = createMutable(size);
    c.setImmutable();
    return c;
  }

  public static CircuitConfiguration createImmutable(String circuitID) {
    StandardCircuitConfiguration c = createMutable(circuitID);
    c.setImmutable();
    return c;
  }

  public static CircuitConfiguration createImmutable(int stage, long circuitBitmap) {
    StandardCircuitConfiguration c = createMutable(stage, circuitBitmap);
    c.setImmutable();
    return c;
  }

  /**
   * The SR flag is set before setImmutable, so the returned object already carries it.
   */
  public static CircuitConfiguration createImmutable(int stage, long circuitBitmap, boolean sre) {
    StandardCircuitConfiguration c = createMutable(stage, circuitBitmap);
    c.setSREquivalent(sre);
    c.setImmutable();
    return c;
  }

  public static CircuitConfiguration createImmutable(int stage, BitSet circuitBitmap) {
    StandardCircuitConfiguration c = createMutable(stage, circuitBitmap);
    c.setImmutable();
    return c;
  }

  public static CircuitConfiguration createImmutable(int stage, BitSet circuitBitmap, boolean sre) {
    StandardCircuitConfiguration c = createMutable(stage, circuitBitmap);
    c.setSREquivalent(sre);
    c.setImmutable();
    return c;
  }

  StandardCircuitConfiguration(int size) {
    this.size = size;
  }

  public int getSize() {
    return size;
  }

  public void setImmutable() {
    this.immutable = true;
  }

  public boolean isImmutable() {
    return this.immutable;
  }

  public Boolean isSREquivalent() {
    return srEquivalent;
  }

  public void setSREquivalent(Boolean srEquivalent) {
    this.srEquivalent = srEquivalent;
    // The cached string embeds the SR marker, so it has to be rebuilt.
    stringCache = null;
  }

  /**
   * Throws on an immutable circuit; otherwise it drops all derived data, because the cached info,
   * the SR verdict and the string describe the old connections.
   */
  protected void circuitChanged() {
    if (immutable) {
      throw new RuntimeException("Immutable circuit changed!");
    }
    configurationInfoCache.clear();
    srEquivalent = null;
    stringCache = null;
  }

  /**
   * Entries last until the next circuitChanged and can be stored even after setImmutable, because
   * this path does no immutability check.
   */
  public void putCircuitInfo(String key, Object value) {
    configurationInfoCache.put(key, value);
  }

  public Object getCircuitInfo(String key) {
    return configurationInfoCache.get(key);
  }

  public abstract void set(int connectFrom, int connectTo, boolean value);

  public abstract boolean get(int connectFrom, int connectTo);

  public abstract void set(int connectionID, boolean value);

  public abstract boolean get(int connectionID);

  /**
   * Visits only the set bits of the mask; nextSetBit returns -1 after the last one, which ends the
   * loop.
   */
  public void set(BitSet connectionMask, boolean value) {
    for (int i = connectionMask.nextSetBit(0); i >= 0; i = connectionMask
        .nextSetBit(i + 1)) {
      this.set(i, value);
    }
  }

  public BitSet get(BitSet connectionMask) {
    BitSet result = new BitSet();
    for (int i = connectionMask.nextSetBit(0); i >= 0; i = connectionMask
        .nextSetBit(i + 1)) {
      if (this.get(i))
        result.set(i);
    }
    return result;
  }

  public BitSet get() {
    BitSet result = new BitSet();
    for (int i = this.getMaxConnectionID(); i >= 0; i--) {
      if (this.get(i))
        result.set(i);
    }
    return result;
  }

  /**
   * There is one row of size + 3 columns per stage plus one output row; for size 4 that gives 7 *
   * 5 - 1 = 34.
   */
  public int getMaxConnectionID() {
    return (size + 3) * (size + 1) - 1;
  }

  /**
   * The row base is (connectTo - 1) * (size + 3), or size * (size + 3) for the output. The source
   * adds its own number, size + 1 for OUTPUT_CONNECTION or size + 2 for INVERT_CONNECTION, and any
   * other negative source throws. With size 4, stage 3 into stage 2 gives 7 + 3 = 10, and the
   * inverter into the output gives 28 + 6 = 34.
   */
  public int convertToConnectionID(int connectFrom, int connectTo) {
    int index;
    // -1 as destination: output
    if(connectTo == OUTPUT_CONNECTION)
      index =size * (size + 3);
    else
      index = (connectTo - 1) * (size + 3);
    
    // -1 as source: input, -2: inverter
    if (connectFrom >= 0)
      index += connectFrom;
    else if (connectFrom == OUTPUT_CONNECTION)
      index += size + 1;
    else if (connectFrom == INVERT_CONNECTION)
      index += size + 2;
    else
      throw new InternalError("Param Error");
    
    return index;
  }

  public void printMatrix() {
    System.out.println(this.toMatrix());
  }

  /**
   * Rows are sources 0 to size + 2 and columns are destinations 1 to size + 1. In
   * convertToConnectionID, sources size + 1 and size + 2 hit the same offsets as the
   * OUTPUT_CONNECTION and INVERT_CONNECTION sources, and destination size + 1 hits the output row.
   * Each row is padded with a leading and a trailing 0.
   */
  public String toMatrix() {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i <= size + 2; i++) {
      result.append("0 ");
      for (int j = 1; j <= size + 1; j++) {
        result.append(this.get(i, j) ? "1 " : "0 ");
      }
      result.append("0\n");
    }
    return result.toString();
  }

  public abstract String toDashedHex();

  /**
   * The prefixes are inserted at position 0 in reverse order, giving size, then the SR marker,
   * then the dashed hex. For example, size 4 with srEquivalent false gives "4!" followed by the
   * hex.
   */
  public String toString() {
    if (stringCache != null)
      return stringCache;
    
    String dashedHex = this.toDashedHex();
    StringBuffer result = new StringBuffer(dashedHex);
    if (srEquivalent == null)
      result.insert(0, ":");
    else if (srEquivalent)
      result.insert(0, "=");
    else
      result.insert(0, "!");
    result.insert(0, size);
    stringCache = result.toString();
    return stringCache;
  }

  /**
   * The copy is mutable and gets its own empty info map, but it keeps the SR flag and the cached
   * string.
   */
  public StandardCircuitConfiguration clone() {
    try {
      StandardCircuitConfiguration c = (StandardCircuitConfiguration) super.clone();
      c.configurationInfoCache = new HashMap<String, Object>();
      c.immutable = false;
      return c;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.getMessage());
    }
  }

  /**
   * Equality compares size and dashed hex only, ignoring the SR flag, mutability and caches; other
   * types fall back to Object identity.
   */
  public boolean equals(Object o) {
    if (o instanceof StandardCircuitConfiguration) {
      StandardCircuitConfiguration c = (StandardCircuitConfiguration) o;
      if (size != c.size)
        return false;
      if (!this.toDashedHex().equals(c.toDashedHex()))
        return false;
      return true;
    } else {
      return super.equals(o);
    }
  }

}
