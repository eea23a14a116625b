/*
 * Validates and stores payroll records. save checks the employee, the period and the entries, and
 * nets earnings against deductions into a two-decimal amount. Then, inside one persistence call,
 * it rejects any non-canceled payroll of the same employee whose period overlaps, and persists the
 * header followed by its detail rows. cancel sets an active payroll to canceled in the database
 * and on the caller's object; because the overlap check skips canceled rows, the period can then
 * be paid again. One shared instance is exposed, and the class keeps no per-call state.
 */
package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payroll.PayrollRangeException;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsbs.persist.NominaDet;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

/** Alta y cancelacion de nominas (tablas nomina y nomina_det). */
public class NominaService {

    public static final String ACTIVE = "active";
    public static final String CANCELED = "canceled";

    public static final NominaService instance = new NominaService();

    /**
     * Guarda la nomina pagada hoy al empleado por el periodo, a nombre del usuario y la sucursal de la sesion,
     * con sus percepciones y deducciones; su importe es percepciones menos deducciones.
     *
     * @throws PayrollRangeException si el periodo se cruza con una nomina activa del empleado
     */
    public Nomina save(Empleado employee, LocalDate start, LocalDate end, String description, List<NominaDet> entries,
            Session session) throws AppException {
        if (employee == null || employee.getId() == null) {
            throw new AppException("select employee");
        }
        if (start == null || end == null || end.isBefore(start)) {
            throw new PayrollRangeException("the period is not valid");
        }
        if (entries == null || entries.isEmpty()) {
            throw new AppException("entry payroll");
        }
        BigDecimal total = BigDecimal.ZERO;
        for (NominaDet entry : entries) {
            BigDecimal amount = entry.getAmount() == null ? BigDecimal.ZERO : entry.getAmount();
            // Any type other than "deduction" counts as earnings, and a null amount counts as
            // zero; earnings of 1000 and 150.50 with a deduction of 200 give 950.50.
            total = "deduction".equals(entry.getType()) ? total.subtract(amount) : total.add(amount);
        }
        // Net pay of zero or less is rejected with the same message as an empty entry list.
        if (total.signum() <= 0) {
            throw new AppException("entry payroll");
        }
        // Half-up rounding to two decimals turns 100.005 into 100.01.
        BigDecimal amount = total.setScale(2, RoundingMode.HALF_UP);
        Usuario user = session == null ? null : session.user;
        Sucursal branch = session == null ? null : session.branch;
        Nomina[] saved = new Nomina[1];
        AppContext.persistence.execute(em -> {
            Empleado stored = em.find(Empleado.class, employee.getId());
            if (stored == null) {
                throw new AppException("select employee");
            }
            // Two periods overlap when each starts on or before the other ends, so sharing one day
            // is enough: a stored 1–15 period blocks a new 15–31 period, whatever its non-canceled
            // status.
            long paid = em.createQuery("SELECT COUNT(n) FROM Nomina n WHERE n.empleado = ?1 AND n.estatus <> ?2"
                    + " AND n.fechaInicio <= ?3 AND n.fechaFin >= ?4", Long.class)
                    .setParameter(1, stored).setParameter(2, CANCELED).setParameter(3, end).setParameter(4, start)
                    .getSingleResult();
            if (paid > 0) {
                throw new PayrollRangeException("the payroll of the period was already paid");
            }
            Nomina nomina = new Nomina();
            nomina.setDate(LocalDate.now());
            nomina.setEmployee(stored);
            nomina.setStartDate(start);
            nomina.setEndDate(end);
            // A session without a user or branch, or without an id for them, leaves those
            // references null instead of failing.
            nomina.setUser(user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId()));
            nomina.setBranch(branch == null || branch.getId() == null ? null : em.find(Sucursal.class, branch.getId()));
            nomina.setDescription(description);
            nomina.setAmount(amount);
            nomina.setStatus(ACTIVE);
            em.persist(nomina);
            // Flushing writes the header row before any detail row that refers to it is persisted.
            em.flush();
            // uno por uno, para que los renglones queden (y se lean) en el orden de la pantalla
            for (NominaDet entry : entries) {
                NominaDet detail = new NominaDet(entry.getDescription(), entry.getType(),
                        (entry.getAmount() == null ? BigDecimal.ZERO : entry.getAmount()).setScale(2, RoundingMode.HALF_UP));
                detail.setNomina(nomina);
                nomina.getDetails().add(detail);
                em.persist(detail);
                em.flush();
            }
            saved[0] = nomina;
        });
        return saved[0];
    }

    /** Cancela una nomina activa: su periodo queda libre para pagarse de nuevo. */
    public void cancel(Nomina nomina) throws AppException {
        if (nomina == null || nomina.getId() == null) {
            throw new AppException("select row");
        }
        AppContext.persistence.execute(em -> {
            Nomina stored = em.find(Nomina.class, nomina.getId());
            // A missing or already canceled payroll raises an error, so canceling twice is
            // reported instead of ignored.
            if (stored == null || !ACTIVE.equals(stored.getStatus())) {
                throw new AppException("the document is not active");
            }
            stored.setStatus(CANCELED);
        });
        // The caller's copy changes only after the persistence call returns without throwing.
        nomina.setStatus(CANCELED);
    }
}
