/*
 * Holds one sale's profit figures for a report row. The full constructor replaces null amounts
 * with zero, derives utility as subtotal minus bonus minus cost, and then computes both
 * percentages. The no-arg instance starts all amounts at zero and serves as a totals row. Its
 * setters overwrite amounts without recomputing anything, so a caller that accumulates totals must
 * call computePercentages afterwards for the percentages to match.
 */
package com.fenvolio.propsbs.reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Utilidad de una venta: total, lo cobrado, subtotal sin impuestos, bonificacion (descuento),
 * costo de lo vendido y utilidad (subtotal menos bonificacion menos costo). Sin venta es la
 * fila de totales del reporte.
 */
public class DocumentUtility implements OrderRow {

    /**
     * Scale factor that turns a ratio into a percentage.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private Date lastPayment;
    private Date date;
    private String note;
    private String bill;
    private String clientName;
    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal paid = BigDecimal.ZERO;
    private BigDecimal subtotal = BigDecimal.ZERO;
    private BigDecimal bonus = BigDecimal.ZERO;
    private BigDecimal cost = BigDecimal.ZERO;
    private BigDecimal utility = BigDecimal.ZERO;
    private BigDecimal bonusPercent = BigDecimal.ZERO;
    private BigDecimal utilityPercent = BigDecimal.ZERO;

    /** La fila de totales, en ceros. */
    public DocumentUtility() {
    }

    public DocumentUtility(Date lastPayment, Date date, String note, String bill, String clientName, BigDecimal total,
            BigDecimal paid, BigDecimal subtotal, BigDecimal bonus, BigDecimal cost) {
        this.lastPayment = lastPayment;
        this.date = date;
        this.note = note;
        this.bill = bill;
        this.clientName = clientName;
        this.total = zero(total);
        this.paid = zero(paid);
        this.subtotal = zero(subtotal);
        this.bonus = zero(bonus);
        this.cost = zero(cost);
        // For example, subtotal 1000, bonus 50 and cost 700 give utility 250; a negative result
        // means the sale lost money.
        this.utility = this.subtotal.subtract(this.bonus).subtract(this.cost);
        // Must run after utility is set, since the utility percentage divides it by subtotal.
        computePercentages();
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static BigDecimal percent(BigDecimal part, BigDecimal whole) {
        // A zero whole yields 0 instead of an ArithmeticException. Otherwise the result is rounded
        // half-up to 4 decimals, e.g. part 250 over whole 1000 gives 25.0000.
        return whole.signum() == 0 ? BigDecimal.ZERO : part.multiply(HUNDRED).divide(whole, 4, RoundingMode.HALF_UP);
    }

    /** Bonificacion sobre el total y utilidad sobre el subtotal, en porcentaje. */
    public void computePercentages() {
        // Bonus is measured against total but utility against subtotal, so the two percentages use
        // different bases.
        bonusPercent = percent(bonus, total);
        utilityPercent = percent(utility, subtotal);
    }

    public Date getLastPayment() {
        return lastPayment;
    }

    public Date getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public String getBill() {
        return bill;
    }

    public String getClientName() {
        return clientName;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * The value should not be null if computePercentages runs afterwards, since percent calls
     * signum on it.
     */
    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getPaid() {
        return paid;
    }

    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    /**
     * Same value as getSubtotal; this spelling is the one OrderRow declares.
     */
    public BigDecimal getSubTotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getBonus() {
        return bonus;
    }

    public void setBonus(BigDecimal bonus) {
        this.bonus = bonus;
    }

    public BigDecimal getBonusPercent() {
        return bonusPercent;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getUtility() {
        return utility;
    }

    /**
     * Setting utility directly is not checked against subtotal, bonus and cost.
     */
    public void setUtility(BigDecimal utility) {
        this.utility = utility;
    }

    public BigDecimal getUtilityPercent() {
        return utilityPercent;
    }
}
