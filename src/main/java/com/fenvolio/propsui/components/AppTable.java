/*
 * JTable preset with the shared table font, 22-pixel rows and single-row selection.
 */
package com.fenvolio.propsui.components;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Tabla de las pantallas de existencias.
 */
public class AppTable extends JTable {

    public AppTable() {
        super();
        setFont(FontSettings.TABLE_FONT);
        setRowHeight(22);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFillsViewportHeight(true);
        // Users cannot drag columns, so view column order always matches the model's.
        getTableHeader().setReorderingAllowed(false);
    }
}
