/*
 * Draws table cells as labels and colours PricedProduct values by their flags. Alerted items are
 * red, highlighted ones dark green and others black. Product cells get a light grey background
 * when selected, and otherwise white on even rows and the table's own background on odd rows. One
 * instance serves every cell, so each call resets the colours it uses.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.pricing.PricedProduct;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.FontSettings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProductCellRenderer extends CaptionLabel2 implements TableCellRenderer {

    
    public ProductCellRenderer() {
        super();
        // The cell font is applied only when an application context exists; otherwise the label
        // keeps its default font.
        if (AppContext.current != null)
            applyCellFont();
        // Opaque so the backgrounds set below are actually painted.
        setOpaque(true);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be non-null, since its text is read first.
        setText(value.toString());
        if (value instanceof PricedProduct) {
            PricedProduct p = (PricedProduct) value;
            // Alerted takes precedence over highlighted when both are set.
            if (p.isAlerted())
                setForeground(Color.RED);
            else if (p.isHighlighted())
                setForeground(new Color(0,102,51,255));
            else
                setForeground(Color.BLACK);
            if (isSelected)
                setBackground(Color.LIGHT_GRAY);
            else {
                // Row 0 is white, row 1 uses the table background, row 2 is white again, and so
                // on.
                if (row % 2 == 0)
                    setBackground(Color.WHITE);
                else
                    setBackground(table.getBackground());
            }
        }
        else {
            // Only the foreground is reset for other values; the background stays as last set on
            // this shared instance.
            setForeground(Color.BLACK);
        }
        return this;
    }
    
    
    private void applyCellFont() {
        setFont(FontSettings.cellFont);
    }
    
}
