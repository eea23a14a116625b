/*
 * Paints a product tile: the product image fills the area through an ImageBorder, then a
 * translucent dark band across the bottom holds the code and description. Both are in bold white
 * text, each cut to fit the width. Subclasses draw on top in paintExtra, which receives the same
 * graphics copy with the bold font and white color still set.
 */
package com.fenvolio.propsui.borders;

import com.fenvolio.propsui.border.ImageBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Borde de los botones de producto: la imagen del producto de fondo, y encima una banda con la clave y
 * la descripcion.
 */
public class ProductBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    /**
     * Black with alpha 150 of 255, so the image shows through the band.
     */
    private static final Color BAND = new Color(0, 0, 0, 150);

    private final String code;
    private final String description;
    private final ImageBorder image;

    public ProductBorder(String code, String description, byte[] image) {
        this.code = code;
        this.description = description;
        this.image = new ImageBorder(image);
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        image.paintBorder(c, g, x, y, width, height);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Uses a bold form of the component font, or a 12-point bold sans-serif when the
            // component has none.
            g2.setFont(c.getFont() != null ? c.getFont().deriveFont(Font.BOLD) : new Font(Font.SANS_SERIF, Font.BOLD, 12));
            FontMetrics fm = g2.getFontMetrics();
            // The band holds two text lines plus 4 pixels, and the first baseline sits 2 pixels
            // below its top.
            int band = fm.getHeight() * 2 + 4;
            g2.setColor(BAND);
            g2.fillRect(x, y + height - band, width, band);
            g2.setColor(Color.WHITE);
            int baseline = y + height - band + fm.getAscent() + 2;
            g2.drawString(fit(code, fm, width - 6), x + 3, baseline);
            g2.drawString(fit(description, fm, width - 6), x + 3, baseline + fm.getHeight());
            paintExtra(g2, x, y, width, height);
        } finally {
            g2.dispose();
        }
    }

    /** Lo que las subclases agregan encima (por ejemplo la cantidad del componente de un paquete). */
    protected void paintExtra(Graphics2D g2, int x, int y, int width, int height) {
    }

    /** Recorta el texto con "..." para que quepa en el ancho dado. */
    protected static String fit(String text, FontMetrics fm, int width) {
        if (text == null) {
            return "";
        }
        if (fm.stringWidth(text) <= width) {
            return text;
        }
        String dots = "...";
        int end = text.length();
        // Drops one character at a time until the rest plus the dots fits. If no prefix fits, only
        // the dots are returned, and these may still be wider than the limit.
        while (end > 0 && fm.stringWidth(text.substring(0, end) + dots) > width) {
            end--;
        }
        return text.substring(0, end) + dots;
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
