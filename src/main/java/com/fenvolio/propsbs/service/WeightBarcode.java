package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

/**
 * Codigo de barras de balanza leido: la clave del producto y el peso (en kilos) que trae dentro.
 * Lo arma {@link DataService#parseWeightBarcode(String)}.
 */
public class WeightBarcode {

    /** Clave del producto, tal como viene en el codigo (cinco digitos). */
    public final String code;
    /** Cantidad pesada, en kilos con tres decimales. */
    public final BigDecimal quantity;

    /**
     * Both values are kept as given; nothing is checked here.
     */
    public WeightBarcode(String code, BigDecimal quantity) {
        this.code = code;
        this.quantity = quantity;
    }
}
