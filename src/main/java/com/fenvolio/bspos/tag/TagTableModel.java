/*
 * Table model for tags with two columns, translated "name" (width 250) and "status" (width 100).
 * Column 1 holds the tag's active flag and is declared Boolean; every other column is declared
 * String.
 */
package com.fenvolio.bspos.tag;

import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class TagTableModel extends EntityForm {

    public TagTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("name"), 250),
            new TableColumn(Basic.instance.translate("status"), 100)
        });

    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 1:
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

        Etiqueta row = (Etiqueta) getEntityAt(rowIndex);

        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return row.isActive();
        }

        // Any column other than 0 or 1 gives null.
        return null;
    }

}
