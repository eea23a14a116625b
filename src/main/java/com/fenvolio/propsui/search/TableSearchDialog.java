package com.fenvolio.propsui.search;

/**
 * Busqueda en una tabla de la base de datos, descrita con el vocabulario de las busquedas de productos:
 * {@link #getTableName()}, {@link #getSearchColumnCount()}, {@link #getOrderColumn()},
 * {@link #getWhereClause()}, {@link #getFindQuery()} (y los encabezados, columnas, tipos y anchos de
 * {@link com.fenvolio.propsui.cell.CellInfo}; el titulo con {@code getDialogTitle()}).
 */
public class TableSearchDialog extends SearchDialog {

    private static final long serialVersionUID = 1L;

    public TableSearchDialog() {
        super();
    }

    /** Tabla de la que se busca. */
    protected String getTableName() {
        return null;
    }

    /** Cuantas de las primeras columnas se ofrecen para buscar. */
    protected int getSearchColumnCount() {
        // This calls super, not getColumnCount(). getColumnCount is overridden to return this
        // method, so calling it would recurse without end.
        return super.getColumnCount();
    }

    /** Orden de los resultados. */
    protected String getOrderColumn() {
        return null;
    }

    /** Condicion fija de la busqueda. */
    protected String getWhereClause() {
        return null;
    }

    /** Consulta con nombre {@code X.findById} que da la entidad elegida. */
    protected String getFindQuery() {
        return null;
    }

    /**
     * Each override below routes a CellInfo hook to the method named in the product-search
     * vocabulary.
     */
    @Override
    protected String getSource() {
        return getTableName();
    }

    @Override
    protected int getColumnCount() {
        return getSearchColumnCount();
    }

    @Override
    protected String getSortColumn() {
        return getOrderColumn();
    }

    @Override
    protected String getFilterClause() {
        return getWhereClause();
    }

    @Override
    protected String getFindByIdQuery() {
        return getFindQuery();
    }
}
