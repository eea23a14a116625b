/*
 * Table model for the warehouse list, showing id, name, branch name and active status for each
 * Almacen in the inherited rows list.
 */
package com.fenvolio.bspos.warehouse;

import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class WarehouseTableModel extends EntityForm{

    public WarehouseTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("id"), 60),
            new TableColumn(Basic.instance.translate("name"), 120),
            new TableColumn(Basic.instance.translate("branch"), 350),
            new TableColumn(Basic.instance.translate("status"), 50)});
    }

    @Override
    public Class<?> getColumnClass(int column) {

        switch (column) {
            // Column 3 is Boolean, so a standard Swing table draws the active flag as a check box.
            case 3:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index out of range yields an empty string, while an unknown column yields null.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {

            Almacen a = (Almacen) rows.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return a.getId();
                case 1:
                    return a.getName();
                case 2:
                    // Requires each warehouse to have a branch.
                    return a.getBranch().getName();
                case 3:
                    return a.isActive();
                default:
                    return null;
            }
        }
        return "";
    }
}
