package com.fenvolio.bspos.payments;

import java.util.List;

import com.fenvolio.propsbs.persist.VentaPago;
import com.fenvolio.propsui.dialog.ChooserDialog;

/** Elige una de las ventas que cubrio un pago. */
public class PaymentChooserDialog extends ChooserDialog {

    public PaymentChooserDialog(List<VentaPago> payments) {
        super(payments);
    }

    @Override
    protected String getText(Object item) {
        VentaPago payment = (VentaPago) item;
        return payment.getVenta() + " $" + payment.getAmount();
    }
}
