/*
 * Builds an unsorted dictionary file for one stage by feeding numbered result files to the
 * inherited importSREResult, and writes each circuit given to importCircuit as its dashed-hex text
 * followed by a newline.
 */
package net.brirora.sreep.dictionary;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.brirora.sreep.circuit.CircuitConfiguration;

/**
 * Random access用辞書を作成する。
 */
public class RAFileDictionaryUtility extends DictionaryUtility{

	
	RAFileDictionaryUtility(String outName) throws FileNotFoundException {
		super(outName);
	}
	
	/**
	 * 回路情報を1行出力する。
	 */
	@Override
	public void importCircuit(CircuitConfiguration circuit) throws IOException{
			out.write(circuit.toDashedHex().getBytes());
			out.write('\n');
	}
	
	// *****************************************
	// *              main method
	// *****************************************
	public static void main(String[] args) {
		// The first argument is never read; only the second, the stage, is used.
		process(new String[]{"","6"});
	}
	
	public static void process(String[] args){
		try{
			int stage = Integer.parseInt(args[1]);
			RAFileDictionaryUtility utility = new RAFileDictionaryUtility("dictionary/SRE"+stage+".no-sort");
	
			// The bound is inclusive, so 43981 result files, numbered 0 through 43980, are read.
			for(long i=0;i<=43980;i++){
				utility.importSREResult("result/"+stage+"-LF2SR+LFSR/"+i);
			}
			utility.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
