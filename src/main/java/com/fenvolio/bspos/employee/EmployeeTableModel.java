/*
 * Shows Empleado rows as five columns (id, name, address, post and status), with captions taken
 * from Basic.messages and values read from the row's employee.
 */
package com.fenvolio.bspos.employee;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class EmployeeTableModel extends EntityForm {

    public EmployeeTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.messages.get("id"), 50),
            new TableColumn(Basic.messages.get("name"), 300),
            new TableColumn(Basic.messages.get("address"), 100),
            new TableColumn(Basic.messages.get("post"), 100),
            new TableColumn(Basic.messages.get("status"), 50)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            // Only the status column reports Boolean, matching the isActive value that getValueAt
            // returns for index 4; every other column reports String.
            case 4:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside the current count yields an empty string instead of reaching getEntityAt.
        if (rowIndex < 0 || rowIndex >= (this.getRowCount())) {
            return "";
        }
        Empleado employee = (Empleado) this.getEntityAt(rowIndex);
        switch (columnIndex) {
            case 0:
                return employee.getId();
            case 1:
                return employee.getName();
            case 2:
                return employee.getAddress();
            case 3:
                return employee.getPost();
            case 4:
                return employee.isActive();
            // Column indexes above 4 yield null.
            default:
                return null;
        }
    }
}
