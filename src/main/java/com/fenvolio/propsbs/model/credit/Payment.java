/*
 * Immutable record of one payment made against a credit sale, for listing. It pairs the sale
 * number and invoice series and number with the sale date, the payment date, the amount and the
 * name of the user who collected it. Values are stored exactly as given, and nulls are not
 * replaced.
 */
package com.fenvolio.propsbs.model.credit;

import java.math.BigDecimal;
import java.util.Date;

/** Un abono a una venta a credito: la venta (y su factura), el abono y quien lo cobro. */
public class Payment {

    /**
     * This is an Integer here, while CreditDocument keeps its sale number as text.
     */
    private final Integer saleNumber;
    private final String billSeries;
    private final Integer billNumber;
    private final Date date;
    private final String observation;
    /**
     * This is the date of the payment, which is separate from the sale date in `date`.
     */
    private final Date paymentDate;
    private final BigDecimal amount;
    private final String userName;

    public Payment(Integer saleNumber, String billSeries, Integer billNumber, Date date, String observation,
            Date paymentDate, BigDecimal amount, String userName) {
        this.saleNumber = saleNumber;
        this.billSeries = billSeries;
        this.billNumber = billNumber;
        this.date = date;
        this.observation = observation;
        this.paymentDate = paymentDate;
        this.amount = amount;
        this.userName = userName;
    }

    public Integer getSaleNumber() {
        return saleNumber;
    }

    public String getBillSeries() {
        return billSeries;
    }

    public Integer getBillNumber() {
        return billNumber;
    }

    /** Fecha de la venta */
    public Date getDate() {
        return date;
    }

    public String getObservation() {
        return observation;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getUserName() {
        return userName;
    }
}
