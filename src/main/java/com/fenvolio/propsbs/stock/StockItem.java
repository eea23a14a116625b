/*
 * Immutable holder of one product's id, code, name and quantity in a place, read through getters;
 * StockRecord extends it with cost value, entry date and expiry date.
 */
package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;

/** Existencia de un producto en un lugar (almacenes de una sucursal, una ruta). */
public class StockItem {

    /** id del producto */
    private final Integer id;
    private final String productCode;
    private final String productName;
    private final BigDecimal quantity;

    public StockItem(Integer id, String productCode, String productName, BigDecimal quantity) {
        this.id = id;
        this.productCode = productCode;
        this.productName = productName;
        // A null quantity is stored as zero, so getQuantity never returns null.
        this.quantity = quantity == null ? BigDecimal.ZERO : quantity;
    }

    public Integer getId() {
        return id;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * The text form is only the product name, and StockRecord inherits it.
     */
    @Override
    public String toString() {
        return productName;
    }
}
