/*
 * Lays out a subclass-supplied diagram component inside a scroll pane and gives it a right-click
 * menu for zooming, copying, printing and saving. Every export path starts from the subclass's
 * writePdfData: Copy puts the PDF bytes on the system clipboard, Copy As Bitmap Image also offers
 * a picture rendered from page one of that PDF, and Save As PDF writes the same bytes to a new
 * file. Subclasses supply the content view, zoom, print and PDF writing, and can add items to the
 * menu.
 */
package net.brirora.sreep.ui.base;

import com.lowagie.text.DocumentException;
import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public abstract class AbstractGraphView extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * This initializer runs after the JPanel constructor but before this class's constructor body
	 * and before any subclass field is initialized, so a subclass's getContentView must not depend
	 * on its own fields.
	 */
	JScrollPane scroller = new JScrollPane(getContentView());

	protected AbstractGraphView() {
		super(new BorderLayout());
		scroller.setBackground(Color.white);
		scroller.setBorder(getScrollerBorder());
		PopupMenu popupMenu = new PopupMenu();
		// The built-in items are already in the menu here, so anything a subclass adds appears
		// below them.
		initializePopupMenu(popupMenu);
		scroller.setComponentPopupMenu(popupMenu);
		add(scroller, BorderLayout.CENTER);
	}

	protected void initializePopupMenu(JPopupMenu menu) {
		// for extension
	}

	protected abstract Component getContentView();

	protected Border getScrollerBorder() {
		return BorderFactory.createEmptyBorder();
	}

	public abstract String getName();

	protected abstract void zoomIn();

	protected abstract void zoomOut();

	protected abstract void printGraph();

	protected abstract void writePdfData(OutputStream out)
			throws DocumentException, IOException;

	/**
	 * Each item only calls back into the enclosing view, so behaviour is defined by the outer
	 * methods and their overrides.
	 */
	class PopupMenu extends JPopupMenu {

		private static final long serialVersionUID = 1L;

		PopupMenu() {
			JMenuItem item;
			item = new JMenuItem("Zoom In");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					zoomIn();
				}
			});
			add(item);
			item = new JMenuItem("Zoom Out");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					zoomOut();
				}
			});
			add(item);
			addSeparator();
			item = new JMenuItem("Copy");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					copyGraphAsPdf();
				}
			});
			add(item);
			item = new JMenuItem("Copy As Bitmap Image");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					copyGraphAsImage();
				}
			});
			add(item);
			item = new JMenuItem("Print...");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					printGraph();
				}
			});
			add(item);
			item = new JMenuItem("Save As PDF...");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveGraphAsPdf();
				}
			});
			add(item);
		}
	}

	/**
	 * Renders the PDF instead of painting the component, so the bitmap matches what Copy and Save
	 * produce; a DocumentException is wrapped so callers only handle IOException.
	 */
	protected Image getGraphImage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			writePdfData(out);
		} catch (DocumentException e) {
			throw new IOException(e);
		}
		PDFFile pdfFile = new PDFFile(ByteBuffer.wrap(out.toByteArray()));
		// Page size is scaled by 1.5 and truncated, e.g. a 400 x 300 page gives a 600 x 450 image,
		// while the clip rectangle still covers the whole unscaled page.
		int width = (int) (pdfFile.getPage(0).getWidth() * 1.5);
		int height = (int) (pdfFile.getPage(0).getHeight() * 1.5);
		Image image = pdfFile.getPage(0).getImage(width, height,
				new Rectangle((int) pdfFile.getPage(0).getWidth(),
						(int) pdfFile.getPage(0).getHeight()), null, true,
				true);
		return image;
	}

	/**
	 * The returned object holds no data; each getTransferData call regenerates the PDF or image,
	 * so the clipboard reflects the graph as it is when pasted.
	 */
	private Transferable getTransferableGraph(final DataFlavor[] dataFlavors) {
		return new Transferable() {

			@Override
			public Object getTransferData(final DataFlavor flavor)
					throws UnsupportedFlavorException, IOException {
				// The PDF flavor is matched by MIME type alone; it is returned as an InputStream,
				// the representation class a DataFlavor built from a bare MIME string uses.
				if (flavor.isMimeTypeEqual("application/pdf")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						writePdfData(out);
					} catch (DocumentException e) {
						throw new IOException(e);
					}
					return new ByteArrayInputStream(out.toByteArray());
				} else if (flavor.equals(DataFlavor.imageFlavor)) {
					return getGraphImage();
				} else {
					throw new UnsupportedFlavorException(flavor);
				}
			}

			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return dataFlavors;
			}

			@Override
			public boolean isDataFlavorSupported(final DataFlavor flavor) {
				// Support is judged only against the flavors passed in, so each copy command
				// decides what the clipboard advertises.
				for (DataFlavor f : dataFlavors) {
					if (f.equals(flavor)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	protected void copyGraphAsImage() {
		try {
			// The image flavor comes first so that paste targets taking the first usable flavor
			// get the bitmap, with PDF as the alternative.
			DataFlavor[] dataFlavors = {
					DataFlavor.imageFlavor,
					new DataFlavor("application/pdf") };
			Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(getTransferableGraph(dataFlavors), null);
		} catch (ClassNotFoundException ex) {
			JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void copyGraphAsPdf() {
		try {
			DataFlavor[] dataFlavors = { new DataFlavor("application/pdf") };
			Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(getTransferableGraph(dataFlavors), null);
		} catch (ClassNotFoundException ex) {
			JOptionPane.showMessageDialog(null, "Error. " + ex.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveGraphAsPdf() {
		// The chooser opens in a directory named "request" relative to the working directory, and
		// the suggested file name is the view's name plus ".pdf".
		JFileChooser chooser = new JFileChooser("request");
		chooser.setSelectedFile(new File(getName() + ".pdf"));
		switch (chooser.showSaveDialog(null)) {
		case JFileChooser.APPROVE_OPTION:
			try {
				File selection = chooser.getSelectedFile();
				// An existing file is never overwritten; the user gets an error and must save
				// again under another name.
				if (selection.exists()) {
					JOptionPane.showMessageDialog(null,
							"Error: The file exists.", "",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// try-with-resources closes the file even when writePdfData fails; any failure
					// then reaches the catch below.
					try (OutputStream out = new FileOutputStream(selection)) {
						writePdfData(out);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"Error. " + ex.toString(), "",
						JOptionPane.ERROR_MESSAGE);
			}
			break;
		// Cancel and dialog errors do nothing.
		default:
			break;
		}
	}

}
