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
}
