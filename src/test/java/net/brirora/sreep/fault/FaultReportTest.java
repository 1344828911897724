package net.brirora.sreep.fault;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;
import net.brirora.sreep.Constants.SRClass;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.test.Components;

public class FaultReportTest extends TestCase {

	/**
	 * Every signal a gate reads, and the OUT port, must come from an INPUT line or a gate output.
	 */
	public void testBenchNetlistDefinesEverySignalItUses() {
		String bench = new NetlistBenchExporter().export(
				new NetlistImporter().importSR(StandardCircuitConfiguration.createMutable("3:01-02-05-0A"), true));
		Set<String> defined = new HashSet<String>();
		Set<String> used = new HashSet<String>();
		for (String line : bench.split("\n")) {
			Matcher declaration = Pattern.compile("^(INPUT|OUTPUT)\\((\\w+)\\)$").matcher(line);
			Matcher gate = Pattern.compile("^(\\w+) = \\w+\\(([\\w,]+)\\)$").matcher(line);
			// An INPUT declares a signal. An OUTPUT only uses one, so some gate must drive it.
			if (declaration.matches()) {
				(declaration.group(1).equals("INPUT") ? defined : used).add(declaration.group(2));
			} else if (gate.matches()) {
				defined.add(gate.group(1));
				for (String input : gate.group(2).split(",")) {
					used.add(input);
				}
			} else {
				// Any other line must be blank or a "#" comment, so an unknown line form fails
				// instead of being skipped.
				assertTrue(line, line.isEmpty() || line.startsWith("#"));
			}
		}
		assertTrue(used.contains("OUT"));
		used.removeAll(defined);
		// Comparing with "[]" puts the names of the undefined signals into the failure message.
		assertEquals("undefined signals", "[]", used.toString());
	}

	/**
	 * Matches a rate with its count in either order: the rate before "Fault not detected" on one
	 * line, or the count with the rate on the next line.
	 */
	static void assertTotalsAgreeWithRates(String report, int expectedLines) {
		Matcher m = Pattern.compile("rate = ([\\d.]+)%.*?Fault not detected: (\\d+)/(\\d+)|"
				+ "Fault not detected: (\\d+)/(\\d+).*\\n.*rate = ([\\d.]+)%").matcher(report);
		int lines = 0;
		while (m.find()) {
			boolean rateFirst = m.group(1) != null;
			double rate = Double.parseDouble(m.group(rateFirst ? 1 : 6));
			int undetected = Integer.parseInt(m.group(rateFirst ? 2 : 4));
			int total = Integer.parseInt(m.group(rateFirst ? 3 : 5));
			// Example: 3 of 12 faults undetected gives 100 * 9 / 12 = 75.0%.
			assertEquals(m.group(), 100.0 * (total - undetected) / total, rate, 1e-9);
			lines++;
		}
		assertEquals(report, expectedLines, lines);
	}

	public void testFaultTotalsAgreeWithTheDetectionRates() {
		assertTotalsAgreeWithRates(Components.printed(new Runnable() {
			public void run() {
				// With no arguments, one rate line is expected. The stage-2 I2LFSR task below
				// prints six.
				FaultSimulator.main(new String[0]);
			}
		}), 1);

		UniversalTestTask task = new UniversalTestTask(2);
		StringWriter report = new StringWriter();
		task.out = new PrintWriter(report);
		task.run(SRClass.I2LFSR);
		task.out.flush();
		assertTotalsAgreeWithRates(report.toString(), 6);
	}
}
