/*
 * Models a gate-level netlist as a graph in which every wire is registered on its source gate, its
 * target gate and the netlist's own list. separateGateFanout rewrites any gate with several output
 * wires so that the branching goes through a new FANOUT gate. getGatesArraySimulationOrder puts
 * each gate before the gates it drives, and treats DFF gates as free to place, which breaks
 * feedback loops.
 */
package net.brirora.sreep.fault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * ゲートレベルネットリスト
 *
 */
public class CircuitNetlist {
	public enum GateType {
		INPUT, OUTPUT, DFF, FANOUT, NOT, AND, OR, NAND, NOR, XOR;
	};

	String circuitName;
	ArrayList<Gate> gates;
	ArrayList<Wire> wires;

	public CircuitNetlist(final String circuitName) {
		this.gates = new ArrayList<Gate>();
		this.wires = new ArrayList<Wire>();
		this.circuitName = circuitName;
	}

	public Gate createGate(final GateType type, final String name) {
		Gate gate = new Gate();
		gate.type = type;
		gate.name = name;
		gates.add(gate);
		return gate;
	}

	public Wire createWire(final Gate from, final Gate to) {
		Wire wire = new Wire();
		wire.fromGate = from;
		wire.toGate = to;
		from.outputWires.add(wire);
		to.inputWires.add(wire);
		wires.add(wire);
		return wire;
	}

	public void separateGateFanout() {
		// Size is fixed up front so FANOUT gates appended during the loop are not revisited.
		int savedSize = gates.size();
		for (int i = 0; i < savedSize; i++) {
			Gate gate = gates.get(i);
			// For example, gate A with three output wires becomes A with one wire to a new
			// "Afanout" gate, which takes over the three wires. The wires list keeps the moved
			// wires and gains the new one.
			if (gate.type != GateType.FANOUT && gate.outputWires.size() > 1) {
				Gate fanout = createGate(GateType.FANOUT, gate.name + "fanout");
				fanout.outputWires.addAll(gate.outputWires);
				for (Wire wire : fanout.outputWires) {
					wire.fromGate = fanout;
				}
				gate.outputWires.clear();
				createWire(gate, fanout);
			}
		}
	}

	public Wire[] getWiresArray() {
		Wire[] array = new Wire[wires.size()];
		wires.toArray(array);
		return array;
	}

	public Gate getGateByName(final String name) {
		for (Gate gate : gates) {
			if (name.equals(gate.name)) {
				return gate;
			}
		}
		return null;
	}

	public Gate[] getGatesArray() {
		Gate[] array = new Gate[gates.size()];
		gates.toArray(array);
		return array;
	}

	public Gate[] getGatesArrayOrderedByGateType() {
		Gate[] array = getGatesArray();
		Arrays.sort(array, new Comparator<Gate>() {
			public int compare(final Gate o1, final Gate o2) {
				int result = o1.type.compareTo(o2.type);
				if (result == 0) {
					return o1.name.compareTo(o2.name);
				}
				return result;
			}
		});
		return array;
	}

	public Gate[] getGatesArraySimulationOrder() {
		LinkedList<Gate> ordered = new LinkedList<Gate>();
		ArrayList<Gate> copyOfGates = new ArrayList<Gate>(gates);
		// Repeats passes until every gate is placed. A gate is placed once all gates it feeds are
		// already placed, or at once if it is a DFF. Prepending therefore yields producers before
		// consumers. Any cycle without a DFF keeps this loop from ending.
		while (copyOfGates.size() > 0) {
			Iterator<Gate> i = copyOfGates.iterator();
			while (i.hasNext()) {
				Gate g = i.next();
				boolean canCalc = true;
				if (g.type != GateType.DFF) {
					for (Wire w : g.outputWires) {
						if (!ordered.contains(w.toGate)) {
							canCalc = false;
						}
					}
				}
				if (canCalc) {
					ordered.addFirst(g);
					i.remove();
				}
			}
		}
		Gate[] array = new Gate[gates.size()];
		ordered.toArray(array);
		return array;
	}

	public class Gate {
		String name;
		GateType type;
		ArrayList<Wire> inputWires;
		ArrayList<Wire> outputWires;

		public Gate() {
			inputWires = new ArrayList<Wire>();
			outputWires = new ArrayList<Wire>();
		}

		public String getName() {
			return name;
		}

		public GateType getType() {
			return type;
		}

		@Override
		public String toString() {
			// Unnamed gates print as type plus list index, for example "ANDGate4".
			return (name != null) ? name : type + "Gate" + gates.indexOf(this);
		}
	}

	public class Wire {
		Gate fromGate;
		Gate toGate;

		@Override
		public String toString() {
			return fromGate + "_" + toGate;
		}
	}

	Gate getGate(final int gateId) {
		return gates.get(gateId);
	}

	@Override
	public String toString() {
		return "<" + circuitName + "=gates" + gates + "&wires" + wires + ">";
	}
}
