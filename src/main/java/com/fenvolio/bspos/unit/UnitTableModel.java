/*
 * Table model for units with translated columns "code" (width 50), "name" (width 250) and "status"
 * (width 50). Column 2 holds the unit's active flag and is declared Boolean; every other column is
 * declared String.
 */
package com.fenvolio.bspos.unit;

import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class UnitTableModel extends EntityForm {

    public UnitTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("code"), 50),
            new TableColumn(Basic.instance.translate("name"), 250),
            new TableColumn(Basic.instance.translate("status"), 50)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 2:
                return Boolean.class;
        }

        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside 0..getRowCount()-1 yields an empty string instead of reaching
        // getEntityAt.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        UnidadM row = (UnidadM) getEntityAt(rowIndex);

        switch (columnIndex) {
            case 0:
                return row.getCode();
            case 1:
                return row.getName();
            case 2:
                return row.isActive();
        }

        // Any column index other than 0, 1 or 2 gives null.
        return null;
    }
    
}
