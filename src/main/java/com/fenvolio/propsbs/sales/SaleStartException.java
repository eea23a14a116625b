package com.fenvolio.propsbs.sales;

import com.fenvolio.common.error.AppException;

/** No se pudo abrir la venta (sin cliente, sin almacen en la sesion...); el mensaje es la clave del texto. */
public class SaleStartException extends AppException {

    /**
     * Kept at 1. The class adds no serialized fields.
     */
    private static final long serialVersionUID = 1L;

    public SaleStartException(String message) {
        super(message);
    }
}
