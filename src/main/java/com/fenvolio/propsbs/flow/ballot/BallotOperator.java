/*
 * Carries out the state changes of one pawn ticket (boleta) through native SQL. Each paying
 * operation first records one pago row and one caja_det row per payment entry with a positive net
 * amount, then updates the ticket's estatus and amounts. Charges are interest, storage, expense
 * and IVA per month, multiplied by the months given. A countersign copies the ticket into a new
 * row with the loan reduced by any capital paid and charges scaled by the same ratio; that row is
 * then loaded into newBallot. The in-memory ballot is only refreshed by changePrice.
 */
package com.fenvolio.propsbs.flow.ballot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsbs.persist.BoletaDet;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.service.charge.ChargeCalculator;
import com.fenvolio.propsbs.service.layaway.LayawayService;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/** Operaciones de una boleta de empeno: desempeno, refrendo, abono a capital, enajenacion, venta y apartado. */
public class BallotOperator implements ChargeCalculator {

    /** El nuevo prestamo entre el anterior (?1 es el abono a capital): escala los cargos y los prestamos de las prendas. */
    private static final String RATIO = "LATERAL (SELECT COALESCE((boleta.prestamo - ?1) / NULLIF(boleta.prestamo, 0), 1) AS r) k";

    /**
     * Read for its id, folio, client, loan and sale price; the status updates below do not change
     * this object.
     */
    private final Boleta ballot;
    private final Session session;
    /**
     * Set only by the countersign paths; stays null otherwise.
     */
    private Boleta newBallot;

    public BallotOperator(Boleta ballot, Session session) {
        this.ballot = ballot;
        this.session = session;
    }

    @Override
    public Boleta getBallot() {
        return ballot;
    }

    /** La boleta que dejo el refrendo (null si no hubo). */
    public Boleta getNewBallot() {
        return newBallot;
    }

    /** Meses transcurridos desde la fecha de la boleta (al menos uno). */
    public Integer getMonths() {
        // Reaching LocalDate through Timestamp avoids Date.toInstant, which java.sql.Date does not
        // support.
        java.time.LocalDate from = new java.sql.Timestamp(ballot.getDate().getTime()).toLocalDateTime().toLocalDate();
        long months = java.time.temporal.ChronoUnit.MONTHS.between(from, java.time.LocalDate.now());
        // A started month counts as a whole one. From Jan 10 to Mar 15, between gives 2, Jan 10
        // plus 2 months is Mar 10, which is before Mar 15, so the result is 3. On Mar 10 exactly
        // it is 2, and on the ticket's own date 0 becomes 1.
        return (int) Math.max(1, from.plusMonths(months).isBefore(java.time.LocalDate.now()) ? months + 1 : months);
    }

    @Override
    public BigDecimal getInterest(Integer months) {
        // Null parts count as zero: interest 50, storage 10 and expense 5 over 3 months give 195.
        return nz(ballot.getInterest()).add(nz(ballot.getStorage())).add(nz(ballot.getExpense())).multiply(BigDecimal.valueOf(months));
    }

    @Override
    public BigDecimal getIva(Integer months) {
        return nz(ballot.getIva()).multiply(BigDecimal.valueOf(months));
    }

    @Override
    public BigDecimal getCharge(Integer months) {
        return getInterest(months).add(getIva(months));
    }

    /**
     * The amount that pay and countersign record as importe_pagado.
     */
    public BigDecimal chargeFor(Integer months) {
        return getCharge(months);
    }

    /** Desempeno: cobra prestamo y cargos, la boleta queda pagada. */
    public List<Pago> pay(Integer months, List<PaymentEntry> payments) throws AppException {
        // The amount recorded is loan plus charges: a loan of 1000 with a charge of 200 records
        // 1200. The entries' own total is not compared with it.
        return run(payments, "ballot payment", "UPDATE boleta SET estatus = 'paid', fecha_pago = now(), importe_pagado = ?1 WHERE id = ?2",
                ballot.getLoan().add(chargeFor(months)));
    }

    /** Refrendo: cobra los cargos y emite una boleta nueva por el mismo prestamo. */
    public List<Pago> countersign(Integer months, List<PaymentEntry> payments) throws AppException {
        return countersign(months, payments, BigDecimal.ZERO, new ArrayList<>());
    }

    /** Abono a capital: baja el prestamo y refrenda la boleta por el resto. */
    public List<Pago> capitalCompost(List<PaymentEntry> capital, Integer months, List<PaymentEntry> payments) throws AppException {
        List<Pago> pays = new ArrayList<>();
        // A one-element array so the lambda can accumulate; each entry adds amount minus change.
        BigDecimal[] paid = {BigDecimal.ZERO};
        // Capital pagos are registered in their own execute call, before the countersign's.
        AppContext.persistence.execute(em -> {
            for (PaymentEntry entry : capital) {
                paid[0] = paid[0].add(entry.getAmount().subtract(entry.getChange()));
            }
            pays.addAll(register(em, capital, "ballot capital compost"));
        });
        return countersign(months, payments, paid[0], pays);
    }

    private List<Pago> countersign(Integer months, List<PaymentEntry> payments, BigDecimal capital, List<Pago> pays) throws AppException {
        // Holder for the id returned by the INSERT inside the lambda.
        Number[] id = new Number[1];
        AppContext.persistence.execute(em -> {
            pays.addAll(register(em, payments, "ballot countersign"));
            // The old ticket records only the charges as paid, not the capital.
            query(em, "UPDATE boleta SET estatus = 'countersigned', fecha_pago = now(), importe_pagado = ?1 WHERE id = ?2",
                    chargeFor(months), ballot.getId()).executeUpdate();
            // The folio is MAX(folio)+1 at insert time, folio_original keeps the first folio
            // across a chain of renewals, and due dates restart from today plus plazo. ?1 feeds
            // both the loan reduction and RATIO: a loan of 1000 with 250 capital gives r = 0.75,
            // so interest 60 becomes 45. A zero loan makes NULLIF yield null and r falls back to
            // 1.
            id[0] = (Number) query(em, "INSERT INTO boleta(folio, folio_original, cliente_id, categoria_id, ubicacion_id, plazo, estatus,"
                    + " fecha, fecha_vencimiento, fecha_comercializacion, prestamo, interes, almacenaje, gastos, iva, total, importe_adeudo,"
                    + " importe_pagado, precio_venta, usuario_id, sucursal_id) SELECT (SELECT MAX(folio) + 1 FROM boleta), COALESCE(folio_original, folio), cliente_id,"
                    + " categoria_id, ubicacion_id, plazo, 'in force', now(), current_date + make_interval(months => plazo),"
                    + " current_date + make_interval(months => plazo), prestamo - ?1, interes * r, almacenaje * r, gastos * r, iva * r, total * r,"
                    + " total * r, 0, precio_venta, ?2, sucursal_id FROM boleta, " + RATIO + " WHERE id = ?3 RETURNING id", capital,
                    session.user.getId(), ballot.getId()).getSingleResult();
            // Copies each item with its loan scaled by the same r, ordered by the old item ids; ?1
            // is used only inside RATIO here.
            query(em, "INSERT INTO boleta_det(boleta_id, descripcion, avaluo, prestamo, precio) SELECT ?2, descripcion, avaluo,"
                    + " d.prestamo * r, precio FROM boleta_det d JOIN boleta ON boleta.id = d.boleta_id, " + RATIO
                    + " WHERE boleta_id = ?3 ORDER BY d.id", capital, id[0], ballot.getId()).executeUpdate();
        });
        // Loaded in a separate execute call after the insert call has finished, using the returned
        // id.
        AppContext.persistence.execute(em -> newBallot = em.find(Boleta.class, id[0].intValue()));
        return pays;
    }

    public void alienate() throws AppException {
        // Only changes status; no payment is recorded.
        status("UPDATE boleta SET estatus = 'alienated', fecha_enajenacion = now() WHERE id = ?1");
    }

    public void recover() throws AppException {
        status("UPDATE boleta SET estatus = 'in force', fecha_enajenacion = NULL WHERE id = ?1");
    }

    public void cancel() throws AppException {
        status("UPDATE boleta SET estatus = 'canceled' WHERE id = ?1");
    }

    /** Vende la prenda enajenada al comprador. */
    public List<Pago> sell(List<PaymentEntry> payments, String buyer) throws AppException {
        // importe_pagado is the sale price held by the in-memory ballot; the buyer binds to ?3
        // through run's extra argument.
        return run(payments, "ballot sale", "UPDATE boleta SET estatus = 'sold', fecha_venta = now(), importe_pagado = ?1,"
                + " comprador = ?3 WHERE id = ?2", ballot.getSalePrice(), buyer);
    }

    /** Aparta la prenda enajenada con un anticipo. */
    public List<Pago> separate(List<PaymentEntry> payments, String buyer) throws AppException {
        // Adds the net paid to any earlier amount, with null counted as zero: 300 and then 200
        // leave 500.
        return run(payments, "ballot separate", "UPDATE boleta SET estatus = 'separate', importe_pagado = COALESCE(importe_pagado, 0)"
                + " + ?1, comprador = ?3 WHERE id = ?2", paid(payments), buyer);
    }

    /** Cancela el apartado: la prenda vuelve a enajenada. */
    public List<Pago> cancelSeparate(List<PaymentEntry> payments) throws AppException {
        // Entries passed here are still registered as pagos; importe_pagado is reset to zero.
        return run(payments, "ballot cancel separate", "UPDATE boleta SET estatus = 'alienated', comprador = NULL,"
                + " importe_pagado = ?1 WHERE id = ?2", BigDecimal.ZERO);
    }

    /** El anticipo minimo del apartado (el de los apartados de la empresa). */
    public BigDecimal minimumDeposit(BigDecimal price) {
        return new LayawayService(session).getMinimumPayment(price);
    }

    /** Cambia el precio de venta de una prenda; el de la boleta es la suma de sus prendas. */
    public void changePrice(BigDecimal price, BoletaDet det) throws AppException {
        // The item price is written first, so the sum in the second UPDATE includes it.
        AppContext.persistence.execute(em -> {
            query(em, "UPDATE boleta_det SET precio = ?1 WHERE id = ?2", price, det.getId()).executeUpdate();
            query(em, "UPDATE boleta SET precio_venta = (SELECT SUM(precio) FROM boleta_det WHERE boleta_id = ?1) WHERE id = ?1",
                    ballot.getId()).executeUpdate();
        });
        AppContext.persistence.execute(em -> {
            // Evicts both entries from the shared cache so the find below reads the rows just
            // updated rather than cached values.
            em.getEntityManagerFactory().getCache().evict(Boleta.class, ballot.getId());
            em.getEntityManagerFactory().getCache().evict(BoletaDet.class, det.getId());
            Boleta stored = em.find(Boleta.class, ballot.getId());
            ballot.setSalePrice(stored.getSalePrice());
            // Clears and refills the list in place, so holders of the same list see the new items.
            ballot.getDetails().clear();
            ballot.getDetails().addAll(stored.getDetails());
        });
    }

    private void status(String sql) throws AppException {
        AppContext.persistence.execute(em -> query(em, sql, ballot.getId()).executeUpdate());
    }

    /**
     * amount binds to ?1 and the ticket id to ?2; only the first extra is bound, as ?3, and any
     * further extras are ignored.
     */
    private List<Pago> run(List<PaymentEntry> payments, String concept, String sql, BigDecimal amount, Object... extra)
            throws AppException {
        List<Pago> pays = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            pays.addAll(register(em, payments, concept));
            Query q = query(em, sql, amount, ballot.getId());
            if (extra.length > 0) {
                q.setParameter(3, extra[0]);
            }
            q.executeUpdate();
        });
        return pays;
    }

    /** Un pago por forma de pago (sin el cambio), que entra a la caja. */
    private List<Pago> register(EntityManager em, List<PaymentEntry> payments, String concept) throws AppException {
        // The cash register's id when the session has one, otherwise the branch's; it fills
        // sucursal_id on both rows.
        Integer register = (session.cashRegister != null ? session.cashRegister : session.branch).getId();
        // One timestamp shared by every row this call writes.
        Date when = new java.sql.Timestamp(System.currentTimeMillis());
        List<Pago> pays = new ArrayList<>();
        for (PaymentEntry entry : payments) {
            // Net of change; a zero or negative result writes no rows, so 500 paid with 500 change
            // is skipped.
            BigDecimal amount = entry.getAmount().subtract(entry.getChange());
            if (amount.signum() <= 0) {
                continue;
            }
            Number id = (Number) query(em, "INSERT INTO pago(fecha, tipo, folio, concepto, total, cliente_id, empresa_id, sucursal_id,"
                    + " usuario_id, electronico) VALUES (?1, 'ballot', ?2, ?3, ?4, ?5, ?6, ?7, ?8, false) RETURNING id", when,
                    ballot.getFolio(), concept, amount, ballot.getClient().getId(), session.company.getId(), register,
                    session.user.getId()).getSingleResult();
            // The caja_det row points to the new pago id and is described as the concept plus " #"
            // and the folio.
            query(em, "INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, referencia_id, usuario_id,"
                    + " sucursal_id) VALUES (?1, 'ballot', ?2, ?3, ?4, ?5, ?6, ?7)", when, concept + " #" + ballot.getFolio(),
                    entry.getFormaDePago().getId(), amount, id, session.user.getId(), register).executeUpdate();
            em.flush();
            // Returns the entities for the rows just inserted, in entry order.
            pays.add(em.find(Pago.class, id.intValue()));
        }
        return pays;
    }

    /**
     * Sums amount minus change over every entry.
     */
    private static BigDecimal paid(List<PaymentEntry> payments) {
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentEntry entry : payments) {
            total = total.add(entry.getAmount().subtract(entry.getChange()));
        }
        return total;
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Binds the arguments in order to ?1, ?2 and so on.
     */
    private static Query query(EntityManager em, String sql, Object... params) {
        Query query = em.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}
