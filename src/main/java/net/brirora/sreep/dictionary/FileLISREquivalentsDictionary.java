/*
 * Answers whether a circuit is in a dictionary file of fixed 8-byte rows, each a big-endian long
 * bitmap, by memory-mapping the whole file read-only. The constructor maps the file and calls init
 * to derive the row count. get decodes one row into an immutable circuit, and isSREquivalent
 * binary-searches the mapping for a circuit's LI bitmap. The search compares rows as signed longs,
 * so the file must be sorted ascending in that order.
 */
package net.brirora.sreep.dictionary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

public class FileLISREquivalentsDictionary implements SREquivalentsDictionary {
	RandomAccessFile file;
	MappedByteBuffer mappedBuffer;
	int stage;

	public static FileLISREquivalentsDictionary createDictionaryForStage(int stage, String suffix) throws Exception {
		// For stage 6 and suffix LF2LF this opens dictionary/SRE6LF2LF.64dict relative to the
		// working directory.
		return new FileLISREquivalentsDictionary(stage, new File(new File("dictionary"), "SRE" + stage + suffix + ".64dict"));
	}

	/**
	 * 1行あたりのバイト数
	 */
	int rowBytes;
	/**
	 * 何行あるか
	 */
	long rowCount;



	/**
	 * Throws when the length is not a multiple of 8; for example, 20 bytes gives 2 full rows plus
	 * 4 stray bytes.
	 */
	void init() throws Exception {
		rowBytes = 8;
		rowCount = file.length() / rowBytes;
		if(file.length() % rowBytes != 0) {
			throw new Exception("Invalid Dictionary Format. " + file.length() + "/" + rowBytes);
		}
	}

	FileLISREquivalentsDictionary(int stage, File filename) throws Exception {
		this.stage = stage;

		// Buffer offsets are ints, so files past Integer.MAX_VALUE bytes are refused before
		// mapping.
		if(filename.length() > Integer.MAX_VALUE) throw new IOException("Too large!");
		file = new RandomAccessFile(filename, "r");

		mappedBuffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, filename.length());

		try {
			init();
		} finally {
			file.close(); // the mapping stays valid
		}
	}

	@Override
	public long size() {
		return rowCount;
	}

	@Override
	public CircuitConfiguration get(long index) {
		// Row 3 starts at byte 3 * 8 = 24, and getLong reads it big-endian, the buffer's default
		// order.
		int position = (int)(index * rowBytes);
		long bitmap = mappedBuffer.getLong(position);

		return StandardCircuitConfiguration.createImmutable(stage, bitmap, true);
	}

	/**
	 * 与えられたキーを二分探索*
	 * @param searchKey
	 * @return 見つかったキーの位置を返す。
	 * 見つからなかった場合は-1を返す。
	 */
	protected long binarySearch(long searchKey) {
		int head = 0;
		int tail = (int) (rowCount - 1);

		while (head <= tail) {
			int where = (head + tail) / 2;
			int position =  where * rowBytes;

			long rowKey = mappedBuffer.getLong(position);

			if (searchKey == rowKey) {
				return where;
			} else if (searchKey < rowKey) {
				tail = where - 1;
			} else {
				head = where + 1;
			}
		}

		return -1;
	}

	@Override
	public Boolean isSREquivalent(CircuitConfiguration circuit) {
		try {
			LICircuitConfiguration c = (LICircuitConfiguration)circuit;
			long bitmap = c.getLIBitmap();
			if(binarySearch(bitmap) == -1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
