package com.fenvolio.propsui.table;

/**
 * Definicion de una columna de los modelos de tabla: el texto del encabezado y el ancho preferido
 * (en pixeles) que toma la columna cuando el modelo se enlaza a una tabla.
 */
public class TableColumn {

    /**
     * Both fields are final, so a column keeps its header and width for life. getHeader, getTitle,
     * getName and toString all return the same header.
     */
    private final String header;
    private final int width;

    public TableColumn(String header, int width) {
        this.header = header;
        this.width = width;
    }

    public String getHeader() {
        return header;
    }

    public String getTitle() {
        return header;
    }

    public String getName() {
        return header;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return header;
    }
}
