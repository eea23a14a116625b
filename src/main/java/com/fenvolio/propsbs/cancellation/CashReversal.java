package com.fenvolio.propsbs.cancellation;

import java.util.Date;
import java.util.List;

import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Regresa en la caja el dinero de un pago que se cancela: por cada movimiento de caja del pago
 * ({@code caja_det} con {@code referencia_id} = id del pago y {@code tipo} = tipo del pago) escribe
 * otro de tipo "cancellation" por el importe contrario, en la misma forma de pago.
 */
public final class CashReversal {

    /** Tipo de los movimientos de caja que deshacen un pago. */
    public static final String TYPE = "cancellation";

    private CashReversal() {
    }

    public static void reverse(EntityManager em, Session session, String type, int paymentId, String observation) {
        // Matching the type as well as the id picks only this payment's lines. Lines already typed
        // "cancellation" never match again. With no lines, nothing is written.
        List<CajaDet> lines = em.createQuery("SELECT c FROM CajaDet c WHERE c.referenciaId = ?1 AND c.tipo = ?2"
                + " ORDER BY c.id", CajaDet.class).setParameter(1, paymentId).setParameter(2, type).getResultList();
        Date now = new Date();
        // Reloaded in this EntityManager. Without a session user, each reversal keeps the user of
        // the original line.
        Usuario user = session == null || session.user == null ? null : em.find(Usuario.class, session.user.getId());
        // The cash register, when set, takes precedence over the branch.
        Sucursal register = session == null ? null : session.cashRegister != null ? session.cashRegister : session.branch;
        for (CajaDet line : lines) {
            CajaDet back = new CajaDet();
            back.setDate(now);
            back.setType(TYPE);
            back.setDescription(type + " #" + paymentId);
            back.setObservation(observation);
            back.setPaymentForm(line.getPaymentForm());
            // Opposite sign. Example: 250.00 becomes -250.00, so the pair nets to zero in the cash
            // balance.
            back.setAmount(line.getAmount().negate());
            back.setReferenceId(paymentId);
            back.setUser(user != null ? user : line.getUser());
            back.setBranch(register == null ? null : em.find(Sucursal.class, register.getId()));
            em.persist(back);
        }
    }
}
