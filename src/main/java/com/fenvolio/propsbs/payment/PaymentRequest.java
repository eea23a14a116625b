package com.fenvolio.propsbs.payment;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.billing.InvoicePayment;
import com.fenvolio.propsbs.persist.Rfcs;

/** El cobro de una venta de contado con sus pagos (ballot.BallotDialog); el total y lo pagado salen de los pagos. */
public class PaymentRequest extends InvoicePayment {

    public PaymentRequest(boolean invoiced, Rfcs rfc, BigDecimal total, BigDecimal paid, String paymentMethod,
            List<PaymentEntry> payments) {
        // The parent gets null for total and paid, so both come from the payments list.
        super(invoiced, rfc, null, null, paymentMethod, payments);
    }
}
