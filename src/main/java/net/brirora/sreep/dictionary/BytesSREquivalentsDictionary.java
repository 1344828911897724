/*
 * Loads a whole SRE equivalents dictionary into one in-memory byte array and serves fixed-width
 * rows from it. Row i starts at i * rowBytes, and its first idLength bytes hold the row's
 * identifier. Lookups by key use a binary search over those identifiers. get turns a row back into
 * an immutable circuit configuration.
 */
package net.brirora.sreep.dictionary;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class BytesSREquivalentsDictionary extends RAFileSREquivalentsDictionary {

    /**
     * Full dictionary content; every row is read from this array at offset index * rowBytes.
     */
    byte[] bytes;

    /**
     * The resource name is built from stage and suffix, so stage 4 with suffix "" gives
     * "SRE4.dict", resolved relative to this class's package.
     */
    public static RAFileSREquivalentsDictionary createDictionaryForStage(int stage, String suffix) throws Exception {
        return new BytesSREquivalentsDictionary(stage,
                BytesSREquivalentsDictionary.class.getResourceAsStream("SRE" + stage + suffix + ".dict"));
    }

    BytesSREquivalentsDictionary(int size, String fileName) throws Exception {
        this(size, new FileInputStream(fileName));
    }

    BytesSREquivalentsDictionary(int size, RandomAccessFile file) throws Exception {
        super(size);
        // The content must fit a Java array, whose length is an int.
        if(file.length() > Integer.MAX_VALUE){
            throw new IOException("Too large!");
        }
        this.bytes = new byte[(int) file.length()];
        file.read(bytes);
        setLength(bytes.length);
    }

    BytesSREquivalentsDictionary(int size, InputStream in) throws Exception {
        super(size);
        // Copies the stream in 100 KB chunks until read returns 0 or -1, then closes the stream.
        byte[] buffer = new byte[1024*100];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 0;
        while((length = in.read(buffer)) > 0){
            out.write(buffer, 0, length);
        }
        in.close();
        this.bytes = out.toByteArray();
        setLength(bytes.length);
    }

    public CircuitConfiguration get(long index) {
        // Row offset, e.g. index 3 with rowBytes 10 gives position 30.
        int position = (int) (index * rowBytes);
        StringBuffer id = new StringBuffer();
        id.append(size);
        id.append("=");
        // The identifier bytes are decoded with the platform default charset and prefixed with
        // "size=".
        id.append(new String(bytes, position, idLength));
        return StandardCircuitConfiguration.createImmutable(id.toString());
    }

    /**
     * Returns the matching row index, or -1 when no row matches. Rows must be sorted by identifier
     * bytes, and the key must have at least idLength bytes.
     */
    protected long binarySearch(String searchKey) {
        byte[] searchKeyBytes = searchKey.getBytes();
        int head = 0;
        int tail = (int) (rowCount - 1);
        while(head <= tail){
            int where = (head + tail) / 2;
            int posision = where * rowBytes;
            for(int i = 0; ; ++i, ++posision){
                if(i >= idLength){
                    return where;
                }
                // The first differing byte decides which half is kept, using signed byte
                // comparison.
                if(searchKeyBytes[i] != bytes[posision]){
                    if(searchKeyBytes[i] < bytes[posision]){
                        tail = where - 1;
                    } else {
                        head = where + 1;
                    }
                    break;
                }
            }
        }
        return -1;
    }
}
