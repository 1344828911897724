/*
 * Declares a cloneable read contract for connection flags among flip-flops and the input, output
 * and inverted-output lines, addressed by the constants below, with an SR-equivalence flag, keyed
 * extra info and text renderings.
 */
package net.brirora.sreep.circuit;

/**
 * FF間（入出力・反転線含む）の接続情報を保持するための
 * データ型が持つべきインタフェースです。
 */
public interface CircuitConfiguration extends Cloneable {	
	/**
	 * 入力線を表す定数です。
	 */
    static final int INPUT_CONNECTION = 0;
    
    /**
	 * 最初のFFの番号を表す定数です。
	 */
	static final int FF_CONNECTION_BEGIN = 1;
	
	/**
	 * FFの出力を表す定数です。
	 */
	static final int OUTPUT_CONNECTION = -1;
	
	/**
	 * FFの反転出力を表す定数です。
	 */
	static final int INVERT_CONNECTION = -2;

	/**
	 * Endpoints use the constants above, and flip-flops are numbered from FF_CONNECTION_BEGIN.
	 */
	boolean get(int connectFrom, int connectTo);

	int getSize();

	/**
	 * SR-EquivalentなFFの接続であるかを設定します。
	 * @param srEquivalent
	 */
	void setSREquivalent(Boolean srEquivalent);

	/**
	 * SR-EquivalentなFFの接続であるかを返します。
	 * @return
	 */
	Boolean isSREquivalent();

	void putCircuitInfo(String info, Object obj);

	Object getCircuitInfo(String info);
	
	/**
	 * 各行を16進表記し、'-'で連結した文字列を返します。
	 * @return
	 */
	String toDashedHex();

	public String toMatrix();

	public Object clone();
}
