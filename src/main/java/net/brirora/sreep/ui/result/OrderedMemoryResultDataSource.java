/*
 * Returns the group names present in result, those listed at construction first and in that order,
 * then any remaining keys of result.
 */
package net.brirora.sreep.ui.result;

import java.util.Vector;

public class OrderedMemoryResultDataSource extends MemoryResultDataSource {

    private String[] orderedGroupNames;

    public OrderedMemoryResultDataSource(String name, String[] groupNames) {
        super(name);
        this.orderedGroupNames = groupNames;
    }

    @Override
    public String[] getResultGroupNames() {
        Vector<String> names = new Vector<String>();
        for (String name : orderedGroupNames) {
            if (result.get(name) != null) names.add(name);
        }
        // A size mismatch means result may hold unlisted keys, which are appended once each; e.g.
        // order {a,b} with keys {b,c} yields [b, c].
        if (names.size() != result.size()) {
            for (String name : result.keySet()) {
                if (!names.contains(name)) names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }


}
