/*
 * Persists an employee's check-in and check-out times plus an incident text, exposing the times as
 * LocalDateTime while storing java.util.Date timestamps. Every conversion goes through local and
 * date, which both use the JVM default time zone, so a time reads back unchanged only under the
 * same zone it was written in. findByPeriod turns a range of days into a half-open window on the
 * check-in time and can also filter by the employee's branch. Several getters return the same
 * field under different names.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.attendance.AttendanceRecord;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Registro de entrada y salida de un empleado. */
@Entity
@Table(name = "asistencia")
public class Asistencia implements Serializable, AttendanceRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "entrada")
    private Date entrada;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "salida")
    private Date salida;

    /**
     * Also returned by getObservation.
     */
    @Column(name = "incidencia")
    private String incidencia;

    public Integer getId() {
        return id;
    }

    public Empleado getEmployee() {
        return empleado;
    }

    public void setEmployee(Empleado empleado) {
        this.empleado = empleado;
    }

    public String getIncident() {
        return incidencia;
    }

    public String getObservation() {
        return incidencia;
    }

    public void setIncident(String incidencia) {
        this.incidencia = incidencia;
    }

    private static LocalDateTime local(Date date) {
        // Converts in the JVM default zone; null passes through as null.
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    private static Date date(LocalDateTime time) {
        // Reverse of local in the same zone, so a value round-trips only while the default zone is
        // unchanged.
        return time == null ? null : Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** El dia de la entrada. */
    public LocalDate getDate() {
        // Null when no check-in is recorded; the day is taken in the default zone.
        return entrada == null ? null : local(entrada).toLocalDate();
    }

    public void setCheckIn(LocalDateTime time) {
        this.entrada = date(time);
    }

    public void setCheckOut(LocalDateTime time) {
        this.salida = date(time);
    }

    public LocalDateTime getCheckIn() {
        return local(entrada);
    }

    public LocalDateTime getDateTime() {
        return local(entrada);
    }

    public LocalDateTime getEntryTime() {
        return local(entrada);
    }

    public LocalDateTime getCheckOut() {
        // Null until a check-out is recorded.
        return local(salida);
    }

    public LocalDateTime getExitTime() {
        return local(salida);
    }

    /**
     * Los registros del empleado con entrada entre los dias dados (incluidos), por hora de entrada.
     *
     * @param branch solo si el empleado es de esa sucursal o no tiene sucursal; null: sin importar la sucursal
     */
    public static List<Asistencia> findByPeriod(Empleado employee, Sucursal branch, LocalDate from, LocalDate to)
            throws AppException {
        // from and to must not be null; the window starts at midnight of from.
        Date start = date(from.atStartOfDay());
        // Exclusive upper bound at midnight after to, so the whole last day is included; when from
        // equals to, the window covers exactly that one day.
        Date end = date(to.plusDays(1).atStartOfDay());
        if (branch == null) {
            // Ordering by id after entrada keeps records with equal check-in times in a fixed
            // order.
            return EntityQueries.list(Asistencia.class, "SELECT a FROM Asistencia a WHERE a.empleado = ?1"
                    + " AND a.entrada >= ?2 AND a.entrada < ?3 ORDER BY a.entrada, a.id", employee, start, end);
        }
        // Employees with no branch match any given branch.
        return EntityQueries.list(Asistencia.class, "SELECT a FROM Asistencia a WHERE a.empleado = ?1"
                + " AND a.entrada >= ?2 AND a.entrada < ?3"
                + " AND (a.empleado.sucursal IS NULL OR a.empleado.sucursal = ?4) ORDER BY a.entrada, a.id",
                employee, start, end, branch);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asistencia && id != null && id.equals(((Asistencia) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
