package com.fenvolio.propsbs.item.value;

import java.math.BigDecimal;

import com.fenvolio.propsbs.item.OrderItem;

/** Renglon agregado a un documento, con la cantidad pedida que no se pudo surtir. */
public interface ItemValue extends OrderItem {

    /** Lo pedido que no se agrego por falta de existencia (cero o null si se agrego todo). */
    BigDecimal getMissingQuantity();

    /** La observacion del renglon (null si no tiene). */
    default String getObservation() {
        return null;
    }

    /** El precio unitario del renglon. */
    BigDecimal getPrice();

    /** El costo unitario del renglon (null si el renglon no lleva costo). */
    default BigDecimal getCost() {
        return null;
    }

    /** El importe del renglon: cantidad por precio. */
    default BigDecimal getSubtotal() {
        // Throws NullPointerException if the quantity or the price is null. The result is not
        // rounded, so its scale is the sum of both scales: 3.000 × 2.50 = 7.50000.
        return getQuantity().multiply(getPrice());
    }
}
