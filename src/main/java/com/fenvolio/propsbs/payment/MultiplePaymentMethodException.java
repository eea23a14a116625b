package com.fenvolio.propsbs.payment;

import com.fenvolio.common.error.AppException;

/** El cobro admite una sola forma de pago. */
public class MultiplePaymentMethodException extends AppException {

    private static final long serialVersionUID = 1L;

    /**
     * ClientPaymentProcess throws this when given more than one payment entry.
     */
    public MultiplePaymentMethodException(String message) {
        super(message);
    }
}
