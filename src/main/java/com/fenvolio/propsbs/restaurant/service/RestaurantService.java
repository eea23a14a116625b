package com.fenvolio.propsbs.restaurant.service;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.restaurant.domain.BillStatus;
import com.fenvolio.propsbs.restaurant.service.model.Bill;
import com.fenvolio.propsbs.restaurant.service.model.BillLine;
import com.fenvolio.propsbs.restaurant.service.model.SelectedOrder;
import com.fenvolio.propsbs.restaurant.service.model.TableOrder;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/**
 * Mesas, ordenes (comanda, comanda_det) y cuentas (cuenta) del restaurante. Una cuenta nace DRAFT, se imprime
 * (PRINTED) y se paga (PAID) o se cancela (CANCELED, sus ordenes vuelven a la mesa).
 */
public class RestaurantService {

    /** Condicion de las ordenes abiertas: sin cuenta o con cuenta por pagar. */
    static final String OPEN = " (o.cuenta_id IS NULL OR o.cuenta_id IN (SELECT id FROM cuenta WHERE estatus IN ('DRAFT', 'PRINTED')))";

    /**
     * Column order must match the reads in bills(); it ends in WHERE, so every caller appends a
     * condition.
     */
    private static final String BILLS = "SELECT c.id, c.version, c.fecha, c.estatus, c.total, m.nombre FROM cuenta c"
            + " LEFT JOIN mesero m ON m.id = c.mesero_id WHERE ";

    /** Las mesas de la sucursal: id y nombre. */
    public List<Object[]> listTables(int branchId) throws AppException {
        return rows("SELECT id, nombre FROM mesa WHERE sucursal_id = ?1 ORDER BY id", branchId);
    }

    /** Las ordenes de la mesa que aun no estan en una cuenta. */
    public List<TableOrder> listTableOrders(long tableId) throws AppException {
        List<TableOrder> orders = new ArrayList<>();
        for (Object[] r : rows("SELECT o.id, o.numero, m.nombre, o.total FROM comanda o LEFT JOIN mesero m ON m.id = o.mesero_id"
                + " WHERE o.mesa_id = ?1 AND o.cuenta_id IS NULL ORDER BY o.id", tableId)) {
            // Read as Number because the driver's numeric type for these columns can vary.
            orders.add(new TableOrder(((Number) r[0]).longValue(), ((Number) r[1]).intValue(), (String) r[2], (BigDecimal) r[3]));
        }
        return orders;
    }

    /** Los renglones de las ordenes abiertas de la mesa (su comanda de cocina). */
    public List<BillLine> listKitchenLines(long tableId) throws AppException {
        return lines("o.mesa_id = ?1 AND" + OPEN, tableId);
    }

    /** Las cuentas de la mesa: las abiertas y las de hoy. */
    public List<Bill> listTableBills(long tableId) throws AppException {
        // "Today" follows the database's current_date.
        return bills("c.mesa_id = ?1 AND (c.estatus IN ('DRAFT', 'PRINTED') OR c.fecha >= current_date) ORDER BY c.id", tableId);
    }

    /** La cuenta de la orden (pedido para llevar). */
    public List<Bill> listFilteredBills(long orderId) throws AppException {
        // An order without a bill makes the subquery null, so no rows come back.
        return bills("c.id = (SELECT cuenta_id FROM comanda WHERE id = ?1)", orderId);
    }

    public Bill getBill(long billId) throws AppException {
        List<Bill> found = bills("c.id = ?1", billId);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Hace la cuenta de las ordenes elegidas, a nombre del mesero; su total es la suma de las ordenes.
     *
     * @throws RestaurantException si alguna orden ya esta en otra cuenta
     */
    public long createBill(int waiterId, List<SelectedOrder> orders) throws AppException {
        long[] id = new long[1];
        AppContext.persistence.execute(em -> {
            // The bill takes the table of the first order; orders must not be empty, and the other
            // orders' tables are not compared.
            id[0] = ((Number) bind(em.createNativeQuery("INSERT INTO cuenta(mesa_id, mesero_id) SELECT mesa_id, ?1 FROM comanda"
                    + " WHERE id = ?2 RETURNING id"), waiterId, orders.get(0).getOrderId()).getSingleResult()).longValue();
            int taken = 0;
            for (SelectedOrder order : orders) {
                // cuenta_id IS NULL makes each update claim the order only if it is still free;
                // the row counts are summed.
                taken += update(em, "UPDATE comanda SET cuenta_id = ?1 WHERE id = ?2 AND cuenta_id IS NULL", id[0], order.getOrderId());
            }
            // A shortfall means an order was already billed, missing or listed twice; every such
            // case is reported as ORDER_BILLED.
            if (taken != orders.size()) {
                throw new RestaurantException(RestaurantException.Error.ORDER_BILLED);
            }
            // Total is recomputed from the linked orders after they are claimed.
            update(em, "UPDATE cuenta SET total = (SELECT SUM(total) FROM comanda WHERE cuenta_id = ?1) WHERE id = ?1", id[0]);
        });
        return id[0];
    }

    public void markPrinted(long billId, long version) throws AppException {
        changeStatus(billId, version, BillStatus.PRINTED, null);
    }

    public void cancelBill(long billId, long version) throws AppException {
        changeStatus(billId, version, BillStatus.CANCELED, null);
    }

    /** Paga la cuenta con el importe recibido. */
    public void payBill(long billId, long version, BigDecimal amount) throws AppException {
        changeStatus(billId, version, BillStatus.PAID, amount);
    }

    /**
     * Pasa la cuenta abierta (DRAFT; para imprimir, solo DRAFT) al estado dado si nadie la cambio desde que se
     * leyo su version; al cancelarla, sus ordenes vuelven a la mesa.
     */
    private void changeStatus(long billId, long version, BillStatus status, BigDecimal paid) throws AppException {
        AppContext.persistence.execute(em -> {
            // Matches only the version that was read and bumps it. The allowed starting states are
            // DRAFT, plus PRINTED unless the target is PRINTED, so PAID and CANCELED work from
            // either state. No row updated means a stale version, an unknown id or a closed bill,
            // all reported as BILL_CHANGED.
            if (update(em, "UPDATE cuenta SET estatus = ?1, version = version + 1 WHERE id = ?2 AND version = ?3 AND estatus IN ('DRAFT', ?4)",
                    status.name(), billId, version, status == BillStatus.PRINTED ? "DRAFT" : "PRINTED") == 0) {
                throw new RestaurantException(RestaurantException.Error.BILL_CHANGED, billId);
            }
            if (status == BillStatus.CANCELED) {
                // Freed orders keep their table and can be billed again.
                update(em, "UPDATE comanda SET cuenta_id = NULL WHERE cuenta_id = ?1", billId);
            } else if (paid != null) {
                update(em, "UPDATE cuenta SET pago = ?1 WHERE id = ?2", paid, billId);
            }
        });
    }

    /** Pasa las ordenes abiertas de una mesa, y sus cuentas por pagar, a otra mesa. */
    public void moveTable(long fromTableId, long toTableId) throws AppException {
        AppContext.persistence.execute(em -> {
            update(em, "UPDATE comanda o SET mesa_id = ?2 WHERE o.mesa_id = ?1 AND" + OPEN, fromTableId, toTableId);
            update(em, "UPDATE cuenta SET mesa_id = ?2 WHERE mesa_id = ?1 AND estatus IN ('DRAFT', 'PRINTED')", fromTableId, toTableId);
        });
    }

    /** Cambia el importe (subtotal) de una orden que aun no esta en una cuenta. */
    public void adjustOrder(long orderId, BigDecimal total) throws AppException {
        // An order already in a bill is left unchanged without error; bill totals are not
        // recomputed.
        AppContext.persistence.execute(em -> update(em, "UPDATE comanda SET total = ?1 WHERE id = ?2 AND cuenta_id IS NULL", total, orderId));
    }

    private List<Bill> bills(String where, Object... params) throws AppException {
        List<Bill> bills = new ArrayList<>();
        for (Object[] r : rows(BILLS + where, params)) {
            // Each bill loads its lines with a separate query.
            bills.add(new Bill(((Number) r[0]).longValue(), ((Number) r[1]).longValue(), ((Timestamp) r[2]).toLocalDateTime(),
                    BillStatus.valueOf((String) r[3]), (BigDecimal) r[4], (String) r[5], lines("o.cuenta_id = ?1", r[0])));
        }
        return bills;
    }

    private static List<BillLine> lines(String where, Object... params) throws AppException {
        List<BillLine> lines = new ArrayList<>();
        for (Object[] r : rows("SELECT d.cantidad, d.descripcion, d.precio FROM comanda_det d JOIN comanda o ON o.id = d.comanda_id"
                + " WHERE " + where + " ORDER BY d.id", params)) {
            lines.add(new BillLine((BigDecimal) r[0], (String) r[1], (BigDecimal) r[2]));
        }
        return lines;
    }

    /** Los renglones de una consulta nativa. */
    static List<Object[]> rows(String sql, Object... params) throws AppException {
        List<Object[]> rows = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            for (Object row : bind(em.createNativeQuery(sql), params).getResultList()) {
                // A single-column query returns bare values, not arrays; wrapping keeps every row
                // an Object[].
                rows.add(row instanceof Object[] ? (Object[]) row : new Object[] {row});
            }
        });
        return rows;
    }

    static int update(EntityManager em, String sql, Object... params) {
        return bind(em.createNativeQuery(sql), params).executeUpdate();
    }

    private static Query bind(Query query, Object... params) {
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}
