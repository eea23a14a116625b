/*
 * Holds one layaway row. Only the status can change after construction. A null total or paid
 * amount becomes zero in the constructor, so getBalance always has two numbers to subtract.
 */
package com.fenvolio.propsbs.documents.layaway;

import java.math.BigDecimal;
import java.util.Date;

/** Renglon de la lista de apartados: el apartado con su cliente, lo abonado y su saldo. */
public class LayawayEntry {

    private final Integer apartadoId;
    private final Date date;
    private final Date dueDate;
    private final String clientName;
    private String status;
    private final BigDecimal total;
    private final BigDecimal paid;

    public LayawayEntry(Integer apartadoId, Date date, Date dueDate, String clientName, String status, BigDecimal total,
            BigDecimal paid) {
        this.apartadoId = apartadoId;
        this.date = date;
        this.dueDate = dueDate;
        this.clientName = clientName;
        this.status = status;
        // For example, total 500 with paid null stores paid as zero, giving a balance of 500.
        this.total = total == null ? BigDecimal.ZERO : total;
        this.paid = paid == null ? BigDecimal.ZERO : paid;
    }

    public Integer getApartadoId() {
        return apartadoId;
    }

    public Date getDate() {
        return date;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getClientName() {
        return clientName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /** Lo abonado al apartado. */
    public BigDecimal getPaid() {
        return paid;
    }

    /**
     * Returns the same value as getPaid.
     */
    public BigDecimal getCompost() {
        return paid;
    }

    /** Lo que falta por pagar: el total menos lo abonado. */
    public BigDecimal getBalance() {
        // For example, total 500 and paid 200 give 300. The result is negative if paid exceeds
        // total.
        return total.subtract(paid);
    }
}
