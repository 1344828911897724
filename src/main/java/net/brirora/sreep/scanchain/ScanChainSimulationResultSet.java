/*
 * Groups scan chain configurations by differential outputs and holds per-group dummy estimates. A
 * chain finds its group through its circuit info, and ScanChainSimulator.estimateDummies stores
 * its string and flip-flop lists on the group, so later chains resolving to the same group get the
 * stored result.
 */
package net.brirora.sreep.scanchain;

import java.util.List;
import java.util.Set;

public abstract class ScanChainSimulationResultSet {

	public DifferentialOutputGroup getDifferentialOutputGroup(ScanChainConfiguration scanChain)
	{
		// A group object stored on the chain is used first; otherwise the group is looked up by
		// name, so at least one of the two info keys must be set or toString throws
		// NullPointerException.
		DifferentialOutputGroup group = (DifferentialOutputGroup)scanChain.getCircuitInfo("differentialGroup");
		if ( group == null ) {
			group = getDifferentialOutputGroup(scanChain.getCircuitInfo("differentialGroupName").toString());
		}
		return group;
	}

	public abstract DifferentialOutputGroup getDifferentialOutputGroup(String key);

	protected abstract DifferentialOutputGroup addDifferentialOutputGroup(String key,
			String[] differentialOutputs);

	public abstract void add(ScanChainConfiguration scanChain);

	public abstract Set<String> getDifferentialOutputGroupKeySet();

	public abstract static class DifferentialOutputGroup {
		public abstract String getEstimatedDummies();

		public abstract void setEstimatedDummies(String value);

		public abstract String[] getDifferentialOutputs();

		public abstract int[] getEstimatedDummiesAsLF2SR();

		public abstract void setEstimatedDummiesAsLF2SR(int[] values);

		public abstract int[] getEstimatedDummiesAsLFSR();

		public abstract void setEstimatedDummiesAsLFSR(int[] values);

		public abstract void addMember(ScanChainConfiguration scanChainConfiguration);

		public abstract List<ScanChainConfiguration> getMembers();
	}
}
