/*
 * Looks up circuit ids in a dictionary file mapped read-only into memory, where each row is an id
 * of idLength bytes plus one more byte, so row n starts at byte n*rowBytes. get reads one row and
 * rebuilds a full id from it, and binarySearch finds a key among rows that must be sorted in the
 * byte order it compares with. Both move the buffer's one shared position, so each read happens
 * inside a lock on mappedBuffer.
 */
package net.brirora.sreep.dictionary;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

/**
 * Mapped Byte Buffer を利用するSR等価判定辞書
 */
public class MappedBufferSREquivalentsDictionary extends RAFileSREquivalentsDictionary{
	RandomAccessFile file;
	MappedByteBuffer mappedBuffer;
	
	MappedBufferSREquivalentsDictionary(int size, String fileName) throws Exception {
		super(size);
		file = new RandomAccessFile(fileName, "r");
		this.mappedBuffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
		setLength(file.length());
	}
	
	@Override
	public CircuitConfiguration get(long index) {
		byte[] buffer = new byte[idLength];
		synchronized (mappedBuffer) {
			mappedBuffer.position((int)index*rowBytes);
			mappedBuffer.get(buffer);
		}
		StringBuffer id = new StringBuffer();
		//フルサイズに変換
		id.append(size);
		id.append("=");
		id.append(new String(buffer));
		return StandardCircuitConfiguration.createImmutable(id.toString());
	}
	
	/**
	 * 二分探索
	 */
	@Override
	protected long binarySearch(String searchKey) throws IOException {
		byte[] searchKeyBytes = searchKey.getBytes();
		byte[] buffer = new byte[idLength];
		long head = 0;
		long tail = rowCount -1;
		synchronized (this.mappedBuffer) {
			while (head <= tail) {
				long where = (head+tail) / 2;
				// 指定行の先頭に移動
				mappedBuffer.position((int)where*rowBytes);
				// idを1文字１文字比較
				mappedBuffer.get(buffer);
				int i;
				for(i=0; i<idLength;i++){
					//等しい
					if(searchKeyBytes[i] == buffer[i])continue; 
					// Bytes compare as signed values, which for ASCII ids is plain character
					// order.
					if(searchKeyBytes[i] < buffer[i]){
						//検索対象は、この行より前にある。
						tail = where-1;
						break;
					}
					//検索対象は、この行より後にある。
					head = where+1;
					break;
				}
				//ここまで来たら、探していた項目がきていたので、行数を返却
				if(i>=idLength) return where;
			}
		}
		//ないよ。って意味で-1
		return -1;
	}

	
}
