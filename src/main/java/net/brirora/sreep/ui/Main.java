/*
 * Program entry point that picks a mode from the first command-line argument. With no arguments it
 * opens the Swing main menu; "-h" or "--help" prints usage; "-t" runs a test routine; "-s" starts
 * a server; "-c" starts a client. Anything else treats every argument as a request file to read.
 * Logging and macOS menu and application-name properties are set before any mode runs.
 */
package net.brirora.sreep.ui;

import java.io.FileReader;

import javax.swing.JFrame;
import javax.swing.UIManager;

import net.brirora.sreep.io.RequestDocumentReader;
import net.brirora.sreep.net.Client;
import net.brirora.sreep.net.Server;
import net.brirora.sreep.test.SREEP2Test;

public class Main {
	final static boolean DEBUG = true;

	public static void main(String[] args) throws Exception {
		// These properties are set first so they are in place before the logging manager or AWT
		// initialise in whichever mode follows.
		System.setProperty("java.util.logging.config.file", "conf/logging.conf");
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name","SREEP");
		System.setProperty("apple.awt.application.name","SREEP");
		
		if(args.length == 0) {
			try {
				// Nimbus is tried first; if that class cannot be loaded, the platform's own look
				// and feel is used instead.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
			} catch (Exception e) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			JFrame.setDefaultLookAndFeelDecorated(true);
			
			MainMenuPanel.showWithFrame();
		} else {
			if(args[0].equals("-h") || args[0].equals("--help")) {
				System.out.println("Usage: java -jar sreep.jar [-h|--help] request.xml ...");
			} else if(args[0].equals("-t")) {
				// After "-t", args[1] picks full, total or small, each taking two more arguments;
				// any other value is passed with args[2] straight to go, so at least two arguments
				// must follow "-t".
				if(args[1].equals("full")) {
					SREEP2Test.go(args[2], args[3]);
				} else if(args[1].equals("total")) {
					SREEP2Test.reload(args[2], args[3]);
				} else if(args[1].equals("small")) {
					SREEP2Test.goSmall(args[2], args[3]);
				} else {
					SREEP2Test.go(args[1], args[2]);
				}
			} else if(args[0].equals("-s")) { // server mode
				Server.createServer("default").start();
			} else if(args[0].equals("-c")) {
				Client.createClient(args[1]).run();
			} else {
				// command line task
				for(String fileName: args) {
					// Each file is read on its own, so a failing file prints its stack trace and
					// the loop moves on to the next one.
					try {
						new RequestDocumentReader(new FileReader(fileName)).read();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
