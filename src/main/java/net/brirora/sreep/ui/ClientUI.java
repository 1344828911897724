package net.brirora.sreep.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.brirora.sreep.net.Client;

public class ClientUI {
    Client client;
    JFrame frame;
    
    public ClientUI() throws Exception {
    }
    
    private void setupFrame() {
        frame = new JFrame("Client");

        final JButton shutdownButton = new JButton("Shutdown");
        shutdownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    client.requestShutdown();
                    shutdownButton.setEnabled(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        frame.add(shutdownButton);
        
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public void run() throws Exception {
        client = Client.createClient(JOptionPane.showInputDialog("Input server:", "127.0.0.1"));
        setupFrame();
        client.start();
    }
}
