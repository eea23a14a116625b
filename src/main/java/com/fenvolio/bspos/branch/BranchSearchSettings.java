/*
 * Defines a branch lookup for a search cell. It reads id and nombre from sucursal, shows them as a
 * numeric and a text column, and uses nombre both as the label and as the sort order.
 */
package com.fenvolio.bspos.branch;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

/** Busqueda de sucursales (id, nombre) para los paneles de filtros: la condicion {@code sucursal_id}. */
public class BranchSearchSettings extends CellInfo {

    @Override
    public String getSource() {
        // The subquery is wrapped as derived table A, so callers see only these two columns.
        return "( select id, nombre from sucursal ) A";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{Basic.instance.translate("id"), Basic.instance.translate("name")};
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"id", "nombre"};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{50, 250};
    }

    @Override
    public int getColumnCount() {
        // This count matches the two entries in each of the title, name, class and width arrays.
        return 2;
    }

    @Override
    protected String getLabelField() {
        return "nombre";
    }

    @Override
    public String getSortColumn() {
        return "nombre";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.instance.translate("search branch");
    }
}
