package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;

/** Existencia de un producto en los almacenes de una sucursal. */
public class StockBalance {

    private final BigDecimal stock;

    public StockBalance(BigDecimal stock) {
        // Null is read as zero, so getStock never returns null.
        this.stock = stock == null ? BigDecimal.ZERO : stock;
    }

    public BigDecimal getStock() {
        return stock;
    }
}
