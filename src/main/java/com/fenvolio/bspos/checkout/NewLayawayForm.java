/*
 * Concrete layaway window that supplies a plain PaymentDialog for the first payment. The
 * no-argument constructor starts a new layaway inside a new PaymentPanel, and the other opens an
 * existing Apartado in the given view.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.payment.PaymentPanel;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.sale.SaleContext;

import java.math.BigDecimal;

public class NewLayawayForm extends LayawayFormBase {

    public NewLayawayForm() throws AppException {
        super(new PaymentPanel());
    }

    public NewLayawayForm(Apartado apartado, SaleDialogView form) throws AppException {
        super(apartado, form);
    }

    @Override
    protected PaymentDialog createPaymentDialog(BigDecimal total, boolean printSaleNote, BigDecimal price, SaleContext clientContext) {
        // Arguments are passed through unchanged: the minimum or zero as total, the print flag,
        // the layaway total and the client.
        return new PaymentDialog(total, printSaleNote, price, clientContext);
    }

}
