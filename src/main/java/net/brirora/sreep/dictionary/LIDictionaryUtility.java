/*
 * Writes LI bitmaps as 8-byte big-endian rows to the utility's output and maintains the resulting
 * .64dict.sorted file. sort orders that file in place through a read-write memory mapping, and
 * checkSortOrder reads it back with FileLISREquivalentsDictionary to confirm strictly ascending
 * order. Sorting can be interrupted by a STOP window that sets the static stopRequested flag,
 * which the sorting loops poll. Both sorts and the check compare rows as signed longs, the order
 * FileLISREquivalentsDictionary's search expects.
 */
package net.brirora.sreep.dictionary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JButton;
import javax.swing.JFrame;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;

public class LIDictionaryUtility extends DictionaryUtility {
	LIDictionaryUtility(String outName) throws FileNotFoundException {
		super(outName);
	}

	@Override
	public void importCircuit(CircuitConfiguration circuit) throws IOException {
		// Circuits that are not LICircuitConfiguration are skipped without error.
		if(circuit instanceof LICircuitConfiguration) {
			LICircuitConfiguration c = (LICircuitConfiguration)circuit;
			long l = c.getLIBitmap();
			byte[] base = new byte[8];
			// Highest byte first, the same layout that ByteBuffer.getLong reads back.
			base[0] = (byte)(l >>> 56);
			base[1] = (byte)(l >>> 48);
			base[2] = (byte)(l >>> 40);
			base[3] = (byte)(l >>> 32);
			base[4] = (byte)(l >>> 24);
			base[5] = (byte)(l >>> 16);
			base[6] = (byte)(l >>> 8);
			base[7] = (byte)(l >>> 0);

			out.write(base);

		}
	}

	public static void checkSortOrder(int stage, String target) {
		// The first row is compared against 0, so it passes only when positive. Each later row
		// must be strictly larger than the one before, so duplicates also fail.
		long lastItem = 0;

		try {
			FileLISREquivalentsDictionary dictionary = new FileLISREquivalentsDictionary(stage, new File("dictionary/SRE"+stage+target+".64dict.sorted"));
			long l = dictionary.size();

			for(long i=0; i < l; i++) {
				LICircuitConfiguration c = (LICircuitConfiguration)dictionary.get(i);
				long item = c.getLIBitmap();

				if(!(lastItem < item)) {
					System.out.print("Error! ");
					System.out.println(i+"/"+l+" "+c.toString()+" "+item+"<="+lastItem);
					return;
				}



				lastItem = item;
			}

			System.out.println("OK! " + lastItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void process(int stage, String target) {
		try {

			LIDictionaryUtility utility = new LIDictionaryUtility("dictionary/SRE"+stage+target+".64dict.sorted");
			utility.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set from the Swing event thread and read by the sort loops. It is never reset, so after one
	 * stop, later sorts in the same run end early.
	 */
	static boolean stopRequested = false;

	static void insertionSort(MappedByteBuffer mappedBuffer, int rowBytes, long rowCount) {
		long i, j;
		long index;
		// After each pass rows 0..i are sorted, so stopping leaves a sorted prefix. For 5,3,4: at
		// i=1, 5 shifts right and 3 is placed, giving 3,5,4; at i=2, 5 shifts and 4 is placed,
		// giving 3,4,5.
		for(i = 1; i < rowCount; i++) {
			index = mappedBuffer.getLong((int)(i*rowBytes));
			for(j = i-1; j >= 0 && mappedBuffer.getLong((int)(j*rowBytes)) > index; j--) {
				mappedBuffer.putLong((int)(j+1)*rowBytes, mappedBuffer.getLong((int)(j*rowBytes)));
			}
			mappedBuffer.putLong((int)(j+1)*rowBytes, index);


			if(stopRequested) {
				break;
			}
		}
	}


	static void quickSort(MappedByteBuffer mappedBuffer, int rowBytes, long rowCount) {
		// Segments spanning at most three rows (r - l <= 2) are not partitioned further and are
		// left in their current order.
		int M = 2;

        long leftstack[] = new long[64];
        long rightstack[] = new long[64];

        long i, j, l, r;
        long pivot;
        int p;

        l = 0;
        r = rowCount - 1;
        p = 0;

        for(;;) {
            if(r - l <= M) {
                if(p == 0) {
                    break;
                }
                --p;
                l = leftstack[p];
                r = rightstack[p];
            }

            pivot = mappedBuffer.getLong((int)((l+r)/2)*rowBytes);
            i = l;
            j = r;

            for(;;) {
                //for(i --> rです
                while(mappedBuffer.getLong((int)(i*rowBytes)) < pivot) {
                    ++i;
                }

                //for(j <-- lです
                while(pivot < mappedBuffer.getLong((int)(j*rowBytes))) {
                	--j;
                }

                if(i >= j) {
					break;
				}

                long tmp = mappedBuffer.getLong((int)(i*rowBytes));
                mappedBuffer.putLong((int)(i*rowBytes), mappedBuffer.getLong((int)(j*rowBytes)));
                mappedBuffer.putLong((int)(j*rowBytes), tmp);

                i++;
                j--;

                // A stop here returns mid-partition, leaving the file only partly ordered.
                if(stopRequested) {
					return;
				}
            }

            /**** ＜＜ソート分割＞＞ ****/
            if(i - l > r - j) {
            // The larger side is pushed and the smaller one is processed next, which keeps the
            // stack depth near log2 of the row count, well within 64.
            if(i - l > M) {
            	leftstack[p] = l;
            	rightstack[p] = i -1;
            	++p;
            }
            l = j + 1;
            } else {
            if(r - j > M) {
	            leftstack[p] = j + 1;
	            rightstack[p] = r;
	            ++p;
	            }
	            r = i - 1;
            }
        }
    }

	static void sort(int stage, String target) {
		stopButton();

		try {
			RandomAccessFile file = new RandomAccessFile("dictionary/SRE"+stage+target+".64dict.sorted", "rw");
			MappedByteBuffer mappedBuffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, file.length());

			int rowBytes = 8;
			long rowCount = file.length() / rowBytes;

			insertionSort(mappedBuffer, rowBytes, rowCount);

			// force writes the sorted rows back to the file before it is closed.
			mappedBuffer.force();
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void stopButton() {
		final JFrame frame = new JFrame();
		JButton button = new JButton("STOP");
		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				stopRequested = true;
				frame.setVisible(false);
				frame.dispose();
			}
		});
		frame.add(button);
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		checkSortOrder(6, "LF2LF");

		System.exit(0);
	}

}
