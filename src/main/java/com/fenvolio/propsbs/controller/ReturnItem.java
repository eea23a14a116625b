package com.fenvolio.propsbs.controller;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.VentaDet;

/** Cantidad que el cliente devuelve de una linea de venta. */
public class ReturnItem {

    private final BigDecimal quantity;
    private final VentaDet detail;

    /**
     * This is a plain holder with no checks; whether the quantity fits the sold line is decided
     * elsewhere.
     */
    public ReturnItem(BigDecimal quantity, VentaDet detail) {
        this.quantity = quantity;
        this.detail = detail;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public VentaDet getDetail() {
        return detail;
    }
}
