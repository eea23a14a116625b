package com.fenvolio.propsbs.cancellation.customer;

import com.fenvolio.propsbs.session.Session;

/** Cancela el pago de un(a) boleta (pago, venta o refrendo de boleta): el pago queda cancelado y su dinero sale de la caja. */
public class BallotCancel extends PaymentCancel {

    /**
     * No reverse override: cancelling only marks the payment and reverses its cash lines.
     */
    public BallotCancel(Session session) {
        super(session);
    }
}
