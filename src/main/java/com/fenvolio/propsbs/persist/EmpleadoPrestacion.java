/*
 * Maps one benefit payment made to an employee: its type text, the moment it was recorded, the
 * period it covers, the amount, and the user who recorded it. The two finders answer different
 * questions. findByPeriod filters on the recording time fechaAlta. findByEmployee lists one
 * employee's payments of a given type, ordered by the end of the period covered.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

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

/** Prestacion (aguinaldo, vacaciones, bono...) pagada a un empleado. */
@Entity
@Table(name = "empleado_prestacion")
public class EmpleadoPrestacion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    @Column(name = "tipo")
    private String tipo;

    /**
     * fechaAlta is a TIMESTAMP, unlike the DATE columns fechaInicio and fechaFin, so period
     * searches compare full instants against it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_alta")
    private Date fechaAlta;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_inicio")
    private Date fechaInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_fin")
    private Date fechaFin;

    @Column(name = "importe")
    private BigDecimal importe;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return tipo;
    }

    public Date getCreatedAt() {
        return fechaAlta;
    }

    public Date getStartDate() {
        return fechaInicio;
    }

    public Date getEndDate() {
        return fechaFin;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public Empleado getEmployee() {
        return empleado;
    }

    public void setEmployee(Empleado empleado) {
        this.empleado = empleado;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setCreatedAt(Date fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public void setStartDate(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setEndDate(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }
    public String getEmployeeName() {
        // Both name getters return null when the link is missing rather than throwing. There is no
        // plain getter for usuario, so callers read only its name.
        return empleado == null ? null : empleado.getName();
    }

    public String getUserName() {
        return usuario == null ? null : usuario.getName();
    }

    /** Prestaciones dadas de alta en el periodo; de un empleado o, si es null, de todos. */
    public static List<EmpleadoPrestacion> findByPeriod(Date from, Date to, Empleado employee) throws AppException {
        // A null employee selects the query without the empleado condition, so the results span
        // all employees.
        if (employee == null) {
            // from is inclusive, and the upper bound is EntityQueries.until(to) with a strict
            // less-than, so a row stamped exactly at that bound is excluded. Results come oldest
            // recording first.
            return EntityQueries.list(EmpleadoPrestacion.class, "SELECT p FROM EmpleadoPrestacion p"
                    + " WHERE p.fechaAlta >= ?1 AND p.fechaAlta < ?2 ORDER BY p.fechaAlta", from, EntityQueries.until(to));
        }
        return EntityQueries.list(EmpleadoPrestacion.class, "SELECT p FROM EmpleadoPrestacion p"
                + " WHERE p.fechaAlta >= ?1 AND p.fechaAlta < ?2 AND p.empleado = ?3 ORDER BY p.fechaAlta",
                from, EntityQueries.until(to), employee);
    }

    /** Las prestaciones del tipo pagadas al empleado, de la de periodo mas reciente a la mas antigua. */
    public static List<EmpleadoPrestacion> findByEmployee(Empleado employee, String type) throws AppException {
        // Sorted by fechaFin descending with id descending as the tie-break, so the first element,
        // if there is one, is the payment whose covered period ends last. An empty list means
        // there are none of that type.
        return EntityQueries.list(EmpleadoPrestacion.class, "SELECT p FROM EmpleadoPrestacion p"
                + " WHERE p.empleado = ?1 AND p.tipo = ?2 ORDER BY p.fechaFin DESC, p.id DESC", employee, type);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is id-based: unsaved rows equal nothing and hash to 0.
        return other instanceof EmpleadoPrestacion && id != null && id.equals(((EmpleadoPrestacion) other).id);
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
