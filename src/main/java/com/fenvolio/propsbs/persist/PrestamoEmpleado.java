/*
 * Records a loan made to an employee as a JPA entity, with its amount, concept, payment form,
 * branch, the user who registered it and a status string taken from the four constants. Payments
 * are child rows added through addPayment and saved with the loan by cascade. getPaid and
 * getBalance compute from the payment list held in memory, while the static finders and balanceAt
 * query the database through EntityQueries. The status decides which queries see a loan: pending
 * lists use AUTHORIZED, an employee's open loans use ACTIVE, and balances count ACTIVE and PAID.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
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
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Prestamo a un empleado. */
@Entity
@Table(name = "prestamo_empleado")
public class PrestamoEmpleado implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Estatus: autorizado, el dinero aun no se entrega (lista de pendientes). */
    public static final String AUTHORIZED = "authorized";
    /** Estatus: entregado, con saldo por pagar. */
    public static final String ACTIVE = "active";
    /** Estatus: entregado y pagado por completo. */
    public static final String PAID = "paid";
    /** Estatus: cancelado. */
    public static final String CANCELED = "canceled";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * A timestamp, not just a date, so balanceAt's start-of-day cut decides whether a loan made
     * during that day is counted.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "concepto")
    private String concepto;

    @Column(name = "importe")
    private BigDecimal importe;

    @ManyToOne
    @JoinColumn(name = "forma_de_pago_id")
    private FormaDePago formaDePago;

    /**
     * Meant to hold one of the status constants above. It is a free string column, so setStatus
     * accepts any value, and a value outside those constants is matched by none of the finders
     * here.
     */
    @Column(name = "estatus")
    private String estatus;

    @OneToMany(mappedBy = "prestamoEmpleado", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<PagoPrestamoEmpleado> pagos = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Empleado getEmployee() {
        return empleado;
    }

    public String getConcept() {
        return concepto;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public FormaDePago getPaymentForm() {
        return formaDePago;
    }

    public String getStatus() {
        return estatus;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    /**
     * Returns the live list, so adding to it directly skips the back-reference that addPayment
     * sets.
     */
    public List<PagoPrestamoEmpleado> getPayments() {
        return pagos;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setEmployee(Empleado empleado) {
        this.empleado = empleado;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setConcept(String concepto) {
        this.concepto = concepto;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public void setPaymentForm(FormaDePago formaDePago) {
        this.formaDePago = formaDePago;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    /** Agrega el abono al prestamo (y lo liga a el); se guarda con el prestamo. */
    public void addPayment(PagoPrestamoEmpleado pago) {
        // Sets the back-reference first, because this list is the mapped (non-owning) side;
        // without it the payment row would be stored with no loan.
        pago.setLoan(this);
        pagos.add(pago);
    }

    public static PrestamoEmpleado find(Integer id) throws AppException {
        return EntityQueries.find(PrestamoEmpleado.class, id);
    }

    /** Los prestamos autorizados y aun no entregados de la sucursal, del mas antiguo al mas reciente. */
    public static List<PrestamoEmpleado> findAuthorized(Sucursal branch) throws AppException {
        // Ordered by date, then id, so loans with the same timestamp keep a stable order.
        return EntityQueries.list(PrestamoEmpleado.class, "SELECT p FROM PrestamoEmpleado p WHERE p.estatus = ?1"
                + " AND p.sucursal = ?2 ORDER BY p.fecha, p.id", AUTHORIZED, branch);
    }

    /** Los prestamos entregados del empleado que aun tienen saldo, del mas antiguo al mas reciente. */
    public static List<PrestamoEmpleado> findActive(Empleado employee) throws AppException {
        return EntityQueries.list(PrestamoEmpleado.class, "SELECT p FROM PrestamoEmpleado p WHERE p.estatus = ?1"
                + " AND p.empleado = ?2 ORDER BY p.fecha, p.id", ACTIVE, employee);
    }

    /**
     * Saldo de los prestamos entregados al empleado antes del dia dado (sin contar ese dia): lo prestado
     * menos lo abonado hasta entonces. Con fecha null, el saldo a este momento.
     */
    public static BigDecimal balanceAt(Empleado employee, Date date) throws AppException {
        if (employee == null) {
            return BigDecimal.ZERO;
        }
        // A given date is cut to the start of its day and compared with <, so that whole day is
        // left out. With no date the limit is the current instant, compared with <=, so everything
        // up to now counts.
        Date limit = date == null ? new Date() : EntityQueries.startOfDay(date);
        String until = date == null ? " <= ?4" : " < ?4";
        // Only ACTIVE and PAID loans count: AUTHORIZED money has not yet been handed over, and
        // CANCELED loans are left out.
        BigDecimal lent = EntityQueries.sum("SELECT SUM(p.importe) FROM PrestamoEmpleado p WHERE p.empleado = ?1"
                + " AND p.estatus IN (?2, ?3) AND p.fecha" + until, employee, ACTIVE, PAID, limit);
        // Payments are filtered by their own date, not the loan's, and only for loans in the same
        // two statuses, so lent and paid cover the same loans. Example: 1000 lent on the 1st and
        // 300 paid on the 5th give 1000 when asked for the 5th and 700 when asked for the 6th.
        BigDecimal paid = EntityQueries.sum("SELECT SUM(a.importe) FROM PagoPrestamoEmpleado a"
                + " WHERE a.prestamoEmpleado.empleado = ?1 AND a.prestamoEmpleado.estatus IN (?2, ?3)"
                + " AND a.fecha" + until, employee, ACTIVE, PAID, limit);
        // The result is negative when the counted payments exceed the counted loans.
        return lent.subtract(paid);
    }

    /** Suma de los abonos al prestamo. */
    public BigDecimal getPaid() {
        // Sums the payments held in memory, so unsaved ones added with addPayment count too; a
        // payment with a null amount is skipped rather than causing a failure.
        BigDecimal paid = BigDecimal.ZERO;
        for (PagoPrestamoEmpleado pago : pagos) {
            if (pago.getAmount() != null) {
                paid = paid.add(pago.getAmount());
            }
        }
        return paid;
    }

    /** Lo que falta por pagar del prestamo. */
    public BigDecimal getBalance() {
        // A null loan amount counts as zero, which makes the balance the negative of what has been
        // paid.
        return (importe == null ? BigDecimal.ZERO : importe).subtract(getPaid());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrestamoEmpleado && id != null && id.equals(((PrestamoEmpleado) other).id);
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
