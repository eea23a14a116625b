/*
 * Immutable row for one client receivable: the document, its term and due date, and the overdue,
 * surcharge, due, total and paid amounts. Only the total and the paid amount are defaulted to zero
 * when null. The other amounts and dates keep whatever value they were given, including null.
 * Nothing is derived from the values; the class only carries the figures it is given.
 */
package com.fenvolio.propsbs.model.credit;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Una cuenta por cobrar de un cliente: el documento (nota, factura), su plazo y
 * vencimiento, lo vencido, el recargo, lo abonado y el total.
 */
public class Receivable {

    private final Date date;
    private final String clientName;
    private final String note;
    private final String billSeries;
    private final Integer billNumber;
    private final Integer term;
    private final Date dueDate;
    /**
     * This may be null, because the constructor stores it without a default.
     */
    private final BigDecimal overdueAmount;
    /**
     * This is stored as given, with no null default, and is kept separate from the overdue amount.
     */
    private final BigDecimal surcharge;
    private final BigDecimal dueAmount;
    private final BigDecimal total;
    private final BigDecimal amount;

    public Receivable(Date date, String clientName, String note, String billSeries, Integer billNumber, Integer term,
            Date dueDate, BigDecimal overdueAmount, BigDecimal surcharge, BigDecimal dueAmount, BigDecimal total,
            BigDecimal amount) {
        this.date = date;
        this.clientName = clientName;
        this.note = note;
        this.billSeries = billSeries;
        this.billNumber = billNumber;
        this.term = term;
        this.dueDate = dueDate;
        this.overdueAmount = overdueAmount;
        this.surcharge = surcharge;
        this.dueAmount = dueAmount;
        // Null becomes zero, so readers of the total and the paid amount never receive null,
        // unlike the other amounts.
        this.total = total == null ? BigDecimal.ZERO : total;
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    public Date getDate() {
        return date;
    }

    public String getClientName() {
        return clientName;
    }

    /** Folio de la nota (venta) */
    public String getNote() {
        return note;
    }

    public String getBillSeries() {
        return billSeries;
    }

    public Integer getBillNumber() {
        return billNumber;
    }

    /** Plazo en dias */
    public Integer getTerm() {
        return term;
    }

    public Date getDueDate() {
        return dueDate;
    }

    /** Importe vencido sin recargo */
    public BigDecimal getOverdueAmount() {
        return overdueAmount;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    /** Importe del pago que vence */
    public BigDecimal getDueAmount() {
        return dueAmount;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /** Lo abonado */
    public BigDecimal getAmount() {
        return amount;
    }
}
