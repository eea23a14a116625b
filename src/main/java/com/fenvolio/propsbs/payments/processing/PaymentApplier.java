/*
 * Records payments for a process order with native SQL inside one persistence block. Each entry
 * with a positive net amount inserts a pago row and gets back its id, then inserts a cash line
 * referencing that id. The sum of all entries is added to the order's paid column in a single
 * update. The in-memory order is then updated. Each pago is loaded by its id after the block.
 */
package com.fenvolio.propsbs.payments.processing;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.processorder.domain.ProcessOrder;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/** Aplica a una orden de proceso lo capturado en el dialogo de pago: un pago por forma de pago, que entra a la caja. */
public class PaymentApplier {

    private final ProcessOrder order;
    private final List<PaymentEntry> payments;
    private final Session session;

    public PaymentApplier(ProcessOrder order, List<PaymentEntry> payments, Session session) {
        this.order = order;
        this.payments = payments;
        this.session = session;
    }

    /** Guarda los pagos (sin el cambio) con esa fecha, los abona a la orden y devuelve los pagos hechos. */
    public List<Pago> apply(Date payDate) throws AppException {
        // The same timestamp dates every pago and cash line of this call.
        Timestamp when = new Timestamp((payDate == null ? new Date() : payDate).getTime());
        // The cash register's id, falling back to the session branch, is used as sucursal_id in
        // both inserts.
        Integer register = (session.cashRegister != null ? session.cashRegister : session.branch).getId();
        List<Number> ids = new ArrayList<>();
        // One-element array so the lambda can accumulate the total.
        BigDecimal[] paid = {BigDecimal.ZERO};
        AppContext.persistence.execute(em -> {
            for (PaymentEntry entry : payments) {
                // Net of change; e.g. 100 paid with 100 change gives 0, and the entry is skipped
                // with no pago or cash line.
                BigDecimal amount = entry.getAmount().subtract(entry.getChange());
                if (amount.signum() <= 0) {
                    continue;
                }
                // RETURNING id hands back the generated key, read as Number and converted to int
                // later. The folio is the order id.
                Number id = (Number) query(em, "INSERT INTO pago(fecha, tipo, folio, concepto, total, cliente_id, empresa_id, sucursal_id,"
                        + " usuario_id, electronico) VALUES (?1, 'process order', ?2, ?3, ?4, ?5, ?6, ?7, ?8, false) RETURNING id", when,
                        order.getId(), "process order " + order.getId(), amount, order.getClientId(), session.company.getId(), register,
                        session.user.getId()).getSingleResult();
                query(em, "INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, referencia_id, usuario_id,"
                        + " sucursal_id) VALUES (?1, 'process order', ?2, ?3, ?4, ?5, ?6, ?7)", when, "process order #" + order.getId(),
                        entry.getFormaDePago().getId(), amount, id, session.user.getId(), register).executeUpdate();
                paid[0] = paid[0].add(amount);
                ids.add(id);
            }
            // One update adds the whole sum: entries of 200 and 150 raise pagado by 350. It runs
            // even when every entry was skipped, adding zero.
            query(em, "UPDATE orden_proceso SET pagado = pagado + ?1 WHERE id = ?2", paid[0], order.getId()).executeUpdate();
        });
        // Mirrors the column change on the caller's order object.
        order.setCompost(order.getCompost().add(paid[0]));
        List<Pago> pays = new ArrayList<>();
        for (Number id : ids) {
            pays.add(Pago.findById(id.intValue()));
        }
        return pays;
    }

    /**
     * Binds the values in order to the 1-based positional parameters ?1, ?2 and so on.
     */
    private static Query query(EntityManager em, String sql, Object... params) {
        Query query = em.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}
