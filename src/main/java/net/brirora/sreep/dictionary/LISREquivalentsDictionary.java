/*
 * Holds a whole dictionary of 8-byte big-endian rows in a byte array, loaded from a classpath
 * resource, a file path or an open RandomAccessFile. Each constructor fills bytes and then calls
 * init to derive rowCount. isSREquivalent encodes a circuit's LI bitmap into 8 bytes and
 * binary-searches the array comparing bytes unsigned, so rows must be sorted in unsigned 64-bit
 * order.
 */
package net.brirora.sreep.dictionary;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

/**
 * 全SREEP辞書を請け負う。
 */
public class LISREquivalentsDictionary implements SREquivalentsDictionary {
	byte[] bytes;
	int stage;

	public static LISREquivalentsDictionary createDictionaryForStage(int stage, String suffix) throws Exception {
		// The resource is resolved next to this class. If it is absent, getResourceAsStream
		// returns null and the stream constructor throws on its first read.
		return new LISREquivalentsDictionary(stage, LISREquivalentsDictionary.class.getResourceAsStream("SRE" + stage + suffix + ".64dict"));
	}

	/**
	 * 1行あたりのバイト数
	 */
	int rowBytes;
	/**
	 * 何行あるか
	 */
	long rowCount;



	void init() throws Exception {
		rowBytes = 8;
		rowCount = bytes.length / rowBytes;
		if(bytes.length % rowBytes != 0) {
			throw new Exception("Invalid Dictionary Format. " + bytes.length + "/" + rowBytes);
		}
	}

	LISREquivalentsDictionary(int stage, String filename) throws Exception {
		this(stage, new FileInputStream(filename));
	}

	LISREquivalentsDictionary(int stage, RandomAccessFile file) throws Exception {
		this.stage = stage;

		if(file.length() > Integer.MAX_VALUE) throw new IOException("Too large!");
		bytes = new byte[(int)file.length()];
		file.read(bytes);

		init();
	}

	LISREquivalentsDictionary(int stage, InputStream stream) throws Exception {
		this.stage = stage;

		byte[] buf = new byte[10240];
		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		int len;
		// Copies in 10 KB chunks until read returns -1 or 0, then closes the stream.
		while ((len = stream.read(buf)) > 0) {
		    ba.write(buf, 0, len);
		}
		stream.close();
		bytes = ba.toByteArray();

		init();
	}

	@Override
	public long size() {
		return rowCount;
	}

	@Override
	public CircuitConfiguration get(long index) {
		int position = (int)(index * rowBytes);
		// Byte 0 is sign-extended, but its extra high bits shift out past bit 63. The other bytes
		// are masked with 255, so they add as unsigned.
		long bitmap =
			  ((long)bytes[position]		<<56) +
			  ((long)(bytes[position+1] & 255)	<<48) +
			  ((long)(bytes[position+2] & 255)	<<40) +
			  ((long)(bytes[position+3] & 255)	<<32) +
			  ((long)(bytes[position+4] & 255)	<<24) +
			  ((bytes[position+5] & 255)<<16) +
			  ((bytes[position+6] & 255)<<8) +
			  ((bytes[position+7] & 255)<<0);

		return StandardCircuitConfiguration.createImmutable(stage, bitmap, true);
	}

	/**
	 * 与えられたキーを二分探索*
	 * @param searchKeyBytes
	 * @return 見つかったキーの位置を返す。
	 * 見つからなかった場合は-1を返す。
	 */
	protected long binarySearch(byte[] searchKeyBytes) {
		int head = 0;
		int tail = (int) (rowCount - 1);

		while (head <= tail) {
			int where = (head + tail) / 2;
			int position =  where * rowBytes;

			int i=0;
			// Stops at the first differing byte, and i reaching 8 means all bytes match.
			for(; i < rowBytes; i++, position++) {
				if(searchKeyBytes[i] != bytes[position]) {
					break;
				}
			}

			if (i >= rowBytes) {
				return where;
			} else if ((searchKeyBytes[i] & 255) < (bytes[position] & 255)) {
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
			long l = c.getLIBitmap();
			byte[] base = new byte[8];
			base[0] = (byte)(l >>> 56);
			base[1] = (byte)(l >>> 48);
			base[2] = (byte)(l >>> 40);
			base[3] = (byte)(l >>> 32);
			base[4] = (byte)(l >>> 24);
			base[5] = (byte)(l >>> 16);
			base[6] = (byte)(l >>> 8);
			base[7] = (byte)(l >>> 0);

			if(binarySearch(base) == -1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
