/*
 * Maps each order summary row to five display columns for the order list: a formatted date, two
 * ids, the client name and a translated status.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

/**
 * orders table model
 */
public class OrderItemsTableModel extends BaseTableModel {

    /**
     * the constructor
     */
    public OrderItemsTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.TEXT.translate("date"), 120),
            new TableColumn(Basic.TEXT.translate("folio"), 80),
            new TableColumn(Basic.TEXT.translate("id"), 60),
            new TableColumn(Basic.TEXT.translate("client"), 350),
            new TableColumn(Basic.TEXT.translate("status"), 100),});
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row index out of range gives an empty string instead of failing on the cast.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary i = (com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary) getRow(row);
        switch (col) {
            case 0:
                // A new formatter is made for each call and shows day/month/year with 24-hour
                // time.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(i.getDate());
            case 1:
                return i.getId();
            case 2:
                return i.getClientId();
            case 3:
                return i.getClientName();
            case 4:
                // The status enum's name serves as the translation key for Inside.TEXT.
                return Inside.TEXT.translate(i.getStatus().name());
        }
        return null;
    }
}
