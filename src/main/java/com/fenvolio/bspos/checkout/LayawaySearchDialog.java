/*
 * Search definition for picking an active layaway of the current store. getSource supplies a
 * derived table joining apartado with cliente to get the client name. The other methods describe
 * the three columns shown, the search on client name, an extra status filter and the query name
 * used to look up a chosen id.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

@SuppressWarnings("serial")
public class LayawaySearchDialog extends CellInfo {

    @Override
    public String getSource() {

        // The derived table, aliased A, keeps only rows whose status is 'in force' and whose store
        // id equals the current store's id, read from AppContext on each call.
        return  "( select A.*, B.nombre nombre_cliente " + 
                "  from apartado A join cliente B " +
                "                   on B.id = A.cliente_id "
                     + " where A.estatus = 'in force'"  +
                "    and A.sucursal_id = " + AppContext.instance.store.getId()  + ") A ";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{Basic.basicTexts.translate("separate"), Basic.basicTexts.translate("id"), Basic.basicTexts.translate("client")};
    }

    @Override
    public String[] getColumnNames() {
        // These must match the derived table's output columns and line up position by position
        // with the titles, classes and widths: id, cliente_id, nombre_cliente.
        return new String[]{"id", "cliente_id", "nombre_cliente"};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, Integer.class, String.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{50, 50, 250};
    }

    @Override
    public int getDefaultColumn() {
        // Index 2 is nombre_cliente, the same column getSearchColumn names.
        return 2;
    }

    @Override
    public String getSearchColumn() {
        return "nombre_cliente";
    }

    @Override
    public String getFilterClause() {	
        // Repeats the status condition already inside getSource.
        return " estatus = 'in force' ";
    }

    @Override
    protected String getFindByIdQuery() {
        return "Apartado.findById";
    }

    @Override
    protected String getDialogTitle() {
        return Basic.basicTexts.translate("search separate");
    }
       
}
