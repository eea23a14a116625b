/*
 * Presents Rfcs rows in three translated columns, rfc, business name and status, with widths 80,
 * 250 and 50. Column 2 reports Boolean as its class and returns getActive, so the two agree; every
 * other column is String.
 */
package com.fenvolio.bspos.rfc;

import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class RfcTableModel extends EntityForm {

    public RfcTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.INSTANCE.translate("rfc"), 80),
            new TableColumn(Basic.INSTANCE.translate("business name"), 250),
            new TableColumn(Basic.INSTANCE.translate("status"), 50)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 2) {
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row yields an empty string instead of an exception.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        Rfcs oRfc = (Rfcs) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return oRfc.getRfc();
            case 1:
                return oRfc.getBusinessName();
            case 2:
                return oRfc.getActive();
            default:
                return null;
        }
    }
}
