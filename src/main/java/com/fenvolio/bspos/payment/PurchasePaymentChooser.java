package com.fenvolio.bspos.payment;

import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

import java.math.RoundingMode;
import java.util.List;

/** Elige una de las compras que abona un pago a proveedor. */
public class PurchasePaymentChooser extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public PurchasePaymentChooser(List<CompraPagoProveedor> payments) {
        super(payments);
    }

    @Override
    protected String getText(Object item) {
        CompraPagoProveedor payment = (CompraPagoProveedor) item;
        return Basic.bundle.translate("purchase") + " " + payment.getPurchase().getTicket() + ": "
                + payment.getAmount().setScale(2, RoundingMode.HALF_UP);
    }
}
