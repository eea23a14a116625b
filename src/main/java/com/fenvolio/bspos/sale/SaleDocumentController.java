/*
 * Supplies the concrete dialogs for the sale frame: a PaymentDialog for the payment summary, built
 * from the given total, mode, active amount and sale context unchanged, an AmountInputDialog for
 * quantities and a LabelInputDialog for observations. The no-argument constructor starts with a
 * new PaymentPanel, while the other wraps an existing SaleEditor and view.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.payment.PaymentPanel;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.sales.SaleEditor;

import java.math.BigDecimal;

public class SaleDocumentController extends AbstractSaleFrame {

    public SaleDocumentController() {
        super(new PaymentPanel());
    }

    public SaleDocumentController(SaleEditor sale, SaleDialogView saleView) {
        super(sale, saleView);
    }

    @Override
    protected PaymentDialog createSummaryDialog(BigDecimal total, boolean saleMode, BigDecimal SaleActive, SaleContext saleContext) {
        return new PaymentDialog(total, saleMode, SaleActive, saleContext);
    }

    @Override
    protected PriceUpdater createQuantityDialog() {
        return new AmountInputDialog();
    }

    @Override
    protected PromptDialog createObservationDialog() {
        return new LabelInputDialog();
    }

}
