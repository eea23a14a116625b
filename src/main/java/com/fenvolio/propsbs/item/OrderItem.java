package com.fenvolio.propsbs.item;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Producto;

/** Renglon de un documento de inventario (traspaso, merma, venta...): un producto y su cantidad. */
public interface OrderItem {

    /** El id del renglon guardado. */
    Integer getId();

    Producto getProduct();

    BigDecimal getQuantity();

    /** Alias de {@link #getProduct()}. */
    default Producto getItem() {
        // Implementations only need getProduct; this default returns the same product.
        return getProduct();
    }
}
