package com.fenvolio.propsbs.cancellation.customer;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Cancela un anticipo: el pago queda cancelado, su dinero sale de la caja y la nota de credito que el
 * anticipo dejo al cliente se cancela; si ya se aplico en parte, no se cancela.
 */
public class AdvancePaymentCancel extends PaymentCancel {

    public AdvancePaymentCancel(Session session) {
        super(session);
    }

    @Override
    protected void reverse(EntityManager em, Pago pago) throws AppException {
        for (ClienteNotaCredito note : em.createQuery("SELECT n FROM ClienteNotaCredito n WHERE n.pago = ?1",
                ClienteNotaCredito.class).setParameter(1, pago).getResultList()) {
            if (note.getApplied() != null && note.getApplied().signum() > 0) {
                throw new AppException("advance payment already applied");
            }
            note.setStatus("canceled");
        }
    }
}
