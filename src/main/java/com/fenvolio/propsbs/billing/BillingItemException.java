package com.fenvolio.propsbs.billing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Producto;

/** Un producto de lo que se factura no se puede facturar (le falta su clave del SAT). */
public class BillingItemException extends AppException {

    /**
     * The product that could not be billed, for the caller to show or correct.
     */
    private final Producto item;

    public BillingItemException(String message, Producto item) {
        super(message);
        this.item = item;
    }

    public Producto getItem() {
        return item;
    }
}
