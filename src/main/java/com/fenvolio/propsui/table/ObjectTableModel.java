package com.fenvolio.propsui.table;

/** Modelo de tabla sobre una lista de renglones; el mismo papel que {@link BaseTableModel}. */
public abstract class ObjectTableModel extends BaseTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Hands the columns unchanged to BaseTableModel and adds no behaviour of its own.
     */
    public ObjectTableModel(TableColumn... columns) {
        super(columns);
    }
}
