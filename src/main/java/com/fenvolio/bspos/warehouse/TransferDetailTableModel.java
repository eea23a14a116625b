/*
 * Table model listing the lines of a warehouse transfer as product code, product name and
 * quantity, reading each base-model row as an AlmacenTraspasoDet.
 */
package com.fenvolio.bspos.warehouse;

import com.fenvolio.propsbs.persist.AlmacenTraspasoDet;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransferDetailTableModel extends BaseTableModel {

    public TransferDetailTableModel() {

        super(new TableColumn[]{new TableColumn(Basic.instance.translate("code"), 100),
                    new TableColumn(Basic.instance.translate("product"), 300),
                    new TableColumn(Basic.instance.translate("quantity"), 100)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring column 2 as BigDecimal lets the table treat quantity as a number instead of
        // text.
        if (columnIndex == 2) {
            return BigDecimal.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // A row index out of range yields an empty string, while an unknown column yields null.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            AlmacenTraspasoDet d = (AlmacenTraspasoDet) getRow(rowIndex);
            switch (columnIndex) {
                case 0:
                    return d.getProduct().getCode();
                case 1:
                    return d.getProduct().getName();
                case 2:
                    // Quantity is rounded half up to two decimals for display; for example, 1.005
                    // becomes 1.01 and 3 becomes 3.00.
                    return d.getQuantity().setScale(2, RoundingMode.HALF_UP);
                default:
                    return null;
            }
        }
        return "";
    }
}
