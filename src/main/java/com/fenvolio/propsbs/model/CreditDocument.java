/*
 * Holds one receivable document, either a credit sale or a debit note, for display in the client
 * balance table. Everything is fixed at construction except the observation and the paid amount.
 * Null paid amounts and costs become zero, both in the constructor and in the setter. The balance
 * is derived as the total minus the amount paid.
 */
package com.fenvolio.propsbs.model;

import java.math.BigDecimal;
import java.util.Date;

/** Documento de un cliente pendiente de cobro: una venta a credito o una nota de cargo. */
public class CreditDocument implements Document {

    /**
     * `isSale` compares the type only against SALE. DEBIT_NOTE is the other value the type takes.
     */
    public static final String SALE = "sale";
    public static final String DEBIT_NOTE = "debit note";

    private final Integer id;
    private final String type;
    private final Date date;
    private final String clientName;
    private String observation;
    private final String series;
    private final Integer documentId;
    private final String saleNumber;
    private final String billLabel;
    private final BigDecimal total;
    private BigDecimal paidAmount;
    private final BigDecimal cost;

    public CreditDocument(Integer id, String type, Date date, String clientName, String observation, String series,
            Integer documentId, String saleNumber, String billLabel, BigDecimal total, BigDecimal paidAmount, BigDecimal cost) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.clientName = clientName;
        this.observation = observation;
        this.series = series;
        this.documentId = documentId;
        this.saleNumber = saleNumber;
        this.billLabel = billLabel;
        this.total = total;
        // Keeping the paid amount non-null lets `getBalance` subtract it without a null check.
        this.paidAmount = paidAmount == null ? BigDecimal.ZERO : paidAmount;
        this.cost = cost == null ? BigDecimal.ZERO : cost;
    }

    /** id de la venta o de la nota de cargo */
    public Integer getId() {
        return id;
    }

    /**
     * Any type other than exactly "sale", including null, counts as not a sale.
     */
    public boolean isSale() {
        return SALE.equals(type);
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public String getClientName() {
        return clientName;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getSeries() {
        return series;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public String getSaleNumber() {
        return saleNumber;
    }

    public String getBillLabel() {
        return billLabel;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount == null ? BigDecimal.ZERO : paidAmount;
    }

    /**
     * The Document contract's amount, which is the amount paid. It returns the same value as
     * getPaidAmount.
     */
    public BigDecimal getAmount() {
        return paidAmount;
    }

    public BigDecimal getBalance() {
        // A total of 500 with 120 paid gives a balance of 380. A null total gives zero whatever
        // has been paid.
        return total == null ? BigDecimal.ZERO : total.subtract(paidAmount);
    }

    /** Costo de lo vendido (cero en una nota de cargo) */
    public BigDecimal getCost() {
        return cost;
    }
}
