package com.fenvolio.propsbs.lines;

import java.math.BigDecimal;

/** Renglon pesado: la tara de cada envase se descuenta de su peso bruto. */
public interface DetailLine {

    /**
     * Tare per container, taken from the gross weight of the line.
     */
    void setTare(BigDecimal tare);
}
