package com.fenvolio.propsui.table;

/** Columna de los modelos de tabla con el nombre que usan algunas pantallas: encabezado y ancho. */
public class ColumnSpec extends TableColumn {

    /**
     * Takes the same header and width as TableColumn and adds nothing else.
     */
    public ColumnSpec(String header, int width) {
        super(header, width);
    }
}
