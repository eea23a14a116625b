package com.fenvolio.propsbs.cancellation.customer;

import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cancellation.CashReversal;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Cancelacion de un pago de cliente (payment2.CancelSaleDialog): marca el pago cancelado
 * ({@code pago.fecha_cancelacion}), regresa su dinero en la caja ({@link CashReversal}) y deshace lo que
 * el pago hizo en su documento ({@link #reverse}), todo en una transaccion.
 */
abstract class PaymentCancel {

    protected final Session session;

    PaymentCancel(Session session) {
        this.session = session;
    }

    /** Cancela el pago; {@code observation} queda en los movimientos de caja que lo deshacen. */
    public void cancel(String observation, Pago pago) throws AppException {
        // Payments never saved have no id and are rejected.
        if (pago == null || pago.getId() == null) {
            throw new AppException("document does not exist");
        }
        AppContext.persistence.execute(em -> {
            // Re-read inside the transaction so a payment already canceled in the database is
            // refused.
            Pago stored = em.find(Pago.class, pago.getId());
            if (stored == null) {
                throw new AppException("document does not exist");
            }
            if (stored.getCancellation() != null) {
                throw new AppException("document is canceled");
            }
            // Runs first, so a refusal from the subclass aborts before the date and cash lines are
            // written.
            reverse(em, stored);
            stored.setCancellation(new Date());
            // Uses the stored type, which is the type its cash lines were written with.
            CashReversal.reverse(em, session, stored.getType(), stored.getId(), observation);
        });
        // The caller's copy is updated only after the commit; its timestamp differs slightly from
        // the stored one.
        pago.setCancellation(new Date());
    }

    /** Deshace lo que el pago hizo en su documento (nada, si solo movio la caja). */
    protected void reverse(EntityManager em, Pago pago) throws AppException {
    }
}
