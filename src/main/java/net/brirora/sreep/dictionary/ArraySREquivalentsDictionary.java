/*
 * Keeps one stage's table of dashed hexadecimal circuit ids in sorted order and answers two
 * queries over it. Lookup by position rebuilds a full configuration from the stage and the stored
 * id. The membership test turns a circuit back into dashed form and binary-searches the table.
 * Both depend on the sort done once in the constructor, and the static factories supply built-in
 * tables for stages 2 and 3.
 */
package net.brirora.sreep.dictionary;

import java.util.Arrays;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class ArraySREquivalentsDictionary implements SREquivalentsDictionary {

    /**
     * Stage number put in front of every id that get rebuilds; the membership test ignores it.
     */
    int stage;
    // For efficiency, dashed ids are stored in sorted order.
    String[] sortedEquivalents;

    /**
     * Arrays.sort reorders the caller's array in place, and the field keeps that same array, so
     * the caller sees the new order.
     */
    public ArraySREquivalentsDictionary(int stage, String[] equivalentsArray) {
        this.stage = stage;
        // The order is by characters, not numbers: for stage 2, "1-2-4" < "1-3-6" < "1-A-C"
        // because '2' < '3' < 'A'.
        Arrays.sort(equivalentsArray);
        sortedEquivalents = equivalentsArray;
    }

    // Satisfies AbstractCircuitDictionary
    public long size() {
        return sortedEquivalents.length;
    }

    /**
     * The index follows sorted order, not the order the ids were given in; it is narrowed to int
     * and must lie inside the array.
     */
    public CircuitConfiguration get(long index) {
        // Builds the stage, '=' and the dashed id, so stage 2 with entry "1-2-4" gives "2=1-2-4",
        // then parses it into an immutable configuration.
        StringBuffer id = new StringBuffer();
        id.append(stage);
        id.append("=");
        id.append(sortedEquivalents[(int) index]);
        return StandardCircuitConfiguration.createImmutable(id.toString());
    }

    public Boolean isSREquivalent(CircuitConfiguration circuit) {
        // The match is exact string equality, so toDashedHex must use the table's digit width and
        // case: one digit per field for stage 2, two zero-padded digits for stage 3.
        String sizeRemovedCircuitID = circuit.toDashedHex();
        // A non-negative result is the index of a match and a negative one means the id is absent.
        if(Arrays.binarySearch(sortedEquivalents, sizeRemovedCircuitID) >= 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call builds a new dictionary over a fresh array of 12 entries.
     */
    public static ArraySREquivalentsDictionary getStage2Dictionary(){
        return new ArraySREquivalentsDictionary(2, new String[] {
            "1-2-4","1-3-6","7-6-4","7-E-4","1-A-C","1-B-E","9-3-6","9-2-C","F-6-C","9-A-4","9-B-E","F-E-C"
        });
    }

    public static ArraySREquivalentsDictionary getStage3Dictionary(){
        return new ArraySREquivalentsDictionary(3, new String[] {
            "01-02-04-08", "01-02-06-0C", "01-02-05-0A", "01-02-07-0E", "01-03-04-0E", "01-03-06-08", "01-03-05-0C", "01-03-07-0A", "01-0E-0C-08", "01-0F-0D-0A", "09-06-0E-0C", "09-07-0F-0A", "05-0A-04-08", "0D-06-0C-08", "0D-07-0C-0E", "0D-0F-0E-08", "0B-0A-0C-08", "0B-06-07-0E", "0B-07-06-08", "0B-0E-04-08", "0B-0F-05-0C", "0F-02-0C-08", "0F-0A-0E-0C", "0F-0B-0E-08", "07-06-04-08", "07-06-05-0E", "0F-0E-06-0C",  "01-0E-1C-08", "01-0F-1D-0A", "09-07-1F-0A", "05-0A-14-08", "0D-07-1C-0E", "0B-0A-1C-08", "0B-07-16-08", "0B-0E-14-08", "0F-0A-1E-0C", "0F-0E-16-0C",   "01-02-14-18", "01-02-16-1C", "01-02-15-1A", "01-02-17-1E", "01-03-14-1E", "01-03-16-18", "01-03-15-1C", "01-03-17-1A", "09-06-1E-1C", "0D-06-1C-18", "0D-0F-1E-18", "0B-06-17-1E", "0B-0F-15-1C", "0F-02-1C-18", "0F-0B-1E-18", "07-06-14-18", "07-06-15-1E",   "01-12-06-0C", "01-12-07-0E", "01-13-04-0E", "01-13-05-0C", "09-16-0E-0C", "09-17-0F-0A", "0D-17-0C-0E", "0D-1F-0E-08", "0B-1A-0C-08", "0B-16-07-0E", "0B-17-06-08", "0B-1E-04-08", "0B-1F-05-0C", "0F-12-0C-08", "0F-1A-0E-0C", "07-16-04-08", "0F-1E-06-0C",   "01-12-04-18", "01-12-05-1A", "01-13-06-18", "01-13-07-1A", "01-1E-0C-18", "01-1F-0D-1A", "05-1A-04-18", "0D-16-0C-18", "0F-1B-0E-18", "07-16-05-1E",   "01-12-14-08", "01-12-15-0A", "01-13-16-08", "01-13-17-0A", "09-17-1F-0A", "0D-16-1C-08", "0D-17-1C-0E", "0B-1A-1C-08", "0B-17-16-08", "0B-1E-14-08", "0F-1A-1E-0C", "0F-1B-1E-08", "07-16-15-0E", "0F-1E-16-0C",   "01-12-16-1C", "01-12-17-1E", "01-13-14-1E", "01-13-15-1C", "01-1E-1C-18", "01-1F-1D-1A", "09-16-1E-1C", "05-1A-14-18", "0D-1F-1E-18", "0B-16-17-1E", "0B-1F-15-1C", "0F-12-1C-18", "07-16-14-18",   "11-02-05-0A", "11-02-07-0E", "11-03-06-08", "11-03-05-0C", "11-0F-0D-0A", "1B-06-07-0E", "1B-0F-05-0C", "1F-0B-0E-08", "17-06-05-0E",  "11-02-04-18", "11-02-06-1C", "11-03-04-1E", "11-03-07-1A", "11-0E-0C-18", "19-06-0E-1C", "19-07-0F-1A", "15-0A-04-18", "1D-06-0C-18", "1D-07-0C-1E", "1D-0F-0E-18", "1B-0A-0C-18", "1B-07-06-18", "1B-0E-04-18", "1F-02-0C-18", "1F-0A-0E-1C", "17-06-04-18", "1F-0E-06-1C",  "11-02-14-08", "11-02-16-0C", "11-03-14-0E", "11-03-17-0A", "11-0F-1D-0A", "19-06-1E-0C", "1D-06-1C-08", "1D-0F-1E-08", "1F-02-1C-08", "17-06-14-08",  "11-02-15-1A", "11-02-17-1E", "11-03-16-18", "11-03-15-1C", "11-0E-1C-18", "19-07-1F-1A", "15-0A-14-18", "1D-07-1C-1E", "1B-0A-1C-18", "1B-06-17-1E", "1B-07-16-18", "1B-0E-14-18", "1B-0F-15-1C", "1F-0A-1E-1C", "1F-0B-1E-18", "17-06-15-1E", "1F-0E-16-1C",  "11-12-04-08", "11-12-07-0E", "11-13-05-0C", "11-13-07-0A", "11-1E-0C-08", "15-1A-04-08", "1D-16-0C-08", "1B-16-07-0E", "1B-1F-05-0C",  "11-12-06-1C", "11-12-05-1A", "11-13-04-1E", "11-13-06-18", "11-1F-0D-1A", "19-16-0E-1C", "19-17-0F-1A", "1D-17-0C-1E", "1D-1F-0E-18", "1B-1A-0C-18", "1B-17-06-18", "1B-1E-04-18", "1F-12-0C-18", "1F-1A-0E-1C", "1F-1B-0E-18", "17-16-04-18", "17-16-05-1E", "1F-1E-06-1C",   "11-12-16-0C", "11-12-15-0A", "11-13-14-0E", "11-13-16-08", "11-1E-1C-08", "19-16-1E-0C", "15-1A-14-08", "1D-1F-1E-08", "1F-12-1C-08", "1F-1B-1E-08", "17-16-14-08", "17-16-15-0E",   "11-12-14-18", "11-12-17-1E", "11-13-15-1C", "11-13-17-1A", "11-1F-1D-1A", "19-17-1F-1A", "1D-16-1C-18", "1D-17-1C-1E", "1B-1A-1C-18", "1B-16-17-1E", "1B-17-16-18", "1B-1E-14-18", "1B-1F-15-1C", "1F-1A-1E-1C", "1F-1E-16-1C"
        });
    }
}
