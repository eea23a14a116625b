/*
 * Paints a picture scaled to fit the component's bounds, keeping its aspect ratio and centering it
 * in the leftover space. It takes no insets and reports itself as not opaque, so it serves as a
 * background under the component's content. Byte input is decoded once in the constructor, and a
 * null image makes painting a no-op.
 */
package com.fenvolio.propsui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.border.AbstractBorder;

/**
 * Borde que pinta una imagen (foto de cliente, imagen de producto) ajustada al componente y centrada,
 * conservando su proporcion. Sin imagen (bytes nulos o ilegibles) no pinta nada.
 */
public class ImageBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final Image image;

    public ImageBorder(byte[] data) {
        this(read(data));
    }

    public ImageBorder(Image image) {
        this.image = image;
    }

    private static Image read(byte[] data) {
        // Null or empty data, a read error (logged as a warning) and data ImageIO cannot decode
        // all leave the image null.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.WARNING, ex.getMessage(), ex);
            return null;
        }
    }

    public Image getImage() {
        return image;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (image == null) {
            return;
        }
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        if (iw <= 0 || ih <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // The smaller ratio wins, so the image may grow or shrink. A 40 by 40 image in a 100 by 50
        // area scales by 1.25 to 50 by 50 and starts 25 pixels from the left.
        double scale = Math.min((double) width / iw, (double) height / ih);
        int w = (int) Math.round(iw * scale);
        int h = (int) Math.round(ih * scale);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(image, x + (width - w) / 2, y + (height - h) / 2, w, h, null);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
