package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;

import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Producto;

/**
 * No hay existencia suficiente del producto. El mensaje lleva {0} (el producto) y {1} (la existencia), que las
 * pantallas llenan con {@link #getProduct()} y {@link #getAvailable()}.
 */
public class StockException extends BusinessException {

    private static final long serialVersionUID = 1L;

    private final Producto product;
    private final BigDecimal available;

    /**
     * Uses the default message, whose {1} is the available stock.
     */
    public StockException(Producto product, BigDecimal available) {
        this("insufficient stock of {0}, available {1}", product, available);
    }

    /** Con otro mensaje, que lleva {0} (el producto) y {1}. */
    protected StockException(String message, Producto product, BigDecimal available) {
        super(message);
        this.product = product;
        // Null is read as zero, so getAvailable never returns null.
        this.available = available == null ? BigDecimal.ZERO : available;
    }

    public Producto getProduct() {
        return product;
    }

    /** La existencia que habia. */
    /** Alias de {@link #getAvailable()}. */
    public BigDecimal getAvailableQuantity() {
        return getAvailable();
    }

    /**
     * Never null; see the constructor.
     */
    public BigDecimal getAvailable() {
        return available;
    }
}
