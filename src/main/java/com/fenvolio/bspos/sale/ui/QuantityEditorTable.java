/*
 * Adds quantity editing to the payment dialog's table. A mouse press in the second column (index
 * 1) opens the shared QuantityDialog, and an accepted value goes into the selected cell and the
 * cash field before the payment is recalculated and validated.
 */
package com.fenvolio.bspos.sale.ui;

import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.propsbs.sale.SaleContext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

@SuppressWarnings("serial")
public class QuantityEditorTable extends PaymentDialog {

    QuantityDialog quantityDialog;

    public QuantityEditorTable(BigDecimal total,
            boolean printReceipt,
            BigDecimal payAmount,
            SaleContext saleContext, QuantityDialog quantityDialog) {
        super(total, printReceipt, payAmount, saleContext);
        this.quantityDialog = quantityDialog;
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                onCellClicked(e);
            }
        });
    }

    public void onCellClicked(MouseEvent e) {
        if (table.getSelectedColumn() == 1) {
            editQuantity(e);
        }
    }

    /**
     * setEntry titles the dialog with the translated "quantity" label, because that key takes
     * precedence over the "pay" caption.
     */
    public void editQuantity(MouseEvent e) {
        quantityDialog.setEntry("pay", "quantity");
        quantityDialog.setVisible(true);
        if (quantityDialog.isReady()) {
            table.setValueAt(quantityDialog.getAmount(), table.getSelectedRow(), table.getSelectedColumn());
            cashField.setAmount(quantityDialog.getAmount());
            recalculate(true);
            validateAndClose();
        }
    }
}
