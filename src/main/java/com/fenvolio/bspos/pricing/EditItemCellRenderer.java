package com.fenvolio.bspos.pricing;

import com.fenvolio.propsbs.pricing.PricedProduct;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Celda del producto en las tablas de precios: su nombre, en rojo si su precio base quedo
 * debajo del costo y en verde si tiene precio fijo o descuento ({@link ProductCellRenderer});
 * la clave del producto como ayuda.
 */
public class EditItemCellRenderer implements TableCellRenderer {

    private final ProductCellRenderer renderer = new ProductCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component c = renderer.getTableCellRendererComponent(table, value == null ? "" : value, isSelected, hasFocus,
                row, column);
        if (c instanceof JComponent) {
            ((JComponent) c).setToolTipText(value instanceof PricedProduct ? ((PricedProduct) value).getCode() : null);
        }
        return c;
    }
}
