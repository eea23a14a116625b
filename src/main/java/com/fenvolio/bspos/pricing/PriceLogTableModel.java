/*
 * Presents ListaDePrecioDetLog entries as rows of five columns: date, field, old value, new value
 * and user. Each cell is read straight from the entry, and only the date is formatted.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.propsbs.persist.ListaDePrecioDetLog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class PriceLogTableModel extends BaseTableModel {
    
    public PriceLogTableModel() {
        super(new TableColumn[] {
            new TableColumn(Basic.messages.translate("date"), 150), 
            new TableColumn(Basic.messages.translate("field"), 120),
            new TableColumn(Basic.messages.translate("value"), 200),
            new TableColumn(Basic.messages.translate("new value"), 200),
            new TableColumn(Basic.messages.translate("user"), 100)
        });
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows give an empty string instead of throwing.
        if (row < 0 || row >= getRowCount())
            return "";
        ListaDePrecioDetLog item = (ListaDePrecioDetLog) getItem(row);
        switch (column) {
            case 0:
                // Day/month/year with 24-hour time. A new formatter is built per call, so no
                // formatter instance is shared between calls.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(item.getDate());
            case 1:
                return item.getField();
            case 2:
                return item.getValue();
            case 3:
                return item.getNewValue();
            case 4:
                return item.getUser();
        }
        // Columns beyond the fifth yield null.
        return null;
    }

}
