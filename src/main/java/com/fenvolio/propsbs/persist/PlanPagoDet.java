/*
 * Holds one installment row of a payment plan as a JPA entity: its number and date, the capital
 * left, the payment due and the running total of scheduled payments. Rows are built by code in the
 * same package through the package-private constructor. That constructor starts the real capital
 * equal to the scheduled capital and the paid amount at zero. Beyond that, the class exposes only
 * getters. Identity is the database id, so equality and hashing only settle once the row has been
 * persisted.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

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

/** Parcialidad de un plan de pagos. */
@Entity
@Table(name = "plan_pago_det")
public class PlanPagoDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of the link to the plan: the plan_pago_id column is written from this field, so
     * a row built without a plan is saved with no plan.
     */
    @ManyToOne
    @JoinColumn(name = "plan_pago_id")
    private PlanPago planPago;

    @Column(name = "numero")
    private Integer numero;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "capital")
    private BigDecimal capital;

    @Column(name = "capital_real")
    private BigDecimal capitalReal;

    @Column(name = "pago")
    private BigDecimal pago;

    @Column(name = "pago_acumulado")
    private BigDecimal pagoAcumulado;

    @Column(name = "pagado")
    private BigDecimal pagado;

    @Column(name = "pago_vencido")
    private BigDecimal pagoVencido;

    @Column(name = "interes")
    private BigDecimal interes;

    /**
     * No-argument constructor that JPA needs in order to load rows; it leaves every field null,
     * including pagado.
     */
    public PlanPagoDet() {
    }

    /** Pago numero {@code numero} del plan, con el capital que queda despues de el y lo acumulado. */
    PlanPagoDet(PlanPago planPago, int numero, Date fecha, BigDecimal capital, BigDecimal pago, BigDecimal pagoAcumulado) {
        this.planPago = planPago;
        this.numero = numero;
        this.fecha = fecha;
        this.capital = capital;
        // capitalReal starts equal to the scheduled capital; the two only differ if one of them is
        // changed after construction.
        this.capitalReal = capital;
        this.pago = pago;
        this.pagoAcumulado = pagoAcumulado;
        // Paid starts at zero, while overdue payment and interest stay null in a newly built row,
        // because this constructor never sets them.
        this.pagado = BigDecimal.ZERO;
    }

    public Integer getId() {
        return id;
    }

    public Integer getNumber() {
        return numero;
    }

    public Date getDate() {
        return fecha;
    }

    public BigDecimal getCapital() {
        return capital;
    }

    public BigDecimal getRealCapital() {
        return capitalReal;
    }

    public BigDecimal getPayment() {
        return pago;
    }

    public BigDecimal getAccumulatedPay() {
        return pagoAcumulado;
    }

    public BigDecimal getPaid() {
        return pagado;
    }

    public BigDecimal getOverduePay() {
        return pagoVencido;
    }

    public BigDecimal getInterest() {
        return interes;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are non-null and match, so an unsaved row (null id) is not
        // equal even to itself, and its hashCode is 0.
        return other instanceof PlanPagoDet && id != null && id.equals(((PlanPagoDet) other).id);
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
