/*
 * A layaway form variant that fills in the base form's factory hooks. It supplies a TicketPanel to
 * the base constructor and creates one shared QuantityDialog lazily. That same instance goes to
 * every QuantityEditorTable payment dialog, and a fresh TextAreaDialog is made for each
 * observation prompt.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.dialogs.TextAreaDialog;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.sale.ui.QuantityEditorTable;
import com.fenvolio.bspos.payment.TicketPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.sale.SaleContext;

import java.math.BigDecimal;

public class CreditSaleForm extends LayawayFormBase
{
    /**
     * Cached by createQuantityDialog; stays null until the first call.
     */
    private QuantityDialog printer;

    public CreditSaleForm() throws AppException {
        super(new TicketPanel());
    }

    @Override
    protected PaymentDialog createPaymentDialog(BigDecimal total, boolean showTicketOption, BigDecimal footerY, SaleContext context)
    {
        // The cast holds because createQuantityDialog in this class only ever returns the cached
        // QuantityDialog. It also makes every payment dialog share that instance.
        return new QuantityEditorTable(total, showTicketOption, footerY, context, (QuantityDialog) createQuantityDialog());
    }

    @Override
    protected PriceUpdater createQuantityDialog() {
        if(printer == null)
            printer = new QuantityDialog();
        return printer;
    }

    @Override
    protected PromptDialog createObservationDialog()
    {
        return new TextAreaDialog();
    }
}
