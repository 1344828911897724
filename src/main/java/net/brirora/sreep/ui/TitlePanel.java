/*
 * Draws a header strip: a bold label over a vertical gradient whose hue comes from the current
 * look and feel. The constructor picks the colours, border and label. paintComponent first draws a
 * cached gradient image sized to the panel and then lets the superclass paint the children on top.
 * wrapWithTopTitle places such a header above any component.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class TitlePanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private Color fromColor;
  private Color toColor;
  private Image image;
  private JLabel label;

  public TitlePanel(String title) {
    super(new BorderLayout());

    // Tries three look-and-feel keys in turn and uses the first colour that is set.
    Color c = UIManager.getColor("nimbusBase");
    if(c == null) c = UIManager.getColor("activeCaption");
    if(c == null) c = UIManager.getColor("control");

    float[] hsbvals = Color.RGBtoHSB(c.getRed(), c.getGreen(),
        c.getBlue(), null);
    
    // RGBtoHSB returns a hue of exactly zero for any grey, so that case falls back to a fixed hue
    // to keep the strip tinted.
    if(hsbvals[0] == 0.0f) hsbvals[0] = 0.57865167f;
    
    // Both ends keep roughly the base hue but have low saturation, and the top end is slightly
    // brighter (0.85 against 0.8), so the strip darkens gently downward.
    fromColor = Color.getHSBColor(hsbvals[0] - 0.013f, 0.15f, 0.85f);
    toColor = Color.getHSBColor(hsbvals[0] - 0.005f, 0.24f, 0.8f);

    ((JComponent) this).setOpaque(false);
    setBackground(fromColor);

    // A one-pixel line at the bottom; HSB brightness 1 with zero saturation is white.
    Border b1 = new MatteBorder(0, 0, 1, 0,
        Color.getHSBColor(0.0f, 0.0f, 1.0f));
    // Inner padding: 6 pixels above and below and 8 pixels on the left.
    Border b2 = new EmptyBorder(6, 8, 6, 0);
    setBorder(new CompoundBorder(b1, b2));

    label = new JLabel(title);
    label.setOpaque(false);
    label.setHorizontalAlignment(SwingConstants.LEADING);
    // The text uses the same hue but is more saturated and much darker, so it stands out against
    // the pale gradient.
    label.setForeground(Color.getHSBColor(hsbvals[0], 0.54f, 0.4f));
    label.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
    add(label, BorderLayout.CENTER);
  }
  
  public static JPanel wrapWithTopTitle(String title, JComponent c) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(new TitlePanel(title), BorderLayout.NORTH);
    p.add(c, BorderLayout.CENTER);
    return p;
  }

  public void setTitle(String title) {
    label.setText(title);
  }

  private BufferedImage createCompatibleImage(int w, int h) {
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
    .getDefaultConfiguration().createCompatibleImage(w, h);
  }

  private BufferedImage createGradientImage(int w, int h) {
    BufferedImage image = createCompatibleImage(w, h);
    GradientPaint gp = new GradientPaint(0f, 0f, fromColor, 0f, h, toColor,
        false);
    Graphics2D g2d = (Graphics2D) image.getGraphics();
    g2d.setPaint(gp);
    g2d.fillRect(0, 0, w, h);
    g2d.dispose();
    return image;
  }

  /**
   * The image is rebuilt only when the panel size changes; repeated repaints at, say, 300x30 reuse
   * the same image.
   */
  protected Image getGradientImage() {
    Dimension dim = getSize();

    if(image == null || image.getWidth(null) != dim.width
        || image.getHeight(null) != dim.height) {
      image = createGradientImage(dim.width, dim.height);
    }
    return image;
  }

  protected void paintComponent(Graphics g) {
    Image gImage = getGradientImage();
    g.drawImage(gImage, 0, 0, null);
    // Called after the image is drawn so the label paints over the gradient.
    super.paintComponent(g);
  }
}
