package net.brirora.sreep.ui.base;

import net.brirora.sreep.scanchain.ScanChainConfiguration;

/**
 * State diagram view that keeps a scan chain configuration and displays the circuit configuration
 * drawn from it.
 */
public class ScanChainStateDiagramView extends ESRStateDiagramView {
	private static final long serialVersionUID = 1L;

	ScanChainConfiguration scanChain;

	public void setScanChainConfiguration(ScanChainConfiguration s) {
		scanChain = s;
		setCircuitConfiguration(s.getCircuitConfiguration());
	}
}
