package com.fenvolio.bspos.price;

import java.math.BigDecimal;

/**
 * Dialogo que pide una cantidad o un precio al modificar un renglon
 * (AmountInputDialog, QuantityDialog): se prepara con setEntry, se muestra y,
 * si fue aceptado, regresa el valor capturado.
 */
public interface PriceUpdater {

    /** Prepara el dialogo: titulo (o leyenda) y etiqueta del valor a capturar. */
    void setEntry(String title, String caption);

    /** El valor capturado. */
    BigDecimal getAmount();

    void setVisible(boolean visible);

    boolean isAccepted();

    /** Alias de {@link #setEntry(String, String)}. */
    default void setLabels(String title, String caption) {
        setEntry(title, caption);
    }

    /** Alias de {@link #getAmount()}. */
    default BigDecimal getQuantity() {
        return getAmount();
    }

    /** Alias de {@link #getAmount()}. */
    default BigDecimal getValue() {
        return getAmount();
    }
}
