/*
 * Serves the detail lines of an order to a JTable, in five columns: code, product, quantity, price
 * and assortment. Rows are read as PedidoDet from the base model. Quantity and assortment are the
 * editable columns, and their edits are passed to the OrderManager instead of being written to the
 * row. Any AppException from the manager is shown as a message, not thrown.
 */
package com.fenvolio.bspos.order.ui2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.logic.order.OrderManager;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PedidoDetTableModel extends BaseTableModel {

    /**
     * The manager that receives cell edits; it is set once in the constructor.
     */
    private OrderManager orderController;

    public PedidoDetTableModel(OrderManager o) {
        // Column widths are 80, 250, 100, 100 and 50. The index order must match the switches here
        // and in OrderDetailFrame.
        super(new TableColumn[]{
                    new TableColumn(Basic.INSTANCE.translate("code"), 80),
                    new TableColumn(Basic.INSTANCE.translate("product"), 250),
                    new TableColumn(Basic.INSTANCE.translate("quantity"), 100),
                    new TableColumn(Basic.INSTANCE.translate("price"), 100),
                    new TableColumn(Basic.INSTANCE.translate("assortment"), 50)});
        orderController = o;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
            case 1:
                return String.class;
            case 2:
            case 3:
                return BigDecimal.class;
            default:
                return Boolean.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only quantity (2) and assortment (4) can be edited; code, product and price are
        // read-only.
        switch (column) {
            case 0:
            case 1:
            case 3:
                return false;
            default:
                return true;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        PedidoDet det;

        // A row outside the range returns an empty string instead of throwing.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }

        det = (PedidoDet) getRow(row);

        switch (column) {
            case 0:
                return det.getProduct().getCode();
            case 1:
                return det.getProduct().getName();
            case 2:
                // Rounds to two decimals HALF_UP for display only: 2.345 shows as 2.35 and 1.5 as
                // 1.50, while the stored value is left as it is.
                return det.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 3:
                return det.getPrice().setScale(2, RoundingMode.HALF_UP);
            case 4:
                return det.getAssortment();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        PedidoDet d = null;
        try {
            if (row < 0 || row >= getRowCount()) {
                return;
            }
            d = (PedidoDet) getRow(row);
            switch (column) {
                case 2:
                    orderController.changeQuantity((BigDecimal) value, d);
                    break;

                case 4:
                    orderController.setAssortment((Boolean) value, d);
                    break;
            }
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }
}
