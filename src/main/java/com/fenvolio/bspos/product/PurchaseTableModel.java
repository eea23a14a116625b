/*
 * Shows purchase records as read-only rows of date, user, provider and purchase id; out-of-range
 * rows read as empty text and unknown columns as null.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class PurchaseTableModel extends BaseTableModel {

    public PurchaseTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("date"), 100),
            new TableColumn(Basic.labels.translate("user"), 100),
            new TableColumn(Basic.labels.translate("provider"), 350),
            new TableColumn(Basic.labels.translate("purchase"), 100)});
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        // Each row must be a Compra, or the cast fails.
        Compra operation = (Compra) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                // The date shows day/month/year only, with no time.
                return new SimpleDateFormat("dd/MM/yyyy").format(operation.getDate());
            case 1:
                return operation.getUser();
            case 2:
                return operation.getProvider();
            case 3:
                // The purchase column holds the record's id.
                return operation.getId();
        }
        return null;
    }
}
