package net.brirora.sreep.ui;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JTextField;

import junit.framework.TestCase;
import net.brirora.sreep.test.Components;

/** Compile Statistics writes into the working folder, as -t does: the test removes what they wrote. */
public class CompileStatisticsTest extends TestCase {
	static final String[] WORKBOOKS = { "SR-I2-LF2-LF2I2-", "SR-I2-LF-LFI2-", "SR-I2-LF2-LF-LF2I2-LFI2-",
			"SR", "I2SR", "LF2SR", "LFSR", "I2LF2SR", "I2LFSR" };

	/**
	 * For example, "LFSR" gives "LFSR3-3.xls" in the working folder.
	 */
	static File workbook(String name) {
		return new File(name + "3-3.xls");
	}

	/**
	 * Derby always answers a successful shutdown with an SQLException. The shutdown releases the
	 * database files so they can be deleted.
	 */
	static void removeDatabase() {
		try {
			DriverManager.getConnection("jdbc:derby:scanchainmap3.3.derby;shutdown=true");
		} catch (SQLException shutDown) {
		}
		Components.delete(new File("scanchainmap3.3.derby"));
	}

	@Override
	protected void tearDown() {
		Components.disposeAll();
		for (String name : WORKBOOKS) {
			workbook(name).delete();
		}
		removeDatabase();
	}

	public void testRunWritesTheSameStatisticsAsTheCommandLine() throws Exception {
		new ScanChainCompileStatUI().run();
		Frame frame = Components.frame("Compile Statistics Task");
		List<JTextField> fields = Components.findAll(frame, JTextField.class);
		fields.get(0).setText("3");
		// The second field takes the value typed into the first.
		assertEquals("3", fields.get(1).getText());
		Components.button(frame, "All : SR, I2SR, LF2SR, I2LF2SR, LFSR, I2LFSR").doClick();
		Components.button(frame, "Run").doClick();
		File last = workbook("I2LFSR");
		// Waits up to 60 seconds for the I2LFSR workbook, taken as the last one written. The extra
		// 2 seconds let the writing finish.
		for (int i = 0; i < 600 && !last.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		assertTrue(new File("scanchainmap3.3.derby").isDirectory());
		byte[][] fromButton = new byte[WORKBOOKS.length][];
		for (int i = 0; i < WORKBOOKS.length; i++) {
			fromButton[i] = Files.readAllBytes(workbook(WORKBOOKS[i]).toPath());
			workbook(WORKBOOKS[i]).delete();
		}
		// Removing the database gives the command-line run the same starting state as the button
		// run.
		removeDatabase();

		Main.main(new String[] { "-t", "full", "3", "3" });
		for (int i = 0; i < WORKBOOKS.length; i++) {
			// Each workbook must match the button run byte for byte.
			assertTrue(WORKBOOKS[i], java.util.Arrays.equals(fromButton[i], Files.readAllBytes(workbook(WORKBOOKS[i]).toPath())));
		}
	}
}
