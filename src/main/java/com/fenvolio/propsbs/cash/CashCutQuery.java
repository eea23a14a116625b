package com.fenvolio.propsbs.cash;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.mapper.CajaDetMapper;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.util.DateUtil;

import jakarta.persistence.EntityManager;

/** El corte de caja: el libro de movimientos con su saldo, los retiros, los cortes parciales y los envios a otro usuario. */
public class CashCutQuery {

    private final Session session;

    public CashCutQuery(Session session) {
        this.session = session;
    }

    /** Los movimientos del usuario en la sucursal en el dia, con el saldo tras cada uno. */
    public static List<CajaDet> search(boolean zero, Date day, Usuario user, Sucursal branch) throws AppException {
        return searchRange(zero, day, day, user, branch);
    }

    /** Los movimientos del usuario (de todos, si es null) en la sucursal entre los dos dias, con el saldo tras cada uno. */
    public static List<CajaDet> searchRange(boolean zero, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        // Opening balance: everything up to one millisecond before the start of the first day.
        Date start = DateUtil.toCutoffDate(from);
        Date before = new Date(start.getTime() - 1);
        // A null user gives the branch-wide balance.
        BigDecimal balance = user == null ? CajaDet.getBalance(before, branch) : CajaDet.getBalance(before, user, branch);
        List<CajaDet> lines = new ArrayList<>();
        // The running balance counts every line, including zero ones hidden when zero is false, so
        // the shown balances stay right.
        for (CajaDet line : CajaDet.findLedger(start, DateUtil.toCutoffDate(to), user, branch)) {
            balance = balance.add(line.getAmount());
            line.setBalance(balance);
            if (zero || line.getAmount().signum() != 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** El inicio del corte en curso del usuario: tras los movimientos de cierre de su ultimo corte parcial, o su primer movimiento. */
    public static Date getCutStart(Usuario user, Sucursal branch) throws AppException {
        Date[] start = new Date[1];
        AppContext.persistence.execute(em -> {
            Date last = (Date) em.createQuery("SELECT MAX(r.fecha) FROM RetiroParcial r WHERE r.usuario = ?1"
                    + " AND r.sucursal = ?2 AND r.tipo = 'partial'").setParameter(1, user).setParameter(2, branch).getSingleResult();
            // Two milliseconds after the cut: its closing lines are stamped one millisecond after
            // its date (see createPartialCut), so they stay out of the next cut.
            start[0] = last != null ? new Date(last.getTime() + 2) : (Date) em.createQuery("SELECT MIN(c.fecha) FROM CajaDet c"
                    + " WHERE c.usuario = ?1 AND c.sucursal = ?2").setParameter(1, user).setParameter(2, branch).getSingleResult();
        });
        // With no cut and no movement, the cut starts today.
        return start[0] != null ? start[0] : DateUtil.today();
    }

    public static Date findStartDate(Usuario user, Sucursal branch) throws AppException {
        return getCutStart(user, branch);
    }

    /** Retira dinero de la caja del usuario firmado (quien lo autorizo queda en la observacion); al usuario vinculado le llega como envio. */
    public RetiroParcial registerWithdrawal(FormaDePago form, Usuario authorizer, String type, String description,
            BigDecimal amount, Usuario boundUser, Sucursal target, Sucursal branch) throws AppException {
        Date start = getCutStart(session.user, branch);
        RetiroParcial[] saved = new RetiroParcial[1];
        AppContext.persistence.execute(em -> {
            Date now = new Date();
            // Money leaves the signed user's cash as a negative line; the observation holds the
            // authorizer's text form.
            CajaDet out = CajaDetMapper.line(em, now, "retirement", description, amount.negate(), form, session.user, branch);
            out.setObservation(String.valueOf(authorizer));
            // A bound user needs a target branch; the same amount arrives there as a pending
            // shipment.
            if (boundUser != null) {
                out.setTransfer(em.find(Sucursal.class, target.getId()));
                ship(em, now, description, amount, form, boundUser, target, branch);
            }
            // Stored with the given type and no adjustment. Only type 'partial' moves the cut
            // start.
            saved[0] = save(em, type, start, now, amount, BigDecimal.ZERO, branch);
        });
        return saved[0];
    }

    /** El corte parcial del usuario firmado: lo contado y el ajuste (calculado menos contado); su saldo queda en cero un milisegundo despues. */
    public RetiroParcial createPartialCut(Usuario boundUser, Sucursal target, List<PaymentAmount> payments) throws AppException {
        Date start = getCutStart(session.user, session.branch);
        RetiroParcial[] saved = new RetiroParcial[1];
        AppContext.persistence.execute(em -> {
            Date now = new Date();
            // Closing lines go one millisecond after the cut date, so they fall after the cut it
            // records.
            Date closing = new Date(now.getTime() + 1);
            BigDecimal counted = BigDecimal.ZERO;
            BigDecimal calculated = BigDecimal.ZERO;
            for (PaymentAmount p : payments) {
                // An uncounted form counts as zero; the calculated amount must be present.
                BigDecimal amount = p.getAmount() == null ? BigDecimal.ZERO : p.getAmount();
                counted = counted.add(amount);
                calculated = calculated.add(p.getCalculated());
                String form = String.valueOf(p.getPaymentForm());
                // The negated calculated amount brings each form's balance to zero. Example:
                // calculated 1000 and counted 980 give a -1000 line and an adjustment of 20.
                CajaDetMapper.line(em, closing, "partial cut", form, p.getCalculated().negate(), p.getPaymentForm(), session.user, session.branch);
                // What was counted is shipped, not what was calculated; zero amounts are skipped.
                if (boundUser != null && amount.signum() != 0) {
                    ship(em, closing, form, amount, p.getPaymentForm(), boundUser, target, session.branch);
                }
            }
            // Adjustment = calculated minus counted, so a positive value means a shortage.
            saved[0] = save(em, "partial", start, now, counted, calculated.subtract(counted), session.branch);
        });
        return saved[0];
    }

    /** El dinero que llega al usuario vinculado: un envio pendiente de aceptar. */
    private static void ship(EntityManager em, Date date, String description, BigDecimal amount, FormaDePago form,
            Usuario user, Sucursal target, Sucursal origin) {
        CajaDet in = CajaDetMapper.line(em, date, "retirement", description, amount, form, user, target);
        // The shipment enters the target's ledger at once with status pending.
        in.setShipping(date);
        in.setStatus("pending");
        in.setTransfer(em.find(Sucursal.class, origin.getId()));
    }

    private RetiroParcial save(EntityManager em, String type, Date start, Date end, BigDecimal amount, BigDecimal adjustment,
            Sucursal branch) {
        RetiroParcial r = new RetiroParcial();
        r.setTipo(type);
        r.setFechaInicial(start);
        r.setFecha(end);
        r.setUsuario(em.find(Usuario.class, session.user.getId()));
        r.setSucursal(em.find(Sucursal.class, branch.getId()));
        r.setAmount(amount);
        r.setAdjustment(adjustment);
        // numero consecutivo de los cortes de la sucursal
        r.setCorte(((Number) em.createQuery("SELECT COUNT(r) FROM RetiroParcial r WHERE r.sucursal = ?1")
                .setParameter(1, r.getSucursal()).getSingleResult()).intValue() + 1);
        em.persist(r);
        return r;
    }

    public void acceptShipping(CajaDet line) throws AppException {
        answerShipping(line, true);
    }

    /** El envio rechazado no entra a la caja: su importe queda en cero. */
    public void rejectShipping(CajaDet line) throws AppException {
        answerShipping(line, false);
    }

    private void answerShipping(CajaDet line, boolean accepted) throws AppException {
        String status = accepted ? "accepted" : "rejected";
        AppContext.persistence.execute(em -> {
            // Re-read so the change is saved; the line must already exist.
            CajaDet stored = em.find(CajaDet.class, line.getId());
            stored.setShippingAccepted(accepted);
            stored.setStatus(status);
            if (!accepted) {
                // A rejected shipment drops to zero so it no longer affects balances; an accepted
                // one keeps its amount.
                stored.setAmount(BigDecimal.ZERO);
            }
        });
        line.setShippingAccepted(accepted);
        line.setStatus(status);
    }

    /** Totales por tipo de los movimientos de caja del mes de la fecha, con el saldo acumulado. */
    public static List<CashMovement> monthlyTotals(Date month, jakarta.persistence.EntityManagerFactory emf) throws AppException {
        return CajaDet.getMonthlyTotals(month, emf);
    }
}
