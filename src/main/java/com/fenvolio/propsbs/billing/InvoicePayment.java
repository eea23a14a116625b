package com.fenvolio.propsbs.billing;

import java.util.List;

import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Rfcs;

/**
 * El cobro de una venta: las formas de pago capturadas y, si la venta se factura (CFDI), el RFC emisor, la
 * forma de pago del SAT ("01", "01,04"... o "99" a credito), y el metodo (pue / ppd); el regimen del receptor es el de
 * su cliente.
 */
public class InvoicePayment {

    private final boolean invoiced;
    private final Rfcs rfc;
    private final String paymentForm;
    private final String paymentMethod;
    private final List<PaymentEntry> payments;

    public InvoicePayment(boolean invoiced, Rfcs rfc, String paymentForm, String taxRegime, String paymentMethod,
            List<PaymentEntry> payments) {
        this.invoiced = invoiced;
        this.rfc = rfc;
        this.paymentForm = paymentForm;
        this.paymentMethod = paymentMethod;
        this.payments = payments;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    public Rfcs getRfc() {
        return rfc;
    }

    /** La forma de pago del SAT de la factura: la primera de las capturadas. */
    public String getPaymentForm() {
        // Only the first captured form is used: "01,04" gives "01", and " 04 , 01" gives "04".
        return paymentForm == null ? null : paymentForm.split(",")[0].trim();
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public List<PaymentEntry> getPayments() {
        return payments;
    }
}
