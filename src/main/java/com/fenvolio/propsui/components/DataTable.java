package com.fenvolio.propsui.components;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Tabla de datos de un documento (un renglon seleccionable a la vez).
 */
public class DataTable extends JTable {

    public DataTable() {
        super();
        setFont(FontSettings.TABLE_FONT);
        // Fixed 22-pixel rows like AppTable. The height does not follow the font.
        setRowHeight(22);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFillsViewportHeight(true);
        getTableHeader().setReorderingAllowed(false);
    }
}
