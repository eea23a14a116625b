/*
 * Maps product change-log records to five read-only columns: when the change happened, what
 * changed, the value before and after, and who made it.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.persist.ProductoLog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class ProductLogTableModel extends BaseTableModel {

    public ProductLogTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("date"), 150),
            new TableColumn(Basic.labels.translate("field"), 120),
            new TableColumn(Basic.labels.translate("value"), 200),
            new TableColumn(Basic.labels.translate("new value"), 200),
            new TableColumn(Basic.labels.translate("user"), 100)});
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        ProductoLog productLog = (ProductoLog) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                // Dates show as day/month/year plus 24-hour hours and minutes, and a new formatter
                // is built for each cell.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(productLog.getDate());
            case 1:
                // The field column joins the changed entity and the field name with a single
                // space.
                return productLog.getEntity() + " " + productLog.getField();
            case 2:
                return productLog.getOldValue();
            case 3:
                return productLog.getNewValue();
            case 4:
                return productLog.getUser();
            // Indexes beyond the five columns yield null.
            default:
                return null;
        }
    }

}
