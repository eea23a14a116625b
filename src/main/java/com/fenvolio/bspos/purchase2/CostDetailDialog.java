/*
 * Shows a read-only breakdown of a purchase order's detail lines with a grand total beneath it.
 * The constructor walks the controller's details once, adding one table row per PedidoDeCompraDet
 * (product, quantity, cost, cost mode, unit cost, total) while summing each line total. The table
 * goes in the center, and a right-aligned label with the sum goes at the bottom.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.purchase.PurchaseOrderController;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** El desglose del total del pedido: por renglon, cantidad, costo, factor, costo unitario e importe. */
public class CostDetailDialog extends BaseDialog {

    public CostDetailDialog(PurchaseOrderController controller) {
        DefaultTableModel model = new DefaultTableModel(new Object[] { Basic.INSTANCE.text("product"),
                Basic.INSTANCE.text("quantity"), Basic.INSTANCE.text("cost"), Basic.INSTANCE.text("factor"),
                Basic.INSTANCE.text("unit cost"), Basic.INSTANCE.text("total") }, 0);
        // The sum starts at zero, so an order with no details shows a total of 0. Lines totalling
        // 10.50 and 4.25 give 14.75.
        BigDecimal total = BigDecimal.ZERO;
        for (Object row : controller.getDetails()) {
            PedidoDeCompraDet det = (PedidoDeCompraDet) row;
            model.addRow(new Object[] { det.getProduct(), det.getQuantity(), det.getCost(), det.getCostMode(),
                    det.getUnitCost(), det.getTotal() });
            // BigDecimal addition is exact, so the label matches the sum of the shown totals with
            // no rounding drift.
            total = total.add(det.getTotal());
        }
        JTable table = new JTable(model);
        // Disabling the table keeps the breakdown from being edited.
        table.setEnabled(false);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(new JLabel(Basic.INSTANCE.text("total:") + " " + total, JLabel.RIGHT), BorderLayout.SOUTH);
        setupDialog();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.INSTANCE.text("cost detail");
    }
}
