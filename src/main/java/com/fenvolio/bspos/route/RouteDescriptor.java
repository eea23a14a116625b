/*
 * Describes the route source for a shared cell component. It supplies the source name, two columns
 * with their titles, field names, types and widths, the field shown as label, and the named query
 * used to look a route up by id.
 */
package com.fenvolio.bspos.route;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class RouteDescriptor extends CellInfo {

    public String getSource() {
        return "ruta";
    }

    public String[] getColumnTitles() {
        return new String[]{Basic.labels.translate("id"), Basic.labels.translate("name")};
    }

    public String[] getColumnNames() {
        return new String[]{"id", "nombre"};
    }

    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class};
    }

    public Integer[] getColumnWidths() {
        return new Integer[]{50, 250};
    }

    /**
     * Must agree with the length of every column array above, which is two.
     */
    public int getColumnCount() {
        return 2;
    }

    public String getLabelField() {
        return "nombre";
    }

    protected String getFindByIdQuery() {
        return "Ruta.findById";
    }

    protected String getSearchTitle() {
        return Basic.labels.translate("search route");
    }
}
