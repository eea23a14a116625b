/*
 * Maps a payment plan with the same columns as PlanFinanciamiento but no link to a sale, and can
 * build itself. create turns a total, down payment, period and term into installments
 * (PlanPagoDet) dated from the current moment at fixed day steps. The schedule is built in memory
 * only; because detalles cascades, persisting the returned plan also persists its installments.
 * getOverduePay sums the installments' overdue amounts, skipping nulls.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Plan de pagos en parcialidades. */
@Entity
@Table(name = "plan_pago")
public class PlanPago implements Serializable {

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

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_inicio")
    private Date fechaInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_fin")
    private Date fechaFin;

    @OneToMany(mappedBy = "planPago", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<PlanPagoDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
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

    public List<PlanPagoDet> getDetails() {
        return detalles;
    }

    /** Pago vencido del plan: la suma del pago vencido de sus renglones. */
    public BigDecimal getOverduePay() {
        // Starts at zero, so a plan without installments reports zero rather than null.
        BigDecimal total = BigDecimal.ZERO;
        for (PlanPagoDet row : detalles) {
            if (row.getOverduePay() != null) {
                total = total.add(row.getOverduePay());
            }
        }
        return total;
    }

    /**
     * Plan de pagos de un importe: el enganche hoy y el resto en pagos iguales cada semana ("week"), quincena
     * ("biweek") o mes (otro periodo) durante los dias de plazo; al menos un pago.
     */
    public static PlanPago create(BigDecimal total, BigDecimal hitch, String period, Integer termDays) {
        // "week" steps 7 days and "biweek" steps 15; any other value, null included, steps 30.
        int every = "week".equals(period) ? 7 : "biweek".equals(period) ? 15 : 30;
        PlanPago plan = new PlanPago();
        plan.periodo = period;
        plan.diasPlazo = termDays;
        plan.importe = total;
        plan.enganche = hitch;
        // Integer division rounds down, and the floor is one installment: 90 days monthly gives 3,
        // 20 days weekly gives 2, and a null or short term gives 1.
        plan.cortes = Math.max(1, (termDays == null ? 0 : termDays) / every);
        // total and hitch must both be non-null; a down payment larger than the total makes the
        // planned amount negative.
        plan.planeado = total.subtract(hitch);
        // Rounded up to cents so the regular installments never fall short: 1000 over 3
        // installments gives 333.34.
        plan.pago = plan.planeado.divide(BigDecimal.valueOf(plan.cortes), 2, RoundingMode.UP);
        // Current moment in the default time zone; the same Calendar is then advanced for every
        // due date.
        Calendar day = Calendar.getInstance();
        plan.fecha = day.getTime();
        plan.fechaInicio = plan.fecha;
        BigDecimal accumulated = BigDecimal.ZERO;
        for (int i = 1; i <= plan.cortes; i++) {
            // Advancing before building each row puts the first due date one full period after
            // today.
            day.add(Calendar.DAY_OF_YEAR, every);
            // The last installment takes whatever remains, absorbing the rounding: for 1000 in 3
            // the payments are 333.34, 333.34 and 333.32.
            BigDecimal payment = i == plan.cortes ? plan.planeado.subtract(accumulated) : plan.pago;
            accumulated = accumulated.add(payment);
            // Passes the remaining balance after this payment (planned minus accumulated, which
            // reaches zero on the last row), the payment and the running total.
            plan.detalles.add(new PlanPagoDet(plan, i, day.getTime(), plan.planeado.subtract(accumulated), payment, accumulated));
        }
        // The end date is the due date of the last installment.
        plan.fechaFin = day.getTime();
        return plan;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only, so a plan just returned by create equals nothing until
        // it is saved.
        return other instanceof PlanPago && id != null && id.equals(((PlanPago) other).id);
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
