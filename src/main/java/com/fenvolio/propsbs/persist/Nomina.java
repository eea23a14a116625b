/*
 * Maps the nomina table: a payroll paid to one employee for a period between a start and an end
 * date. Each is recorded by a user in a branch, with an amount, a status and its perception or
 * deduction lines. The header cascades every operation to its NominaDet lines, whose nomina field
 * holds the foreign key. Three queries read the table: findByDate for a branch's month,
 * findByPeriod for a date range, and lastPayrollDate for the last day already paid to an employee.
 * These queries take java.util.Date arguments and convert them with toLocalDate before comparing
 * with the date-only columns.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

/** Nomina pagada a un empleado por un periodo. */
@Entity
@Table(name = "nomina")
public class Nomina implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Payment day, stored as a date only.
     */
    @Column(name = "fecha")
    private LocalDate fecha;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    @Column(name = "fecha_inicio")
    private LocalDate fechaInicio;

    @Column(name = "fecha_fin")
    private LocalDate fechaFin;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "importe")
    private BigDecimal importe;

    /** "active" o "canceled" */
    @Column(name = "estatus")
    private String estatus;

    /**
     * Lines are written to the database only when their setNomina points back at this payroll,
     * since NominaDet.nomina owns the relationship. They load sorted by id.
     */
    @OneToMany(mappedBy = "nomina", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<NominaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public LocalDate getDate() {
        return fecha;
    }

    public void setDate(LocalDate fecha) {
        this.fecha = fecha;
    }

    public Empleado getEmployee() {
        return empleado;
    }

    public void setEmployee(Empleado empleado) {
        this.empleado = empleado;
    }

    public LocalDate getStartDate() {
        return fechaInicio;
    }

    public void setStartDate(LocalDate fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public LocalDate getEndDate() {
        return fechaFin;
    }

    public void setEndDate(LocalDate fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public String getDescription() {
        return descripcion;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public List<NominaDet> getDetails() {
        return detalles;
    }

    private static LocalDate toLocalDate(Date date) {
        // Uses the JVM's default time zone, so a Date near midnight can fall on a different
        // calendar day than it would in another zone.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Las nominas activas de la sucursal pagadas en el mes de la fecha (detalle del balance mensual). */
    public static List<Nomina> findByDate(Date date, Sucursal branch) throws AppException {
        // A date on the 17th becomes the 1st of its month. The query then keeps dates from that
        // day up to, but not including, the 1st of the next month.
        LocalDate month = toLocalDate(date).withDayOfMonth(1);
        // Rows with status canceled are dropped. In SQL a null estatus also fails the <> test, so
        // those rows are dropped as well.
        return EntityQueries.list(Nomina.class, "SELECT n FROM Nomina n WHERE n.sucursal = ?1 AND n.fecha >= ?2"
                + " AND n.fecha < ?3 AND n.estatus <> 'canceled' ORDER BY n.id", branch, month, month.plusMonths(1));
    }

    /** Las nominas pagadas entre los dias de las fechas; de un empleado o, si es null, de todos. */
    public static List<Nomina> findByPeriod(Date from, Date to, Empleado employee) throws AppException {
        // BETWEEN includes both ends, so payrolls dated on the from and to days are returned. This
        // query filters by neither status nor branch.
        if (employee == null) {
            return EntityQueries.list(Nomina.class, "SELECT n FROM Nomina n WHERE n.fecha BETWEEN ?1 AND ?2"
                    + " ORDER BY n.fecha, n.id", toLocalDate(from), toLocalDate(to));
        }
        return EntityQueries.list(Nomina.class, "SELECT n FROM Nomina n WHERE n.fecha BETWEEN ?1 AND ?2"
                + " AND n.empleado = ?3 ORDER BY n.fecha, n.id", toLocalDate(from), toLocalDate(to), employee);
    }

    /**
     * Ultimo dia pagado al empleado (fin de su ultima nomina activa); si nunca se le
     * ha pagado, el ultimo dia del mes anterior, para que su primera nomina empiece
     * el primero del mes.
     */
    public static LocalDate lastPayrollDate(Empleado employee) throws AppException {
        // MAX over no rows still yields one row holding null, which is why the check below tests
        // for null as well as for an empty list.
        List<LocalDate> found = EntityQueries.list(LocalDate.class, "SELECT MAX(n.fechaFin) FROM Nomina n"
                + " WHERE n.empleado = ?1 AND n.estatus <> 'canceled'", employee);
        if (found.isEmpty() || found.get(0) == null) {
            // Reads the system clock. Run on any day of a month, this returns the last day of the
            // previous month.
            return LocalDate.now().withDayOfMonth(1).minusDays(1);
        }
        return found.get(0);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Nomina && id != null && id.equals(((Nomina) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
