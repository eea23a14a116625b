package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cancellation.CashReversal;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsbs.persist.GastoTipo;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;

import jakarta.persistence.EntityManager;

/**
 * Gastos generales (gasto_general) y de pedidos de compra (gasto_pedido_de_compra). Un gasto pagado queda
 * "active" y sale de la caja (caja_det "expense" por el importe en negativo, con el id del gasto); uno
 * autorizado queda "authorize", por pagar. Uno cancelado queda "canceled" y su dinero regresa a la caja.
 */
public final class ExpenseService {

    /** Tipo de los movimientos de caja de los gastos. */
    public static final String CASH_TYPE = "expense";

    private ExpenseService() {
    }

    /** Autoriza un gasto general: queda por pagar, sin movimiento de caja. */
    public static GastoGeneral authorizeExpense(BigDecimal amount, FormaDePago form, String description, String serie,
            GastoTipo type, Usuario user, Sucursal register) throws AppException {
        return general(amount, form, description, serie, type, user, register, "authorize");
    }

    /** Registra un gasto general pagado de la caja. */
    public static GastoGeneral recordExpense(BigDecimal amount, FormaDePago form, String description, String serie,
            GastoTipo type, Usuario user, Sucursal register) throws AppException {
        return general(amount, form, description, serie, type, user, register, "active");
    }

    /** Paga un gasto autorizado: queda activo con la fecha y el usuario del pago y sale de la caja. */
    public static GastoGeneral recordPendingExpense(Usuario user, GastoGeneral expense) throws AppException {
        AppContext.persistence.execute(em -> {
            // The WHERE only matches an authorized expense. Paying it twice, or paying a canceled
            // one, updates zero rows and writes no second cash movement.
            int paid = em.createNativeQuery("UPDATE gasto_general SET estatus = 'active', fecha = now(), usuario_id = ?1"
                    + " WHERE id = ?2 AND estatus = 'authorize'")
                    .setParameter(1, user.getId()).setParameter(2, expense.getId()).executeUpdate();
            if (paid > 0) {
                // cashOut copies date, description, amount and user from the row just updated, so
                // the cash movement carries the payment date and user.
                cashOut(em, "gasto_general", expense.getId(), expense.getPaymentForm());
            }
        });
        // The expense is read again after the transaction, whether or not it was paid here.
        return GastoGeneral.findById(expense.getId());
    }

    /** Registra un gasto del pedido de compra pagado de la caja. */
    public static GastoPedidoDeCompra recordPurchaseOrderExpense(BigDecimal amount, FormaDePago form, String description,
            PedidoDeCompra order, Usuario user, Sucursal register) throws AppException {
        // A one-element array lets the transaction lambda hand back the saved entity.
        GastoPedidoDeCompra[] saved = new GastoPedidoDeCompra[1];
        AppContext.persistence.execute(em -> {
            Number id = (Number) em.createNativeQuery("INSERT INTO gasto_pedido_de_compra(fecha, descripcion, importe,"
                    + " estatus, pedido_de_compra_id, sucursal_id, usuario_id) VALUES (now(), ?1, ?2, 'active', ?3, ?4, ?5)"
                    + " RETURNING id").setParameter(1, description).setParameter(2, amount).setParameter(3, order.getId())
                    .setParameter(4, register.getId()).setParameter(5, user.getId()).getSingleResult();
            // The cash movement is written in the same transaction as the expense, so neither
            // stays without the other.
            cashOut(em, "gasto_pedido_de_compra", id.intValue(), form);
            saved[0] = em.find(GastoPedidoDeCompra.class, id.intValue());
        });
        return saved[0];
    }

    private static GastoGeneral general(BigDecimal amount, FormaDePago form, String description, String serie,
            GastoTipo type, Usuario user, Sucursal register, String status) throws AppException {
        GastoGeneral[] saved = new GastoGeneral[1];
        AppContext.persistence.execute(em -> {
            Number id = (Number) em.createNativeQuery("INSERT INTO gasto_general(fecha, descripcion, importe, estatus,"
                    + " gasto_tipo_id, serie, forma_de_pago_id, sucursal_id, usuario_id)"
                    + " VALUES (now(), ?1, ?2, ?3, CAST(?4 AS integer), ?5, ?6, ?7, ?8) RETURNING id")
                    .setParameter(1, description).setParameter(2, amount).setParameter(3, status)
                    .setParameter(4, type == null ? null : type.getId()).setParameter(5, serie).setParameter(6, form.getId())
                    .setParameter(7, register.getId()).setParameter(8, user.getId()).getSingleResult();
            // An authorized expense leaves the cash only when recordPendingExpense pays it.
            if ("active".equals(status)) {
                cashOut(em, "gasto_general", id.intValue(), form);
            }
            saved[0] = em.find(GastoGeneral.class, id.intValue());
        });
        return saved[0];
    }

    /** Cancela un gasto general; si estaba pagado, su importe regresa a la caja. */
    public static void cancel(GastoGeneral expense, Usuario user) throws AppException {
        cancel("gasto_general", expense.getId(), user);
        expense.setStatus("canceled");
    }

    /** Cancela un gasto de pedido de compra; su importe regresa a la caja. */
    public static void cancel(GastoPedidoDeCompra expense, Usuario user) throws AppException {
        cancel("gasto_pedido_de_compra", expense.getId(), user);
        expense.setStatus("canceled");
    }

    /** El gasto queda cancelado y su salida de caja se deshace con un movimiento "cancellation" contrario. */
    private static void cancel(String table, int id, Usuario user) throws AppException {
        AppContext.persistence.execute(em -> {
            // The reversal is written only for an active expense with its matching cash row (same
            // reference, type and description, amount negated). An expense of 150.00 left the cash
            // as -150.00 and comes back as +150.00. An authorized or already canceled expense gets
            // no reversal, so canceling twice does not return the money twice.
            em.createNativeQuery("INSERT INTO caja_det(fecha, tipo, descripcion, observaciones, forma_de_pago_id, importe,"
                    + " referencia_id, usuario_id, sucursal_id) SELECT now(), ?1, c.descripcion, ?2, c.forma_de_pago_id,"
                    + " -c.importe, g.id, ?3, c.sucursal_id FROM " + table + " g JOIN caja_det c ON c.referencia_id = g.id"
                    + " AND c.tipo = ?4 AND c.descripcion = g.descripcion AND c.importe = -g.importe"
                    + " WHERE g.id = ?5 AND g.estatus = 'active'")
                    .setParameter(1, CashReversal.TYPE).setParameter(2, CASH_TYPE + " #" + id).setParameter(3, user.getId())
                    .setParameter(4, CASH_TYPE).setParameter(5, id).executeUpdate();
            // This must run after the insert, which looks for estatus 'active'. It runs even when
            // no reversal was written, so authorized expenses are canceled without a cash
            // movement.
            em.createNativeQuery("UPDATE " + table + " SET estatus = 'canceled' WHERE id = ?1").setParameter(1, id)
                    .executeUpdate();
        });
    }

    /** El gasto (de la tabla dada) sale de la caja de su sucursal, en la forma de pago. */
    private static void cashOut(EntityManager em, String table, int id, FormaDePago form) {
        // The amount is stored negative because the money leaves the cash. Date and user are taken
        // from the expense row.
        em.createNativeQuery("INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, referencia_id,"
                + " usuario_id, sucursal_id) SELECT g.fecha, ?1, g.descripcion, ?2, -g.importe, g.id, g.usuario_id,"
                + " g.sucursal_id FROM " + table + " g WHERE g.id = ?3")
                .setParameter(1, CASH_TYPE).setParameter(2, form.getId()).setParameter(3, id).executeUpdate();
    }
}
