/*
 * Lists supplier payments in a three-column table of date, description and total, with translated
 * headers. getValueAt casts each stored row to PagoProveedor, and the description column shows the
 * payment's observation. Only the total column is typed BigDecimal.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class SupplierPaymentTableModel extends BaseTableModel {

    public SupplierPaymentTableModel() {
        super(new TableColumn[]{
                    new TableColumn(Basic.texts.translate("date"), 80),
                    new TableColumn(Basic.texts.translate("description"), 200),
                    new TableColumn(Basic.texts.translate("total"), 120),});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 2) return BigDecimal.class;
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows outside the model's range give an empty string, and an unknown column on a valid
        // row gives null.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            PagoProveedor item = (PagoProveedor) getRow(rowIndex);
            switch (columnIndex) {
                case 0: {
                    // Dates render as dd/MM/yyyy through a formatter created on every call.
                    return (new SimpleDateFormat("dd/MM/yyyy")).format(item.getDate());
                }
                case 1: {
                    return item.getObservation();
                }
                case 2: {
                   return item.getTotal();
                }
            }
        } else {
            return "";
        }
        return null;
    }
}
