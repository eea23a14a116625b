/*
 * Searches active employees by name, showing id, name and post, sorted by name. The initial text
 * fills the search field, and the chosen key is turned back into an Empleado.
 */
package com.fenvolio.bspos.employee2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

/** Busqueda de empleados activos por nombre o puesto; devuelve el Empleado elegido. */
public class EmployeeSearchDialog extends CellInfo {

    public EmployeeSearchDialog() {
        this("");
    }

    /** La busqueda empieza con ese texto. */
    public EmployeeSearchDialog(String text) {
        super();
        // Text is set only when it is non-null and the base class has created searchField.
        if (text != null && searchField != null) {
            searchField.setText(text);
        }
    }

    @Override
    protected String getSource() {
        // The left join keeps employees without a post, whose post column is then null.
        return "(select e.id, e.nombre, p.nombre as puesto from empleado e left join puesto p on p.id = e.puesto_id"
                + " where e.activo = true) A";
    }

    @Override
    protected String[] getColumnTitles() {
        return new String[]{
            Basic.bundle.translate("id"),
            Basic.bundle.translate("name"),
            Basic.bundle.translate("post")
        };
    }

    @Override
    protected String[] getColumnNames() {
        return new String[]{"id", "nombre", "puesto"};
    }

    @Override
    protected Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class, String.class};
    }

    @Override
    protected Integer[] getColumnWidths() {
        return new Integer[]{50, 300, 150};
    }

    @Override
    protected String getSearchColumn() {
        // Typed text is matched against the employee name, not the post.
        return "nombre";
    }

    @Override
    protected String getSortColumn() {
        return "nombre";
    }

    @Override
    protected Object resolveSelection(Object key) throws AppException {
        // A numeric key is loaded as an Empleado by its int value; any other key yields null.
        return key instanceof Number ? Empleado.findById(((Number) key).intValue()) : null;
    }

    @Override
    protected String getSearchTitle() {
        return Basic.bundle.translate("search employee");
    }
}
