/*
 * Renders a netlist as .bench text. It first writes '#' header lines with the Java and OS system
 * properties, the circuit name, the gate and wire counts, and the gate and wire collections as
 * their toString text. It then writes one line per gate in the order of
 * getGatesArraySimulationOrder. INPUT gates only get a declaration. OUTPUT gates get a declaration
 * plus a BUF definition. FANOUT gates are written as BUF, and other types use their type name with
 * the driving gates as arguments.
 */
package net.brirora.sreep.fault;

import net.brirora.sreep.fault.CircuitNetlist.Gate;
import net.brirora.sreep.fault.CircuitNetlist.GateType;
import net.brirora.sreep.fault.CircuitNetlist.Wire;

/**
 * .bench file exporter
 */
public class NetlistBenchExporter {

	/**
	 * export netlist to .bench as string
	 * 
	 * @param netlist
	 *            netlist to export
	 * @return .bench formatted string
	 */
	String export(CircuitNetlist netlist) {
		Gate[] gates = netlist.getGatesArraySimulationOrder();
		// Header
		StringBuffer s = new StringBuffer("# .bench exported by ");
		s.append(getClass().getName());
		s.append("(Java ");
		s.append(System.getProperty("java.version"));
		s.append(", ");
		s.append(System.getProperty("os.name"));
		s.append(" ");
		s.append(System.getProperty("os.version"));
		s.append(")\n# Circuit: ");
		s.append(netlist.circuitName);
		s.append("\n# Total: ");
		// The gate count comes from the simulation-order array, while the wire count comes from
		// netlist.wires.
		s.append(gates.length);
		s.append(" gates, ");
		s.append(netlist.wires.size());
		s.append(" wires");
		s.append("\n# Gate List: ");
		s.append(netlist.gates);
		s.append("\n# Wire List: ");
		s.append(netlist.wires);
		s.append("\n# ");
		s.append("\n");
		for (Gate gate: gates) {
			switch (gate.type) {
				case INPUT: case OUTPUT:
					s.append(gate.type.toString());
					s.append("(");
					s.append(gate.name);
					s.append(")\n");
					// For example, an OUTPUT z driven by gate g yields "OUTPUT(z)" here and "z =
					// BUF(g)" after falling through.
					if (gate.type == GateType.INPUT) {
						break;
					}
					// an output is defined by its input wire, as a buffer
				default:
					s.append(gate.name);
					if (gate.type == GateType.FANOUT || gate.type == GateType.OUTPUT) {
						s.append(" = BUF(");
					} else {
						s.append(" = ");
						s.append(gate.type.toString());
						s.append("(");
					}
					boolean firstWire = true;
					// Arguments are the names of the gates feeding each input wire, in inputWires
					// order and separated by commas without spaces. An empty list gives "()".
					for (Wire wire: gate.inputWires) {
						if (firstWire) {
							firstWire = false;
						} else {
							s.append(",");
						}
						s.append(wire.fromGate.name);
					}
					s.append(")\n");
					break;
			}
		}
		return s.toString();
	}
}
