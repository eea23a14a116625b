/*
 * Keeps one order line's quantity, description and unit price, each set once by the constructor,
 * and derives the line total on demand.
 */
package com.fenvolio.propsbs.restaurant.service.model;

import java.math.BigDecimal;

/** Un renglon de una orden (comanda_det): cantidad, descripcion y precio. */
public class BillLine {

    private final BigDecimal quantity;
    private final String description;
    private final BigDecimal unitPrice;

    public BillLine(BigDecimal quantity, String description, BigDecimal unitPrice) {
        this.quantity = quantity;
        this.description = description;
        this.unitPrice = unitPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    /**
     * Computed on every call with no rounding and no discount, so its scale is the sum of both
     * scales: 2 × 12.50 gives 25.00.
     */
    public BigDecimal getTotal() {
        return quantity.multiply(unitPrice);
    }
}
