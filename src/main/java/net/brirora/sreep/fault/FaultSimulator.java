/*
 * Simulates single stuck-at faults on a CircuitNetlist over discrete time steps, using Logic
 * values in which D and D_ carry a fault effect. simulate copies the input assignments, walks the
 * gates in simulation order at each step, and lets getAssignment compute values recursively and
 * memoise them per gate and time. A fault counts as detected once any OUTPUT value shows a
 * propagated fault. simulateAll runs both stuck-at values on every wire and returns the detected
 * fraction. assignmentMap, faultWire and stuckAt are shared fields reset by each simulate call, so
 * an instance runs one simulation at a time.
 */
package net.brirora.sreep.fault;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.fault.CircuitNetlist.Gate;
import net.brirora.sreep.fault.CircuitNetlist.GateType;
import net.brirora.sreep.fault.CircuitNetlist.Wire;

public class FaultSimulator {
	CircuitNetlist netlist;
	AssignmentMap assignmentMap;
	Wire faultWire;
	int stuckAt;
	/**
	 * Last time step, inclusive, so each run covers maxTime + 1 steps.
	 */
	int maxTime;
	boolean verbose;
	PrintWriter out;

	FaultSimulator(final CircuitNetlist netlist, final int maxTime) {
		this.netlist = netlist;
		this.maxTime = maxTime;
		this.out = new PrintWriter(System.out, true);
		this.verbose = true;
	}

	public double simulateAll(final AssignmentMap inputAssignmentMap) {
		return simulateAll(inputAssignmentMap, null);
	}

	public double simulateAll(final AssignmentMap inputAssignmentMap, final List<String> undetectedFaultList) {
		// total ends as twice the wire count; with no wires the ratio is 0/0 in double arithmetic,
		// giving NaN.
		int faultDetectedCount = 0, total = 0;
		for (Wire w : netlist.getWiresArray()) {
			for (int stuckAt = 0; stuckAt <= 1; stuckAt++) {
				if (simulate(inputAssignmentMap, w, stuckAt)) {
					faultDetectedCount++;
				} else if (undetectedFaultList != null) {
					StringBuffer faultInfo = new StringBuffer(w.toString() + "-stuck-at-" + stuckAt);
					// Reports the OUTPUT values left in assignmentMap by the simulation that just
					// failed, over times 0 to maxTime.
					if (verbose) {
						faultInfo.append(" {");
						for (Gate g : netlist.getGatesArray()) {
							if (g.type == GateType.OUTPUT) {
								faultInfo.append(g.name);
								faultInfo.append("=");
								faultInfo.append(assignmentMap.getAsList(g.name, 0, maxTime));
								faultInfo.append(" ");
							}
						}
						faultInfo.append("}");
					}
					undetectedFaultList.add(faultInfo.toString());
				}
				total++;
			}
		}
		return (double) faultDetectedCount / total;
	}

	public boolean simulate(final AssignmentMap inputAssignmentMap, final Wire faultWire, final int stuckAt) {
		// A fresh map per fault keeps values computed under the previous fault from leaking in.
		assignmentMap = new AssignmentMap();
		assignmentMap.putAll(inputAssignmentMap);
		this.faultWire = faultWire;
		this.stuckAt = stuckAt;
		Gate[] gates = netlist.getGatesArraySimulationOrder();
		for (int time = 0; time <= maxTime; time++) {
			for (Gate g : gates) {
				switch (g.type) {
					case OUTPUT:
						// A value preassigned in the input map for an output gate is used as is.
						Logic outputValue = assignmentMap.get(g, time);
						if (outputValue == null) {
							outputValue = getAssignment(g.inputWires.get(0), time);
							assignmentMap.put(g, time, outputValue);
						}
						// Stops at the first detection, so later time steps are skipped.
						if (outputValue.faultPropagated()) {
							return true;
						}
						break;
					default:
						if (g.outputWires.size() > 0) {
							// Evaluating the first output wire stores the gate's value in the map.
							// The stored value is free of the fault, because injection happens per
							// wire read below. Other wires from the same gate therefore see the
							// unfaulted value, which is why separating fanout matters.
							getAssignment(g.outputWires.get(0), time);
						} else {
							out.println("Unknown error " + g + "@" + time);
						}
						break;
				}
			}
		}
		return false;
	}

	public Logic getAssignment(final Wire wire, final int time) {
		Gate gate = wire.fromGate;
		Logic assignment = assignmentMap.get(gate, time);
		if (assignment == null) {
			switch (gate.type) {
				case INPUT:
					out.println("WARN: input not assigned: " + gate + "@" + time);
					assignment = Logic.X;
					break;
				case DFF:
					// A DFF without a preassigned value is X at time 0; later it takes its input's
					// value from one step earlier.
					if (time <= 0) {
						assignment = Logic.X;
					} else {
						assignment = getAssignment(gate.inputWires.get(0), time - 1);
					}
					break;
				case FANOUT:
					assignment = getAssignment(gate.inputWires.get(0), time);
					break;
				case NOT:
					assignment = getAssignment(gate.inputWires.get(0), time).not();
					break;
				case AND:
					for (Wire w : gate.inputWires) {
						if (assignment == null) {
							assignment = getAssignment(w, time);
						} else {
							assignment = assignment.and(getAssignment(w, time));
						}
					}
					break;
				case OR:
					for (Wire w : gate.inputWires) {
						if (assignment == null) {
							assignment = getAssignment(w, time);
						} else {
							assignment = assignment.or(getAssignment(w, time));
						}
					}
					break;
				case XOR:
					for (Wire w : gate.inputWires) {
						if (assignment == null) {
							assignment = getAssignment(w, time);
						} else {
							assignment = assignment.xor(getAssignment(w, time));
						}
					}
					break;
				// NAND, NOR and OUTPUT sources fall through here and produce null, which is
				// neither stored nor altered below.
				default:
					break;
			}

			if (assignment != null) {
				assignmentMap.put(gate, time, assignment);
			}
		}

		// Injection compares wire identity. Stuck-at-0 turns ONE into D and D_ into ZERO;
		// stuck-at-1 turns ZERO into D_ and D into ONE. X and values already matching the stuck
		// level pass unchanged.
		if (wire == faultWire) {
			if (stuckAt == 0) {
				if (assignment == Logic.ONE) {
					assignment = Logic.D;
				} else if (assignment == Logic.D_) {
					assignment = Logic.ZERO;
				}
			} else if (stuckAt == 1) {
				if (assignment == Logic.ZERO) {
					assignment = Logic.D_;
				} else if (assignment == Logic.D) {
					assignment = Logic.ONE;
				}
			}
		}

		return assignment;
	}

	/**
	 * Demonstration run. Flip-flops FF1 to FFn start at ZERO, and IN is ONE at time 0 and ZERO for
	 * times 1 to 2n. maxTime is 4n, so IN is unassigned after 2n and reads as X with a warning;
	 * for size 3, IN is set for times 0–6 of 0–12.
	 */
	public static void main(final String[] args) {
		CircuitConfiguration sr = StandardCircuitConfiguration.createMutable("3:01-02-05-0A");
		NetlistImporter importer = new NetlistImporter();
		CircuitNetlist netlist = importer.importSR(sr, false);
		FaultSimulator fsim = new FaultSimulator(netlist, sr.getSize() * 4);
		AssignmentMap inputAssignment = new AssignmentMap();
		for (int i = 1; i <= sr.getSize(); i++) {
			Gate ffOfSR = netlist.getGateByName("FF" + i);
			inputAssignment.put(ffOfSR, 0, Logic.ZERO);
		}

		Gate inputOfSR = netlist.getGateByName("IN");
		inputAssignment.put(inputOfSR, 0, Logic.ONE);
		for (int i = 1; i <= sr.getSize() * 2; i++) {
			inputAssignment.put(inputOfSR, i, Logic.ZERO);
		}

		List<String> undetectedFaultList = new ArrayList<String>();
		double faultDetectionRate = fsim.simulateAll(inputAssignment, undetectedFaultList);
		System.out.println("Fault not detected: " + undetectedFaultList.size() + "/" + (netlist.wires.size() * 2) + " " + undetectedFaultList);
		System.out.println("Fault detection rate = " + (100.0 * faultDetectionRate) + "%");
	}

	/**
	 * Keys take the form "name@time", so the String and Gate overloads reach the same entry. Gates
	 * must have distinct names, since all unnamed gates share the key "null@t".
	 */
	public static class AssignmentMap extends HashMap<String, Logic> {
		public void put(final String gateName, final int time, final Logic logic) {
			put(gateName + "@" + time, logic);
		}

		public void put(final Gate gate, final int time, final Logic logic) {
			put(gate.name + "@" + time, logic);
		}

		public Logic get(final String gateName, final int time) {
			return get(gateName + "@" + time);
		}

		public Logic get(final Gate gate, final int time) {
			return get(gate.name + "@" + time);
		}

		/**
		 * Covers fromTime to toTime inclusive; times with no entry appear as null.
		 */
		public List<Logic> getAsList(final String gateName, final int fromTime, final int toTime) {
			ArrayList<Logic> assignmentList = new ArrayList<Logic>();
			for (int time = fromTime; time <= toTime; time++) {
				assignmentList.add(get(gateName, time));
			}
			return assignmentList;
		}
	}
}
