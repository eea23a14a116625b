/*
 * Table model for order lines, showing code, product, quantity, unit, price and total for each
 * PedidoDet row held by the base model.
 */
package com.fenvolio.bspos.orders2;

import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OrderDetailTableModel extends BaseTableModel {

    public OrderDetailTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.INSTANCE.get("code"), 80),
            new TableColumn(Basic.INSTANCE.get("product"), 350),
            new TableColumn(Basic.INSTANCE.get("quantity"), 80),
            new TableColumn(Basic.INSTANCE.get("um"), 40),
            new TableColumn(Basic.INSTANCE.get("price"), 80),
            new TableColumn(Basic.INSTANCE.get("total"), 80)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Code, product and unit are text, and every other index, unknown ones included, reports
        // BigDecimal.
        switch (columnIndex) {
            case 0:
            case 1:
            case 3:
                return String.class;
        }
        return BigDecimal.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        BigDecimal amount;
        // An out-of-range row renders as an empty string instead of throwing.
        if ((rowIndex >= 0) && (rowIndex < getRowCount())) {
            PedidoDet ventaDet = (PedidoDet) getRow(rowIndex);
            switch (columnIndex) {
                case 0:
                    return ventaDet.getProduct().getCode();
                case 1:
                    return ventaDet.getProduct().getName();
                case 2:
                    // Numbers show two decimals rounded half up, so 2.345 becomes 2.35 and 1.5
                    // becomes 1.50.
                    return ventaDet.getQuantity().setScale(2, RoundingMode.HALF_UP);
                case 3:
                    return ventaDet.getProduct().getUnit();
                case 4:
                    amount = ventaDet.getPrice();
                    return amount.setScale(2, RoundingMode.HALF_UP);
                case 5:
                    amount = ventaDet.getTotal();
                    return amount.setScale(2, RoundingMode.HALF_UP);
            }
        } else {
            return "";
        }
        // Reached only for a column index outside 0 to 5.
        return null;
    }
}
