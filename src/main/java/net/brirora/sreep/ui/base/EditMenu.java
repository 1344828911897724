/*
 * Builds the application's Edit menu from Swing's DefaultEditorKit text actions, so Cut, Copy,
 * Paste and Select All act on whichever text component has focus. createMenuBar places that menu
 * beside a View menu whose one item hides the menu bar it belongs to.
 */
package net.brirora.sreep.ui.base;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public class EditMenu extends JMenu {
	private static final long serialVersionUID = 1L;

	public EditMenu() {
		super("Edit");

		// On most platforms this mask is Ctrl; on macOS it is Command.
		int platformShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		HashMap<String, Action> defaultActions = new HashMap<String, Action>();

		// Indexing by action name lets Select All be fetched through
		// DefaultEditorKit.selectAllAction, since it has no public action class; a missing name
		// would make the lookup return null.
		for (Action action: new DefaultEditorKit().getActions()) {
			defaultActions.put(action.getValue(Action.NAME).toString(), action);
		}

		JMenuItem menuItem;
	    // setText replaces the action's internal name as the label shown in the menu.
	    menuItem = new JMenuItem(new DefaultEditorKit.CutAction());
	    menuItem.setText("Cut");
	    menuItem.setMnemonic(KeyEvent.VK_T);
	    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, platformShortcutKeyMask));
	    add(menuItem);
	    menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
	    menuItem.setText("Copy");
	    menuItem.setMnemonic(KeyEvent.VK_C);
	    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, platformShortcutKeyMask));
	    add(menuItem);
	    menuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
	    menuItem.setText("Paste");
	    menuItem.setMnemonic(KeyEvent.VK_P);
	    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, platformShortcutKeyMask));
	    add(menuItem);
	    menuItem = new JMenuItem(defaultActions.get(DefaultEditorKit.selectAllAction));
	    menuItem.setText("Select All");
	    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, platformShortcutKeyMask));
	    add(menuItem);
	}

	static class HideMenubarAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private JMenuBar menuBar;

		HideMenubarAction(JMenuBar menuBar) {
			this.menuBar = menuBar;
			putValue(Action.NAME, "Hide Menubar");
		}

		public void actionPerformed(ActionEvent e) {
			menuBar.setVisible(false);
		}

	}

	public static JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		menuBar.add(new EditMenu());

		JMenu viewMenu = new JMenu("View");
		// The action keeps the bar it must hide, so the bar is created before this item.
		viewMenu.add(new JMenuItem(new HideMenubarAction(menuBar)));

		menuBar.add(viewMenu);

		return menuBar;
	}
}
