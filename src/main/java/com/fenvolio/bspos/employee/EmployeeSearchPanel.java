/*
 * Lists employees through the named query Empleado.findByNombreLike on column nombre, shows the
 * rows through EmployeeTableModel and opens EmployeeDialog for editing. A search text that parses
 * as an integer loads that single employee by id instead.
 */
package com.fenvolio.bspos.employee;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;

public class EmployeeSearchPanel extends EntityListBase {

    @Override
    protected String getQueryName() {
        return "Empleado.findByNombreLike";
    }

    @Override
    protected String getSearchColumn() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new EmployeeTableModel();
    }

    @Override
    protected Class getEditorClass() {
        return EmployeeDialog.class;
    }

    @Override
    protected void search(String searchText) {
        Integer id = null;
        try {
            // Any parse failure, such as "Ana", an empty text or a number beyond int range, leaves
            // id null and falls through to the inherited name search; "42" gives id 42.
            id = Integer.parseInt(searchText);
        } catch (Exception ex) {
        }
        // A numeric search text looks the employee up by id
        if (id != null) {
            try {
                this.tableModel.clearRows();
                this.tableModel.addRow(Empleado.findById(id));
                table.tableChanged(
                        new TableModelEvent(this.tableModel));
            } catch (AppException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            } finally {
                // Runs even if the lookup failed: focus goes back to the search box with its text
                // selected, so the next entry replaces it.
                searchField.requestFocusInWindow();
                searchField.selectAll();
            }
        } else {
            super.search(searchText);
        }
    }
}
