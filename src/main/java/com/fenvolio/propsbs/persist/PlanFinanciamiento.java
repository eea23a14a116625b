/*
 * Maps an installment plan tied to a sale. It stores the period, cuts, term in days, payment,
 * total amount, down payment (enganche), planned amount, and creation, start and end dates, with
 * its installments as PlanFinanciamientoDet rows. The installments cascade every operation from
 * the plan but have no orphan removal, so dropping one from the list leaves its row in place.
 * getOverduePay is the only derived value: it adds up the overdue payment of every installment.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

/** Plan de pagos en parcialidades. */
@Entity
@Table(name = "plan_financiamiento")
public class PlanFinanciamiento implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "periodo")
    private String periodo;

    @Column(name = "cortes")
    private Integer cortes;

    @Column(name = "dias_plazo")
    private Integer diasPlazo;

    @Column(name = "pago")
    private BigDecimal pago;

    @Column(name = "importe")
    private BigDecimal importe;

    @Column(name = "enganche")
    private BigDecimal enganche;

    @Column(name = "planeado")
    private BigDecimal planeado;

    /**
     * Stored as a TIMESTAMP, unlike the start and end dates, which keep the date only.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_inicio")
    private Date fechaInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_fin")
    private Date fechaFin;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    /**
     * mappedBy "planFinanciamiento" makes each installment's own field the owner of the foreign
     * key.
     */
    @OneToMany(mappedBy = "planFinanciamiento", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<PlanFinanciamientoDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Venta getSale() {
        return venta;
    }

    public String getPeriod() {
        return periodo;
    }

    public Integer getCuts() {
        return cortes;
    }

    public Integer getTermDays() {
        return diasPlazo;
    }

    public BigDecimal getPayment() {
        return pago;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    /**
     * Returns the enganche column.
     */
    public BigDecimal getHitch() {
        return enganche;
    }

    public BigDecimal getPlanned() {
        return planeado;
    }

    public Date getDate() {
        return fecha;
    }

    public Date getStartDate() {
        return fechaInicio;
    }

    public Date getEndDate() {
        return fechaFin;
    }

    /**
     * Returns the managed list itself; additions are cascaded when the plan is saved.
     */
    public List<PlanFinanciamientoDet> getDetails() {
        return detalles;
    }

    /** Pago vencido del plan: la suma del pago vencido de sus renglones. */
    public BigDecimal getOverduePay() {
        // Null overdue values are skipped, so a plan with no installments gives zero, never null;
        // for example, rows of 150, null and 50 sum to 200.
        BigDecimal total = BigDecimal.ZERO;
        for (PlanFinanciamientoDet row : detalles) {
            if (row.getOverduePay() != null) {
                total = total.add(row.getOverduePay());
            }
        }
        return total;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only; while id is null, this returns false for any argument.
        return other instanceof PlanFinanciamiento && id != null && id.equals(((PlanFinanciamiento) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved plans all hash to 0, and the hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
