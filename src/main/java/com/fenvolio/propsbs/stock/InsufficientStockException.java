package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Producto;

/**
 * No alcanza la existencia para vender la cantidad pedida del producto (lo lanza la venta al agregar un renglon). Las
 * pantallas llenan {0} con el producto y {1} con la cantidad pedida.
 */
public class InsufficientStockException extends StockException {

    private static final long serialVersionUID = 1L;

    private final BigDecimal quantity;

    public InsufficientStockException(Producto product, BigDecimal quantity, BigDecimal available) {
        // The parent keeps the available stock, with null read as zero. The requested quantity is
        // kept here.
        super("insufficient stock of {0}, requested {1}", product, available);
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
