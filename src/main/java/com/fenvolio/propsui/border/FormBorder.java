/*
 * Paints a rounded frame and an optional logo in the bottom-right corner, each only when its color
 * or image was given. The image goes down first so the frame is drawn over it. All drawing happens
 * on a copy of the graphics that is disposed afterwards, so the antialias hint and stroke do not
 * reach the caller.
 */
package com.fenvolio.propsui.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Borde de las ventanas de venta y compra: un marco redondeado del color configurado y, si hay, la
 * imagen de fondo configurada (logotipo) en la esquina inferior derecha. Con {@code wide} el marco es
 * mas grueso (formularios de pago, ventanas completas).
 */
public class FormBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final boolean wide;
    private final Color color;
    private final Image image;

    public FormBorder(boolean wide, Color color, Image image) {
        this.wide = wide;
        this.color = color;
        this.image = image;
    }

    private int thickness() {
        // Frame stroke width; the insets add 2 to it, giving 5 or 8 pixels on each side.
        return wide ? 6 : 3;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (image != null) {
                int iw = image.getWidth(null);
                int ih = image.getHeight(null);
                if (iw > 0 && ih > 0) {
                    // The logo is shrunk to fit a square a quarter of the smaller side and is
                    // never enlarged. In a 400 by 300 area the limit is 75, so a 200 by 100 image
                    // scales by 0.375 to 75 by 37, placed thickness plus 4 pixels inside the
                    // bottom and right edges.
                    int max = Math.max(1, Math.min(width, height) / 4);
                    double scale = Math.min(1.0, Math.min((double) max / iw, (double) max / ih));
                    int w = (int) (iw * scale);
                    int h = (int) (ih * scale);
                    int t = thickness() + 4;
                    g2.drawImage(image, x + width - w - t, y + height - h - t, w, h, null);
                }
            }
            if (color != null) {
                int t = thickness();
                g2.setColor(color);
                g2.setStroke(new BasicStroke(t));
                // A stroke is centered on its path, so the rectangle is inset by half the
                // thickness to keep the whole line inside the bounds.
                g2.drawRoundRect(x + t / 2, y + t / 2, width - t, height - t, 12, 12);
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        int t = thickness() + 2;
        return new Insets(t, t, t, t);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        int t = thickness() + 2;
        insets.set(t, t, t, t);
        return insets;
    }
}
