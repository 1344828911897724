package net.brirora.sreep.fault;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.fault.CircuitNetlist.Gate;
import net.brirora.sreep.fault.CircuitNetlist.GateType;

/**
 * Converts a descriptor of SR circuit to net-list
 */
public class NetlistImporter {
	
	/**
	 * Converts a SR circuit to net-list.
	 * 
	 * An Input Gate named IN will be added.
	 * @param sr circuit to import
	 * @param useResetSignal add 2 input named SET and RESET and logic to activate these signals
	 * @return net-list representing sr
	 */
	public CircuitNetlist importSR(CircuitConfiguration sr, boolean useResetSignal) {
		CircuitNetlist netlist = new CircuitNetlist(sr.toString());
		final int size = sr.getSize();
		// Index 0 is IN, 1..size are FF1..FFsize and size+1 is OUT, so a row or column index of sr
		// addresses g directly.
		Gate[] g = new Gate[size + 2];		// SR gate list
		
		// IN gate
		g[0] = netlist.createGate(GateType.INPUT, "IN");
		// FF gates
		for (int i=1; i<=size; i++) { g[i] = netlist.createGate(GateType.DFF, "FF" + i); }
		// OUT gate
		g[size+1] = netlist.createGate(GateType.OUTPUT, "OUT");
		// SET/RESET signal
		Gate set = null;
		Gate reset = null;
		if (useResetSignal) {
			 set = netlist.createGate(GateType.INPUT, "SET");
			 reset = netlist.createGate(GateType.INPUT, "RESET");
		}
		// create wires
		for (int to=1; to<=size+1; to++) {
			// inbound connection counter (number of input wire)
			int inputWireCount = 0;
			// Only IN and the flip-flops can drive a gate, because OUT is never counted as a
			// source.
			for (int from=0; from<=size; from++) {
				if (sr.get(from, to)) {
					inputWireCount++;
				}
			}
			Gate ffIn = g[to];		// entry gate of FF (the FF itself, or a NOR if the FF is resettable)
			if (ffIn.type == GateType.DFF && useResetSignal) {
				// connect reset/set
				ffIn = netlist.createGate(GateType.NOR, "SETD" + to);
				netlist.createWire(set, ffIn);
				Gate resetNorSetNorD = netlist.createGate(GateType.NOR, "RESETSETD" + to);
				netlist.createWire(ffIn, resetNorSetNorD);
				netlist.createWire(reset, resetNorSetNorD);
				// With SET=RESET=0 the two NORs pass the data unchanged; SET=1 alone forces 1, and
				// RESET=1 forces 0 whatever SET is.
				netlist.createWire(resetNorSetNorD, g[to]);
			}
			// A count of 0 also lands here and yields an XOR with no input wires.
			if (inputWireCount != 1) {		// there are 2 or more input wire (include FF is NC)
				Gate inputXorGate = netlist.createGate(GateType.XOR, "XOR" + to);
				// Link to wire (xor list)
				boolean invertInput = sr.get(CircuitConfiguration.INVERT_CONNECTION, to);
				for (int from=0; from<=size; from++) {
					if (sr.get(from, to)) {
						// Inversion goes on the wire from the preceding stage; clearing the flag
						// keeps it from being applied a second time after the XOR.
						if (from == to-1 && invertInput) {		// invert input
							Gate inputAboveNot = netlist.createGate(GateType.NOT, "NOT" + to);
							netlist.createWire(inputAboveNot, inputXorGate);
							netlist.createWire(g[from], inputAboveNot);
							invertInput = false;
						} else {
							netlist.createWire(g[from], inputXorGate);
						}
					}
				}
				// Still set only if the preceding stage is not among the inputs, so the XOR output
				// is inverted instead.
				if (invertInput) {
					Gate notGate = netlist.createGate(GateType.NOT, "NOT" + to);
					netlist.createWire(notGate, ffIn);
					netlist.createWire(inputXorGate, notGate);
				} else {
					netlist.createWire(inputXorGate, ffIn);
				}
			} else {		// input wire count is 1
				// Connect inbound wire if exist
				if (sr.get(to-1, to)) {		// above cell has value
					if (sr.get(CircuitConfiguration.INVERT_CONNECTION, to)) {	// invert input
						Gate notGate = netlist.createGate(GateType.NOT, "NOT" + to);
						netlist.createWire(notGate, ffIn);
						netlist.createWire(g[to-1], notGate);
					} else {	// non invert input
						netlist.createWire(g[to-1], ffIn);
					}
				} else {	// above cell is empty
					// The gate is left without a driver and the import continues.
					System.err.println("Invalid SR configuration: " + sr);
				}
			}
		}
		netlist.separateGateFanout();
		return netlist;
	}

	public static void main(String[] args) {
		CircuitConfiguration sr = StandardCircuitConfiguration.createMutable("3:01-02-05-0A");
		CircuitNetlist netlist = new NetlistImporter().importSR(sr, true);
		System.out.println(new NetlistBenchExporter().export(netlist));
	}

}
