/*
 * A lookup panel over the existencia table. getSource supplies a subquery aliased A, and the other
 * overrides choose the five displayed columns, the search column, the label field and the filters
 * that depend on the branch. The titles, column names, classes and widths are matched by position,
 * so a column added to one array must be added to all four. The constructor runs a search at once
 * when it is given a non-empty filter.
 */
package com.fenvolio.bspos.m.productsearch;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.lookup.columns.NumberCell;
import com.fenvolio.propsui.text.Basic;

public class ExistenceSearchPanel extends CellInfo {

    /**
     * If there is no search field, or the filter is null or empty, the panel opens without
     * searching; otherwise the filter is typed in and searched immediately.
     */
    public ExistenceSearchPanel(String filter) {
        super();
        if (searchField == null || filter == null || filter.isEmpty())
            return;
        searchField.setText(filter);
        runSearch();
    }

    @Override
    public String getSource() {
        // nombre is rebuilt as "name, unit", so a product named Nail with unit KG shows as "Nail,
        // KG".
        return "  (select id, clave, nombre || ', ' || unidad_m nombre,         ubicacion, cantidad, sucursal_id, materia_prima, unidad_m, cantidad_otros    from existencia) A ";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{
                Basic.messages.translate("code"), Basic.messages.translate("name"),
                Basic.messages.translate("location"), Basic.messages.translate("quantity"),
                Basic.messages.translate("warehouse")};
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{
                "clave", "nombre", "ubicacion",
                "cantidad", "cantidad_otros"};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{
                String.class,
                String.class,
                String.class,
                NumberCell.class,
                NumberCell.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{50, 250, 20, 50, 50};
    }

    @Override
    public int getDefaultColumn() {
        return 2;
    }

    @Override
    public String getLabelField() {
        return "nombre";
    }

    @Override
    public String getSearchColumn() {
        return "nombre, unidad_m";
    }

    @Override
    protected String getFindByIdQuery() {
        return "Producto.findById";
    }

    @Override
    protected String getExtraFilter() {
        // When the branch sells without stock or ignores stock, the extra filter is empty;
        // otherwise a non-empty one is returned.
        if (AppContext.instance.branch.sellsWithoutStock() || AppContext.instance.branch.ignoresStock())
            return "";
        return "1";
    }

    @Override
    public Integer getSearchMode() {
        return 3;
    }

    @Override
    protected String getSearchTitle() {
        return Basic.messages.translate("search existance");
    }

    @Override
    public String getWarehouseFilter() {
        // Keeps rows that belong to the current branch, plus rows of any branch whose
        // cantidad_otros is above zero.
        return " (sucursal_id = " + AppContext.instance.branch.getId()
                + " or cantidad_otros > 0) ";
    }

    @Override
    protected String getStockFilter() {
        return "cantidad_otros >= 1";
    }

}
