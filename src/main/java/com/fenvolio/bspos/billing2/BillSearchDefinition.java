/*
 * Defines a bill lookup for CellInfo: a derived table joining factura to cliente for id, folio,
 * serie and client name, plus the titles, names, classes and widths of its columns.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class BillSearchDefinition extends CellInfo {

    @Override
    public String getSource() {
        // The subquery is aliased A, so its columns are reachable as A.id, A.folio and so on, with
        // the client name exposed as nombre_cliente.
        return "(select A.id, A.folio, A.serie, B.nombre nombre_cliente "
                + " from factura A join cliente B "
                + "                 on B.id = A.cliente_id) A";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{Basic.BUNDLE.get("id"),
                    Basic.BUNDLE.get("client"),
                    Basic.BUNDLE.get("folio"),
                    Basic.BUNDLE.get("serie")};
    }

    @Override
    public String[] getColumnNames() {
        // Titles, names, classes and widths line up index by index, so index 2 is folio, matching
        // getDefaultColumn and getSortColumn.
        return new String[]{
            "id", "nombre_cliente",
            "folio", "serie"};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class, String.class, String.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{50, 250, 80, 80};
    }

    @Override
    public int getDefaultColumn() {
        return 2;
    }

    @Override
    public String getSortColumn() {
        return "folio";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.BUNDLE.get("search bill");
    }

    @Override
    protected String getFindByIdQuery() {
        return "Factura.findById";
    }

}
