/*
 * Groups scan chain configurations under a key that the shared analyzer manager computes for the
 * chain's circuit size, keeping one differential output group per key in a hash map. add looks up
 * the group for a chain's key, creates it on first sight with the differential outputs computed
 * from that chain, appends the chain as a member and stores the group in the chain's circuit info
 * under "differentialGroup". The nested group class holds those outputs, the members in the order
 * they were added, and estimated dummy data that callers set later through its setters.
 */
package net.brirora.sreep.scanchain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirora.sreep.scanchain.analysis.ScanChainAnalyzerManager;

public class SimpleScanChainSimulationResultSet extends
		ScanChainSimulationResultSet {

	/**
	 * Keyed by the string from calcDifferentialGroup; as a HashMap, the order of the returned key
	 * set is not defined.
	 */
	Map<String, DifferentialOutputGroup> groups = new HashMap<String, DifferentialOutputGroup>();

	@Override
	public Set<String> getDifferentialOutputGroupKeySet() {
		return groups.keySet();
	}

	@Override
	public DifferentialOutputGroup getDifferentialOutputGroup(String key) {
		return groups.get(key);
	}

	@Override
	protected DifferentialOutputGroup addDifferentialOutputGroup(
			String key, String[] differentialOutputArray) {
		DifferentialOutputGroup value = new SimpleDifferentialOutputGroup(
				key, differentialOutputArray);
		// put would replace an existing group with the same key, so add only calls this after get
		// has returned null.
		groups.put(key, value);
		return value;
	}

	@Override
	public void add(ScanChainConfiguration scanChain) {
		ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager
				.getSharedInstance(scanChain.getCircuitConfiguration().getSize());
		String key = analyzerManager.calcDifferentialGroup(scanChain);
		DifferentialOutputGroup group = getDifferentialOutputGroup(key);
		if (group == null) {
			// Differential outputs are computed only for the first chain seen with a given key;
			// later chains with that key join the existing group and reuse its outputs.
			group = addDifferentialOutputGroup(key, analyzerManager
					.calcDifferentialOutputs(scanChain));
		}

		group.addMember(scanChain);
		// The estimated state coincidence analysis reads this entry back, so a chain must pass
		// through add before that analysis runs on it.
		scanChain.putCircuitInfo("differentialGroup", group);
	}

	public static class SimpleDifferentialOutputGroup extends
			DifferentialOutputGroup {
		String differentialGroupName;
		String[] differentialOutputs;
		/**
		 * getMembers returns this list itself, so changes made by callers change the group.
		 */
		List<ScanChainConfiguration> members = new ArrayList<ScanChainConfiguration>();
		String estimatedDummies;
		/**
		 * Both dummy arrays stay null until a caller sets them; the coincidence analyzer iterates
		 * over them directly.
		 */
		private int[] estimatedDummiesAsLF2SR;
		private int[] estimatedDummiesAsLFSR;

		public SimpleDifferentialOutputGroup(String differentialGroupName,
				String[] differentialOutputs) {
			this.differentialGroupName = differentialGroupName;
			this.differentialOutputs = differentialOutputs;
		}

		@Override
		public String[] getDifferentialOutputs() {
			return differentialOutputs;
		}

		@Override
		public void addMember(ScanChainConfiguration scanChain) {
			members.add(scanChain);
		}

		@Override
		public List<ScanChainConfiguration> getMembers() {
			return members;
		}

		@Override
		public String getEstimatedDummies() {
			return estimatedDummies;
		}

		@Override
		public void setEstimatedDummies(String value) {
			estimatedDummies = value;
		}

		@Override
		public int[] getEstimatedDummiesAsLF2SR() {
			return estimatedDummiesAsLF2SR;
		}

		@Override
		public void setEstimatedDummiesAsLF2SR(int[] estimatedDummiesAsLF2SR) {
			this.estimatedDummiesAsLF2SR = estimatedDummiesAsLF2SR;
		}

		@Override
		public int[] getEstimatedDummiesAsLFSR() {
			return estimatedDummiesAsLFSR;
		}

		@Override
		public void setEstimatedDummiesAsLFSR(int[] estimatedDummiesAsLFSR) {
			this.estimatedDummiesAsLFSR = estimatedDummiesAsLFSR;
		}
	}

}
