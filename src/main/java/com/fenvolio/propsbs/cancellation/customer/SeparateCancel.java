package com.fenvolio.propsbs.cancellation.customer;

import com.fenvolio.propsbs.session.Session;

/** Cancela el pago de un(a) abono a un apartado: el pago queda cancelado y su dinero sale de la caja. */
public class SeparateCancel extends PaymentCancel {

    /**
     * No reverse override: cancelling only marks the payment and reverses its cash lines.
     */
    public SeparateCancel(Session session) {
        super(session);
    }
}
