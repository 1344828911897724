/*
 * Builds one fixed input pattern for a given stage count k, then fault-simulates every circuit
 * that the enumerator yields for a class. Circuits whose faults are not all detected are printed
 * along with their undetected faults, followed by a count of fully detected circuits. The same
 * inputAssignment is reused for every circuit and class. All output goes through one buffered
 * PrintWriter on System.out.
 */
package net.brirora.sreep.fault;

import java.io.PrintWriter;
import java.util.ArrayList;

import net.brirora.sreep.Constants.SRClass;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.enumerator.ComposedXSREnumerator;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.fault.FaultSimulator.AssignmentMap;

public class UniversalTestTask {
	PrintWriter out;
	/** Stage (=k of OPn) */
	int stage;
	/** test pattern construction */
	AssignmentMap inputAssignment = new AssignmentMap();
	
	UniversalTestTask(int stage) {
		out = new PrintWriter(System.out);
		this.stage = stage;
		// FFs: all 0
		for (int ff=1; ff <= stage; ff++) {
			// Flip-flops FF1 through FFk start at ZERO at time 0 only.
			inputAssignment.put("FF" + ff, 0, Logic.ZERO);
		}
		int time = 0;
		// IN gets 0 and then 1, followed by 2k zeros, for 2k+2 steps in all. For k=2, times 0 to 5
		// carry 0,1,0,0,0,0.
		inputAssignment.put("IN", time++, Logic.ZERO);
		inputAssignment.put("IN", time++, Logic.ONE);
		for (int i=0; i<stage*2; i++) {
			inputAssignment.put("IN", time++, Logic.ZERO);
		}
		out.println("TEST IN=" + inputAssignment.getAsList("IN", 0, time-1));
	}
	
    public void run(SRClass srClass) {
    	ComposedXSREnumerator e = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(stage, srClass);
		out.println("[ " + srClass + " k=" + stage + " total count=" + e.getProgressGoal());
		int circuitCount = 0;
		int faultFullDetectedCount = 0;
    	while (e.hasNext()) {
    		CircuitConfiguration circuit = e.next();
			// The += narrows the double rate to int, so only a rate of exactly 1.0 adds one. A
			// rate of 0.97, for example, adds zero.
			faultFullDetectedCount += run(circuit);
			circuitCount++;
    	}
		// If the enumerator yields nothing, 100.0*0/0 is NaN and Math.round gives 0, so "0/0(0%)"
		// is printed.
		out.println("] " + srClass + " k=" + stage + " full detected circuits=" + faultFullDetectedCount + "/" + circuitCount +
				"(" + (int)(Math.round(100.0 * faultFullDetectedCount / circuitCount)) + "%)");
		// The writer has no autoflush, so the constructor's TEST line and all per-circuit lines
		// stay buffered until this flush.
		out.flush();
    }

    /**
     * Run fault detection test on single circuit
     * @param sr SR circuit to test
     * @return fault detection rate (0.0 ~ 1.0)
     */
	public double run(CircuitConfiguration sr) {
		// SR net-list
		CircuitNetlist netlist = new NetlistImporter().importSR(sr, false);		// TODO support reset
		FaultSimulator fsim = new FaultSimulator(netlist, sr.getSize() * 2 + 1);
		ArrayList<String> undetectedFaultList = new ArrayList<String>();
		fsim.verbose = true;
		double faultDetectionRate = fsim.simulateAll(inputAssignment, undetectedFaultList);
		// Only circuits with some undetected fault are printed. The denominator shown is twice the
		// wire count.
		if (faultDetectionRate != 1.0) {		// not all faults detected
			out.print(sr + " ");
			out.print("Fault detection rate = " + (100.0 * faultDetectionRate) + "%");
			out.print(" Fault not detected: " + undetectedFaultList.size() + "/" + (netlist.wires.size()*2)
					+ " " + undetectedFaultList);
			out.println();
		}
		return faultDetectionRate;
	}

    public static void main(String[] args) {
		// All six classes are run at k=2 with the same pattern.
		UniversalTestTask task = new UniversalTestTask(2);
		task.run(SRClass.SR);
		task.run(SRClass.I2SR);
		task.run(SRClass.LF2SR);
		task.run(SRClass.LFSR);
		task.run(SRClass.I2LF2SR);
		task.run(SRClass.I2LFSR);
	}

}
