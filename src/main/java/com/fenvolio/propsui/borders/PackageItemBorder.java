/*
 * Adds a red circle with the component quantity near the top-right corner of the product button
 * border. It is drawn in the paintExtra step, after the product image and the band.
 */
package com.fenvolio.propsui.borders;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

/**
 * Borde de los botones de componente de un paquete: el del producto, con la cantidad del componente en
 * un circulo en la esquina superior derecha.
 */
public class PackageItemBorder extends ProductBorder {

    private static final long serialVersionUID = 1L;

    private final Number quantity;

    public PackageItemBorder(Number quantity, String code, String description, byte[] image) {
        super(code, description, image);
        this.quantity = quantity;
    }

    public Number getQuantity() {
        return quantity;
    }

    @Override
    protected void paintExtra(Graphics2D g2, int x, int y, int width, int height) {
        if (quantity == null) {
            return;
        }
        // BigDecimal values lose trailing zeros and exponent form, so 2.500 shows as 2.5 and 10.00
        // as 10.
        String text = quantity instanceof BigDecimal
                ? ((BigDecimal) quantity).stripTrailingZeros().toPlainString()
                : quantity.toString();
        FontMetrics fm = g2.getFontMetrics();
        // The circle's diameter is the larger of the text width and font height, plus 8. It sits 3
        // pixels in from the top and right, and the text is centered in it.
        int size = Math.max(fm.getHeight(), fm.stringWidth(text)) + 8;
        int cx = x + width - size - 3;
        int cy = y + 3;
        g2.setColor(new Color(200, 30, 30));
        g2.fillOval(cx, cy, size, size);
        g2.setColor(Color.WHITE);
        g2.drawString(text, cx + (size - fm.stringWidth(text)) / 2, cy + (size - fm.getHeight()) / 2 + fm.getAscent());
    }
}
