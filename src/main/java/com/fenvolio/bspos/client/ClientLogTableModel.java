/*
 * Read-only table model for a client's change log, with one ClienteLog per row and five columns:
 * when, which field, old value, new value and who made the change. BaseTableModel holds the rows,
 * and getValueAt maps each column index to a property of the row's entry. Column order in the
 * constructor must match the switch cases.
 */
package com.fenvolio.bspos.client;

import com.fenvolio.propsbs.persist.ClienteLog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

public class ClientLogTableModel extends BaseTableModel
{
    public ClientLogTableModel() {
        super(new TableColumn[] {
            new TableColumn(Basic.bundle.get("date"),150),
            new TableColumn(Basic.bundle.get("field"),120),
            new TableColumn(Basic.bundle.get("value"),200),
            new TableColumn(Basic.bundle.get("new value"),200),
            new TableColumn(Basic.bundle.get("user"),100),
        });
    }
    
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside 0..getRowCount()-1 yields an empty string rather than an exception.
        if(rowIndex<0 || rowIndex>= getRowCount()) return "";
        ClienteLog log = (ClienteLog) getItem(rowIndex);
        switch (columnIndex) {
            case 0:
                // A new formatter is built on each call, giving day/month/year then 24-hour hours
                // and minutes.
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                return f.format(log.getDate());
            case 1:
                // The stored field key is shown through the Inside.bundle lookup, not as the raw
                // key.
                return Inside.bundle.get(log.getField());
            case 2:
                return log.getValue();
            case 3:
                return log.getNewValue();
            case 4:
                return log.getUser().getUsername();
        }
        // Any column index other than 0 to 4 yields null.
        return null;
    }

}
