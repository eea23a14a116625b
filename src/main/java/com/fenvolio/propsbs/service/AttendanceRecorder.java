package com.fenvolio.propsbs.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.session.Session;

/**
 * El reloj checador: registra la entrada o la salida de un empleado en la tabla asistencia.
 * <p>
 * Si el empleado tiene una entrada de hoy sin salida, registra la salida; si no, una entrada nueva. Un
 * puesto sin segunda entrada admite una entrada por dia; con segunda entrada, dos.
 */
public class AttendanceRecorder {

    private final Empleado employee;

    /**
     * @param session la sesion de la terminal (la asistencia no se lleva por sucursal: la tabla asistencia no
     *                tiene sucursal)
     */
    public AttendanceRecorder(Empleado employee, Session session) {
        this.employee = employee;
    }

    /**
     * Registra la entrada o la salida, ahora.
     *
     * @param observation observacion del registro (su incidencia); null si no hay
     * @return el registro guardado: sin salida si fue una entrada
     */
    public Asistencia register(String observation) throws AppException {
        if (employee == null || employee.getId() == null) {
            throw new AppException("select employee");
        }
        String note = observation == null || observation.isBlank() ? null : observation.trim();
        // Nanoseconds are dropped so check-in and check-out times are stored to the second.
        LocalDateTime now = LocalDateTime.now().withNano(0);
        // Midnight of today in the system time zone. Every record whose entry falls after it
        // counts as today's.
        Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        // A one-slot array carries the result out of the lambda, which cannot assign a local
        // variable.
        Asistencia[] saved = new Asistencia[1];
        AppContext.persistence.execute(em -> {
            // The employee is reloaded inside the transaction, so one deleted since selection is
            // rejected with the same message.
            Empleado stored = em.find(Empleado.class, employee.getId());
            if (stored == null) {
                throw new AppException("select employee");
            }
            // The list is sorted by entry time and then id, so the first open record found is the
            // earliest one.
            List<Asistencia> ofToday = em.createQuery("SELECT a FROM Asistencia a WHERE a.empleado = ?1"
                    + " AND a.entrada >= ?2 ORDER BY a.entrada, a.id", Asistencia.class)
                    .setParameter(1, stored).setParameter(2, today).getResultList();
            // Closing an open record comes first and skips the daily limit, so an employee can
            // always check out.
            for (Asistencia record : ofToday) {
                if (record.getCheckOut() == null) {
                    record.setCheckOut(now);
                    if (note != null) {
                        // A check-out note is appended after "; " so the check-in note is kept.
                        record.setIncident(record.getIncident() == null ? note : record.getIncident() + "; " + note);
                    }
                    saved[0] = record;
                    return;
                }
            }
            // Closed and open records both count. A null post allows one entry, so with one
            // allowed a second check-in that day is refused.
            int allowed = stored.getPost() != null && stored.getPost().getSecondEntry() ? 2 : 1;
            if (ofToday.size() >= allowed) {
                throw new AppException("the attendance of today is already registered");
            }
            Asistencia record = new Asistencia();
            record.setEmployee(stored);
            record.setCheckIn(now);
            record.setIncident(note);
            em.persist(record);
            saved[0] = record;
        });
        return saved[0];
    }
}
