package net.brirora.sreep.statical;

import net.brirora.sreep.Constants;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.analysis.CircuitAnalyzer;
import net.brirora.sreep.circuit.CircuitConfiguration;

/** 
 * 回路のESRクラスを分析する<br> 
 * 引数 : なし<br> 
 * 返り値 : SRClass (i2lf2lf-sr, i2lf2-sr, i2lf-sr, i2-sr, lf2lf-sr, lf2-sr, lf-sr, sr のどれか)<br> 
 */
public class ESRClassAnalyzer implements CircuitAnalyzer, Constants{

	public static final String TYPE = "extendedSRClass";

	public String[] getSupportedTypes() {
		return new String[]{TYPE};
	}

	public Object analyze(CircuitConfiguration current, String analysisType, Object analysisSubtype) {

		AnalyzerManager iManager = AnalyzerManager.getSharedInstance(current.getSize()) ;

		// 各解析は AnalyzerManager で行う
		int iNumFF = iManager.countFeedForwardConnection(current) ;
		int iNumFB = iManager.countFeedbackConnection(current) ;
		int iNumIV = iManager.countInverterConnection(current) ;
		
		if( iNumIV > 0){		// インバータありの3cr

			if(iNumFB > 0){		// フィードバックありの4cr以上
				if((iNumFF > 0))
					// i2lf2lf-sr(4cr)
					return SRClass.I2LF2LFSR ;
				else
					// i2lf-sr(3cr)
					return SRClass.I2LFSR  ;
			}
			else{				// フィードバックなしの4cr以上
				if(iNumFF > 0)
					// i2lf2-sr(4cr)
					return SRClass.I2LF2SR  ;
				else
					// i2-sr(3cr)
					return SRClass.I2SR  ;
			}
		}
		else{					// インバータなしの3cr
			if(iNumFB > 0){		// フィードバックありの4cr以上
				if(iNumFF > 0)
					// lf2lf-sr(4cr)
					return SRClass.LF2LFSR  ;
				else
					// lf-sr(3cr)
					return SRClass.LFSR ;
			}
			else{				// フィードバックなしの4cr以上
				if(iNumFF > 0)
					// lf2-sr(4cr)
					return SRClass.LF2SR  ;
				else
					// sr(2cr)
					return SRClass.SR  ;
			}
		}
	}
}
