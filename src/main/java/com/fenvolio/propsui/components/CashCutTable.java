package com.fenvolio.propsui.components;

import java.awt.Color;
import java.awt.FontMetrics;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tabla de las pantallas de consulta y captura: seleccion de un renglon,
 * columnas fijas y altura de renglon segun la fuente.
 */
public class CashCutTable extends JTable {

    public CashCutTable() {
        super();
        setFont(FontSettings.TABLE_FONT);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFillsViewportHeight(true);
        getTableHeader().setReorderingAllowed(false);
        // The row height is set from the font here. setupColumns and applyReportStyle set it
        // again.
        adjustRowHeight();
    }

    private void adjustRowHeight() {
        FontMetrics metrics = getFontMetrics(getFont());
        // The height is at least 20 pixels, otherwise font height plus 6: height 17 gives 23, and
        // height 12 gives 20.
        setRowHeight(Math.max(20, metrics.getHeight() + 6));
    }

    /**
     * Ajusta las columnas despues de poner el modelo: ninguna mas angosta que
     * su encabezado y sin reacomodo por el usuario.
     */
    public void setupColumns() {
        getTableHeader().setReorderingAllowed(false);
        FontMetrics metrics = getTableHeader().getFontMetrics(getTableHeader().getFont());
        TableColumnModel columns = getColumnModel();
        // Only columns present now are adjusted. Setting a new model recreates the columns and
        // drops these widths, so call this after setModel.
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            Object header = column.getHeaderValue();
            // The width is the header text plus 16 pixels of padding. A null header is measured as
            // empty.
            int width = metrics.stringWidth(header == null ? "" : header.toString()) + 16;
            // Columns are only widened. A wider preferred width already set is kept.
            if (column.getPreferredWidth() < width) {
                column.setPreferredWidth(width);
            }
            // The minimum is capped at 40, so a 90-pixel header gets minimum 40, and a 25-pixel
            // one gets 25.
            column.setMinWidth(Math.min(width, 40));
        }
        adjustRowHeight();
    }

    /** Estilo de tabla de reporte: sin lineas, sin foco y sin seleccion de celdas. */
    public void applyReportStyle() {
        setShowGrid(false);
        // Zero spacing removes the gaps that would show once the grid is hidden.
        setIntercellSpacing(new java.awt.Dimension(0, 0));
        setFocusable(false);
        // setCellSelectionEnabled(false) also turns off row and column selection, so no row can be
        // highlighted.
        setCellSelectionEnabled(false);
        setBackground(Color.WHITE);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        adjustRowHeight();
    }
}
