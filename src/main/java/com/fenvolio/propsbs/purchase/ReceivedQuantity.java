package com.fenvolio.propsbs.purchase;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Cantidad recibida (contada en la revision de la recepcion) de un producto de un pedido de
 * compra. Dos cantidades son iguales si son del mismo producto, para buscarlas por producto.
 */
public class ReceivedQuantity {

    /**
     * Equality and hash use only productId, so quantity never takes part; two entries for the same
     * product count as one in a set.
     */
    private final Integer productId;
    private final BigDecimal quantity;

    /** La cantidad recibida del producto. */
    public ReceivedQuantity(Integer productId, BigDecimal quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }

    /** Clave de busqueda: solo el producto. */
    public ReceivedQuantity(Integer productId) {
        // Lookup key with a null quantity, meant only for equals and hashCode searches by product.
        this(productId, null);
    }

    public Integer getProductId() {
        return productId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReceivedQuantity && Objects.equals(productId, ((ReceivedQuantity) other).productId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productId);
    }
}
