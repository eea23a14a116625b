package com.fenvolio.propsbs.sales;

import com.fenvolio.common.error.AppException;

/** El usuario no completo lo que la venta le pidio (no eligio lote, series...); el mensaje es la clave del texto. */
public class UserException extends AppException {

    /**
     * Kept at 1. The class adds no serialized fields.
     */
    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }
}
