package com.fenvolio.bspos.sale.ui.detail;

import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Producto;

import java.math.BigDecimal;

/** Recibe los productos que se eligen en el panel tactil ({@link PaymentHandler}). */
public interface PaymentListener {

    /** Se eligio un producto para vender: envases (cajas), su relacion con el envase (o null), cantidad y producto. */
    default void addProduct(BigDecimal boxes, EnvaseRelacion relation, BigDecimal quantity, Producto product) {
    }

    /** Se peso un producto (modo WEIGHT): envases, su relacion con el envase (o null), peso y producto. */
    default void onProductWeighed(BigDecimal boxes, EnvaseRelacion relation, BigDecimal weight, Producto product) {
    }
}
