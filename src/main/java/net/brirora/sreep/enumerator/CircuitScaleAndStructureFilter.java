/*
 * Decides whether one circuit passes a set of optional tests: counts of feed-forward, feedback and
 * inverter connections within inclusive bounds, a DAG subgraph relation to a fixed circuit on
 * either side, and a required SR-equivalence result. filter runs the tests in that order and
 * rejects at the first one that fails. A test is skipped when its settings stay at their defaults:
 * a null circuit or flag, a minimum not above zero, and a maximum of MAX_VALUE. The setters must
 * be called before filter for their tests to apply.
 */
package net.brirora.sreep.enumerator;

import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

/**
 * SR{ff,lc}回路しか許可しないような{@link CircuitFilter}の実装です。<br>
 * <p>SR{ff,lc}回路だけ通します。<br>
 * XSRの列挙もあるのでSR{ff,fl}近傍も許可できるようにしました。<br></p>
 */
public class CircuitScaleAndStructureFilter implements CircuitFilter{
	XSRConnectionConstraints connectionConstraints;
	CircuitConfiguration ancestorCircuit;
	CircuitConfiguration descendantCircuit;
	/**
	 * null skips the SR check; TRUE keeps only equivalent circuits and FALSE keeps only the rest.
	 */
	Boolean checkSRE;

	public CircuitScaleAndStructureFilter(int minFeedForward, int maxFeedForward,
			int minFeedback, int maxFeedback,
			int minInverter, int maxInverter){
		this(new XSRConnectionConstraints(minFeedForward, maxFeedForward,
										  minFeedback, maxFeedback,
										  minInverter, maxInverter));
	}
	
	public CircuitScaleAndStructureFilter(){
		this(new XSRConnectionConstraints());
	}
	
	public CircuitScaleAndStructureFilter(XSRConnectionConstraints connectionConstraints){
		this.connectionConstraints = connectionConstraints;
	}
	
	public XSRConnectionConstraints getConnectionConstrains() {
		return connectionConstraints;
	}
	
	/**
	 * <p>
	 * このメソッドで渡された回路の{@link DAG}を部分グラフとして含む{@link DAG}を持つ
	 * 回路だけを検索範囲にします。
	 * </p>
	 */
	public void setDescendantOf(String ancestorID){
		// Stored as ancestorCircuit and tested in filter through analyzeIsDescendantOf.
		this.ancestorCircuit = StandardCircuitConfiguration.createImmutable(ancestorID);
	}
	
	/**
	 * <p>
	 * このメソッドで渡された回路の{@link DAG}を部分グラフに含む{@link DAG}を持つ
	 * 回路だけを検索範囲にします。
	 * </p>
	 */
	public void setAncestorOf(String descendantID){
		// Stored as descendantCircuit and tested in filter through analyzeIsAncestorOf.
		this.descendantCircuit = StandardCircuitConfiguration.createImmutable(descendantID);
	}
	
	/**
	 * <p>
	 * 「SR」回路だけやってくれφ（＄へ＄＃）
	 * </p>
	 */
	public void setSREquivalent(Boolean equivalents){
		this.checkSRE = equivalents;
	}
	
	public boolean filter(CircuitConfiguration cc) {
		AnalyzerManager analyser = AnalyzerManager.getSharedInstance(cc.getSize());
		//XSRのFeedforward比を計算
		if( connectionConstraints.minFeedForward>0 ||
			connectionConstraints.maxFeedForward!=XSRConnectionConstraints.MAX_VALUE){
			int feedForward = analyser.countFeedForwardConnection(cc);
			// Bounds are inclusive: with min 2 and max 4, a count of 4 passes and 5 fails.
			if(feedForward < connectionConstraints.minFeedForward || feedForward >connectionConstraints.maxFeedForward){
				return false;
			}
		}
		
		//XSRのFeedback比を計算
		if( connectionConstraints.minFeedback>0 ||
			connectionConstraints.maxFeedback!=XSRConnectionConstraints.MAX_VALUE){
			int feedback = analyser.countFeedbackConnection(cc);
			if(feedback < connectionConstraints.minFeedback || feedback >connectionConstraints.maxFeedback){
				return false;
			}
		}

		//XSRのInverterの数を計算
		if( connectionConstraints.minInverter>0 ||
			connectionConstraints.maxInverter!=XSRConnectionConstraints.MAX_VALUE){
			int inverter = analyser.countInverterConnection(cc);
			if(inverter < connectionConstraints.minInverter || inverter >connectionConstraints.maxInverter){
				return false;
			}
		}
		
		//固定の小回路と部分グラフ関係にあるか？
		if(ancestorCircuit != null && !analyser.analyzeIsDescendantOf(cc, ancestorCircuit)){
			return false;
		}
		

		//固定の小回路を部分グラフとして含むか？
		if(descendantCircuit != null && !analyser.analyzeIsAncestorOf(cc, descendantCircuit)){
			return false;
		}
		
		//SREの等価判定を行う
		if(checkSRE != null && !checkSRE.equals(cc.isSREquivalent())){
			return false;
		}
		
		//OK!
		return true;
	}
}
