/*
 * Search definition for picking an active quotation of the current branch. A subquery joins each
 * quotation to its client to get the client's name. The column methods return parallel arrays:
 * entry i of the titles, names, classes and widths describes the same column, in the order
 * quotation id, client id, client name.
 */
package com.fenvolio.bspos.quotation;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class QuotSearch extends CellInfo {
    @Override
    public String getSource() {
        // The branch id is read on every call, so the subquery always follows the current branch.
        // It is wrapped in parentheses and aliased A.
        return  "( select A.*, B.nombre nombre_cliente " 
              + "  from cotizacion A join cliente B "
              + "                      on B.id = A.cliente_id "
              + " where A.estatus = 'active' "
              + "   and A.sucursal_id = " + AppContext.INSTANCE.branch.getId() + 
                     " ) A ";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{ 
            Basic.INSTANCE.get("quot"),
            Basic.INSTANCE.get("id"),
            Basic.INSTANCE.get("client")
        };
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
            "id", "cliente_id", "nombre_cliente"
        };
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[] {
            Integer.class, Integer.class, String.class
        };
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[] {
            50, 50, 250
        };
    }

    @Override
    public int getDefaultColumn() {
        // Index 2 is nombre_cliente, so the client name column is the default.
        return 2;
    }

    @Override
    public String getLabelField() {
        return "nombre_cliente";
    }

    @Override
    protected String getFindByIdQuery() {
        return "Cotizacion.findById";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.INSTANCE.get("search quot");
    }
}
