package com.fenvolio.propsui.lookup.columns;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Tipo de columna numerica de las tablas de busqueda: una columna declarada como {@code NumberCell.class}
 * se dibuja con este renderer (alineada a la derecha, con separador de miles y dos decimales, sin
 * decimales si el valor es entero).
 */
public class NumberCell extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Separators follow the default locale. Values with more than two decimals are rounded by
     * DecimalFormat's default HALF_EVEN mode.
     */
    private final DecimalFormat decimals = new DecimalFormat("#,##0.00");
    private final DecimalFormat integers = new DecimalFormat("#,##0");

    public NumberCell() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /** Texto de un valor numerico tal como lo muestra la celda. */
    public String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            BigDecimal number = (BigDecimal) value;
            // stripTrailingZeros decides: 12.00 shows as "12", 12.50 as "12.50", and 1200 (scale
            // -2) as "1,200".
            return number.stripTrailingZeros().scale() <= 0 ? integers.format(number) : decimals.format(number);
        }
        if (value instanceof Double || value instanceof Float) {
            // Double and Float always show two decimals, even when whole: 3.0 shows as "3.00".
            return decimals.format(value);
        }
        if (value instanceof Number) {
            // Integer, Long and other Number types show no decimals.
            return integers.format(value);
        }
        return value.toString();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // super applies the selection and focus colors; this only replaces its toString text.
        setText(format(value));
        setHorizontalAlignment(SwingConstants.RIGHT);
        return this;
    }
}
