package net.brirora.sreep.ui.base;

import javax.swing.JFrame;

/**
 * Top-level window that is disposed when closed and carries the shared Edit/View menu bar.
 */
public class Frame extends JFrame {
	private static final long serialVersionUID = 1L;

	public Frame(String s) {
		super(s);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setJMenuBar(EditMenu.createMenuBar());
	}
}
