package com.fenvolio.propsbs.cash;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.FormaDePago;

/** Lo contado de una forma de pago en un corte parcial, junto a lo que calcula el sistema. */
public class PaymentAmount {

    private final FormaDePago paymentForm;
    private final BigDecimal calculated;
    /** Lo contado; null mientras no se captura */
    private BigDecimal amount;

    /**
     * The calculated figure is fixed here. The counted amount starts as null, and callers must
     * tell that apart from a count of zero.
     */
    public PaymentAmount(FormaDePago paymentForm, BigDecimal calculated) {
        this.paymentForm = paymentForm;
        this.calculated = calculated;
    }

    public FormaDePago getPaymentForm() {
        return paymentForm;
    }

    public BigDecimal getCalculated() {
        return calculated;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
