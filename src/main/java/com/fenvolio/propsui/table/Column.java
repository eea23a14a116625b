package com.fenvolio.propsui.table;

/** Columna de los modelos de tabla con el nombre que usan algunas pantallas: encabezado y ancho. */
public class Column extends TableColumn {

    /**
     * The header and width are passed unchanged to TableColumn.
     */
    public Column(String header, int width) {
        super(header, width);
    }
}
