/*
 * Paints an image loaded from a classpath resource, stretched to the panel's current size behind
 * its children; opacity is off, so no background fill is painted underneath.
 */
package com.fenvolio.bspos.billing;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {
  private final Image image;

  public BackgroundPanel(String resourcePath) {
    image = new ImageIcon(getClass().getResource(resourcePath)).getImage();
    setOpaque(false);
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    graphics.drawImage(image, 0, 0, getWidth(), getHeight(), this);
  }
}
