/*
 * Maps one installment of a PlanFinanciamiento with its number, due date, and amounts for capital,
 * real capital, payment, accumulated payment, paid, overdue payment and interest. Only getters are
 * exposed, so these values are set by the database row. The owning plan sums getOverduePay across
 * its installments.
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
@Table(name = "plan_financiamiento_det")
public class PlanFinanciamientoDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of PlanFinanciamiento.detalles; this column holds the foreign key to the plan.
     */
    @ManyToOne
    @JoinColumn(name = "plan_financiamiento_id")
    private PlanFinanciamiento planFinanciamiento;

    @Column(name = "numero")
    private Integer numero;

    /**
     * Date-only column, so any time of day is dropped when stored.
     */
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

    /**
     * May be null; PlanFinanciamiento.getOverduePay skips nulls when adding these up.
     */
    @Column(name = "pago_vencido")
    private BigDecimal pagoVencido;

    @Column(name = "interes")
    private BigDecimal interes;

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
        // Equality is by database id only; while id is null, this returns false for any argument.
        return other instanceof PlanFinanciamientoDet && id != null && id.equals(((PlanFinanciamientoDet) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved rows all hash to 0, and the hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
