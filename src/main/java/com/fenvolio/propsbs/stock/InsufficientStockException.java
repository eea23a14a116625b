package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Producto;

/** No alcanza la existencia para vender la cantidad pedida del producto (lo lanza la venta al agregar un renglon). */
public class InsufficientStockException extends StockException {

    private static final long serialVersionUID = 1L;

    private final BigDecimal quantity;

    public InsufficientStockException(Producto product, BigDecimal quantity, BigDecimal available) {
        super(product, available);
        this.quantity = quantity;
    }

    /** La cantidad que se pidio. */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /** Alias de {@link #getProduct()}. */
    public Producto getItem() {
        return getProduct();
    }
}
