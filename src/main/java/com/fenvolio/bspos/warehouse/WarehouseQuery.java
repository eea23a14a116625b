/*
 * Search definition for picking a warehouse of one branch: two columns, id and nombre, with
 * titles, types and widths, sorted by nombre, over a subquery limited to the given branch id.
 */
package com.fenvolio.bspos.warehouse;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class WarehouseQuery extends CellInfo {

    private Integer branchId;
    
    public WarehouseQuery(Integer branchId) {
        this.branchId = branchId;
    }

    @Override
    public String getSource() {
        // The branch id is joined into the text as is, so branch 4 gives "... where sucursal_id =
        // 4) A"; a null branchId produces "= null", which matches no row in SQL.
        return "( select * " +
                " from almacen where sucursal_id = "+branchId+") A";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{Basic.instance.translate("id"),Basic.instance.translate("name")};
    }

    @Override
    public String[] getColumnNames() {
        // The names, titles, classes and widths are parallel arrays of length 2, matching
        // getColumnCount.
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
        return 2;
    }

    @Override
    public String getSortColumn() {
        return "nombre";
    }

    @Override
    protected String getFindByIdQuery() {
        return "Almacen.findById";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.instance.translate("search warehouse");
    }
}
