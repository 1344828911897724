/*
 * Lazily builds two static lookup maps of dictionaries. One holds full dictionaries keyed by
 * stage; the other holds partial dictionaries keyed by a packed (stage, feed-forward, feedback,
 * inverter) value. Each getDictionary triggers its loader on first use. The loader fills a local
 * map under a lock, then publishes it through a volatile field. Load failures are printed rather
 * than thrown, so the published maps can lack entries, and lookups then return null.
 */
package net.brirora.sreep.dictionary;

import java.util.HashMap;
import java.util.Map;

import net.brirora.sreep.Constants;

public class DictionaryFactory implements Constants {

    static volatile Map<Long, SREquivalentsDictionary> partialDictionaries;

    static volatile Map<Integer, SREquivalentsDictionary> fullDictionaries;

    synchronized static void loadFullDictionaries() {
        if (fullDictionaries == null) {
            // filled first, then published: readers never see a half-filled map
            Map<Integer, SREquivalentsDictionary> fullDictionaries = new HashMap<Integer, SREquivalentsDictionary>();
            fullDictionaries.put(2, ArraySREquivalentsDictionary.getStage2Dictionary());
            fullDictionaries.put(3, ArraySREquivalentsDictionary.getStage3Dictionary());
            try {
                fullDictionaries.put(4, LISREquivalentsDictionary.createDictionaryForStage(4, ""));
                fullDictionaries.put(5, LISREquivalentsDictionary.createDictionaryForStage(5, ""));
            } catch (OutOfMemoryError e) {
                System.err.println(e);
                System.err
                        .println("Please increase the heap memory. cf: java -Xms512m -Xmx1024m -XX:PermSize=256m -XX:MaxPermSize=512m -jar sreep.jar");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            DictionaryFactory.fullDictionaries = fullDictionaries;
        }
    }

    synchronized static void loadPartialDictionaries() {
        if (partialDictionaries == null) {
            Map<Long, SREquivalentsDictionary> partialDictionaries = new HashMap<Long, SREquivalentsDictionary>();
            for (int stage = 2; stage <= 8; stage++) {
                // For example, stage 3 gives 6, so ff and fb each range over 0..6 (49
                // combinations).
                int maxFeedConnection = stage * (stage + 1) / 2;
                for (int ff = 0; ff <= maxFeedConnection; ff++) {
                    for (int fb = 0; fb <= maxFeedConnection; fb++) {
                        // Only inverter count 0 is loaded, so lookups with any other count return
                        // null.
                        int inverterCount = 0;
                        try {
                            FileBSSREquivalentsDictionary d = FileBSSREquivalentsDictionary.createDictionaryForScale(stage, ff, fb, true);
                            if (d != null) {
                                partialDictionaries.put(createKey(stage, ff, fb, inverterCount), d);
                            }
                        } catch (Exception e) {
                            // A load failure is reported only for the ff = 0, fb = 0 combination;
                            // failures for other combinations are skipped silently.
                            if (ff == 0 && fb == 0) {
                                System.err.println(e);
                            }
                        }
                    }
                }
            }
            DictionaryFactory.partialDictionaries = partialDictionaries;
        }
    }

    public static SREquivalentsDictionary getDictionary(int stage) {
        // Checked without the lock; the synchronized loader checks again, so loading happens once.
        if (fullDictionaries == null) {
            loadFullDictionaries();
        }
        return fullDictionaries.get(stage);
    }

    private static Long createKey(int stage, int feedForwardCount, int feedbackCount, int inverterCount) {
        // Packs the values into 16-bit fields: stage from bit 48, feed-forward from bit 32,
        // feedback from bit 16 and inverter in the low bits. For example, (3, 2, 1, 0) gives
        // (3<<48) + (2<<32) + 65536. Values must fit in 16 bits or the keys can collide.
        return Long.valueOf((((long) stage << 48) + ((long) feedForwardCount << 32) + (feedbackCount << 16) + inverterCount));
    }

    public static SREquivalentsDictionary getDictionary(int stage, int feedForwardCount, int feedbackCount, int inverterCount) {
        if (partialDictionaries == null) {
            loadPartialDictionaries();
        }
        return partialDictionaries.get(createKey(stage, feedForwardCount, feedbackCount, inverterCount));
    }

    /**
     * The range 2..8 matches the stages the partial loader tries.
     */
    public static boolean isPartialOrFullSupportedSize(int size) {
        if (size >= 2 && size <= 8){
        	return true;
        } else {
        	return false;
        }
    }

    public static boolean isFullSupportedSize(int size) {
		// This triggers loading of the full dictionaries. Stages 4 and 5 report false if their
		// loading failed.
		if (getDictionary(size) != null) {
			return true;
		} else {
			return false;
		}
    }
}
