package com.fenvolio.propsbs.billing;

import com.fenvolio.common.error.AppException;

/** No se pudo facturar: el mensaje y el detalle que da el servicio de timbrado. */
public class BillingException extends AppException {

    /**
     * The stamping service's own text, kept apart from the message shown to the user.
     */
    private final String detail;

    public BillingException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
