/*
 * Wraps a Server created under the name "default" in a small window. run shows the window, then
 * starts the server; start failures are only printed.
 */
package net.brirora.sreep.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import net.brirora.sreep.net.Server;

public class ServerUI{
	Server server;
	JFrame frame;
	public ServerUI() throws Exception{
		server = Server.createServer("default");
	}
	void setupFrame(){
		this.frame = new JFrame("Server");
		final JButton registButton = new JButton("Add Task");
		registButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			}
		});
		final JButton shutdownButton = new JButton("Shutdown");
		shutdownButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
					// Both buttons are disabled only after shutdown returns normally; if it
					// throws, they stay enabled and the exception is printed.
					server.shutdown();
					registButton.setEnabled(false);
					shutdownButton.setEnabled(false);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		frame.add(shutdownButton);
		this.frame.pack();
		this.frame.setLocationRelativeTo(null);
		this.frame.setVisible(true);
	}
	public void run(){
		setupFrame();
		try {
			server.start();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
