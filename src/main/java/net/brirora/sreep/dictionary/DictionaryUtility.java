/*
 * Base for importers that feed circuit configurations from result files, plain id lists, database
 * tables or another dictionary into the abstract importCircuit sink. Each import method counts
 * accepted circuits in the shared total field, flushes the buffered stream periodically and at the
 * end, and prints the count. Only the String constructor opens that stream.
 */
package net.brirora.sreep.dictionary;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.io.ResultDocumentReader;
import net.brirora.sreep.util.BitSet;

public abstract class DictionaryUtility {

    BufferedOutputStream out;

    protected DictionaryUtility() {
    }

    /**
     * FileOutputStream creates or truncates outName and throws FileNotFoundException if the file
     * cannot be opened.
     */
    DictionaryUtility(String outName) throws FileNotFoundException {
        out = new BufferedOutputStream(new FileOutputStream(outName));
    }

    void close() throws Exception {
        out.close();
    }

    void flush() throws Exception {
        out.flush();
    }

    public abstract void importCircuit(CircuitConfiguration circuit) throws Exception;

    // Facilities
    public void importSREResult(String fileName) throws Exception {
        // total is shared by all import methods and reset here; the listener below increments it.
        total = 0;
        ResultDocumentReader reader = new ResultDocumentReader(new File(fileName), 0, -1, new SREEPResultListener() {

            public void startTask() throws Exception {
            }

            public void addResult(SREEPResult result) throws Exception {
                // Only results marked equivalent are imported and counted.
                if (result.isEquivalent()) {
                    importCircuit(result.getConfiguration());
                    total++;
                    // Flushes after every 50th import, at totals 50, 100, 150 and so on.
                    if (total % 50 == 0) {
                        flush();
                    }
                }
            }

            public void endTask() throws Exception {
            }
        });
        reader.read();
        System.out.println("Total imported ids: " + total);
        flush();
    }

    long total;

    public void importDict(int stage, String fileName) throws Exception {
        total = 0;
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line;
        while ((line = reader.readLine()) != null) {
            total++;
            // Each line is joined to the stage with ':', so line "1-2-4" at stage 2 becomes
            // "2:1-2-4".
            CircuitConfiguration circuit = StandardCircuitConfiguration.createImmutable(stage + ":" + line);
            importCircuit(circuit);
            // Every line read is counted, and the stream is flushed after each 100000 lines.
            if (total % 100000 == 0) {
                flush();
            }
        }
        reader.close();
        System.out.println("Total imported ids: " + total);
        flush();
    }

    public void importDatabase(int stage, String suffix) throws Exception {
        JDBCSREquivalentsDictionary dictionary = new JDBCSREquivalentsDictionary(stage, suffix);
        ArrayList<Long> tables = dictionary.getTables();
        total = 0;
        // Tables are read in the order getTables returns, with no flush until every row has been
        // imported.
        for (long table : tables) {
            PreparedStatement statement = dictionary.sortedRows(table);
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                ++total;
                long bits = result.getLong(1);
                LICircuitConfiguration liCircuit = new LICircuitConfiguration(stage);
                // The first column holds the circuit's bits as one 64-bit long, wrapped into a
                // one-word bit set and set with true before the configuration is frozen.
                liCircuit.set(BitSet.valueOf(new long[]{bits}), true);
                liCircuit.setImmutable();
                importCircuit(liCircuit);
            }
        }
        System.out.println("Total imported ids: " + total);
        flush();
    }

    /**
     * Imports entries 0 to size()-1 in the dictionary's order; it reports size and leaves total
     * unchanged.
     */
    public void importDictionaryInstance(SREquivalentsDictionary dictionary) throws Exception {
        long size = dictionary.size();
        for (long i = 0; i < size; ++i) {
            importCircuit(dictionary.get(i));
        }
        System.out.println("Total imported ids: " + size);
        flush();
    }
}
