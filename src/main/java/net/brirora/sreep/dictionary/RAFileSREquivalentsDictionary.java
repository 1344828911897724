/*
 * Base for dictionaries that hold one stage's SR-equivalent circuit ids as fixed-width rows,
 * answering isSREquivalent by whether a subclass's binarySearch finds the circuit's dashed hex id.
 * The constructor fixes the row width from the stage, and a subclass must then call setLength with
 * the data length to set rowCount.
 */
package net.brirora.sreep.dictionary;

import java.io.IOException;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

/**
 * Random Access FileをDBとして扱うSR等価判定辞書。
 */
public abstract class RAFileSREquivalentsDictionary implements SREquivalentsDictionary {
	long rowCount;
	int size;
	int idLength;
	int rowBytes;
	
	/**
	 * 段数とファイルからMappedByteBufferを利用したDictionaryを作成する。
	 */
	public static RAFileSREquivalentsDictionary createDictionaryForStage(int size, String suffix) throws Exception{
		// For size 6 and suffix ".bin" the file is dictionary/SRE6.bin.
		return new MappedBufferSREquivalentsDictionary(size, "dictionary/SRE"+size+suffix);
	}

	RAFileSREquivalentsDictionary(int size) throws IOException {
		this.size = size;
		this.idLength = StandardCircuitConfiguration.createImmutable(size).toDashedHex().length();
		this.rowBytes = idLength+1;
	}

	@Override
	public long size() {
		return rowCount;
	}

	/**
	 * 1行サイズから行数を計算
	 */
	void setLength(long length) throws Exception {
		// Example: rowBytes 11 and length 110 give 10 rows, while length 111 throws.
		this.rowCount = length / rowBytes;
		if(length % rowBytes != 0) throw new Exception("Invalid Dictionary Format. "+length+"/"+rowBytes);
	}
	
	/**
	 * 二分探索の実装本体
	 * @param searchKey 検索対象文字列
	 * @return 見つかった行。なければ-1
	 * @throws Exception
	 */
	protected abstract long binarySearch(String searchKey) throws Exception;
	
	@Override
	public Boolean isSREquivalent(CircuitConfiguration circuit){
		try {
			String sizeRemovedCircuitID = circuit.toDashedHex();
			//二分探索で存在の有無を調べる
			if(binarySearch(sizeRemovedCircuitID)!=-1){
				return true;
			}
			return false;
		} catch (Exception e) {
			// Checked search errors surface as a RuntimeException.
			throw new RuntimeException(e);
		}
	}

}
