package com.fenvolio.propsui.components;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Etiqueta que muestra un importe con signo de pesos ($1,234.50). Guarda el
 * importe: getValueText() lo regresa sin formato, listo para new BigDecimal().
 */
public class AmountLabel extends ValueLabel {

    /**
     * The amount always keeps scale 2, so it has exactly two decimals.
     */
    private BigDecimal value = BigDecimal.ZERO.setScale(2);

    public AmountLabel() {
        super();
        setHorizontalAlignment(RIGHT);
        setValue(0);
    }

    /** Pone el importe (redondeado a centavos) y lo muestra con formato. */
    public void setValue(double amount) {
        // valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68. new
        // BigDecimal(2.675) would give 2.67.
        value = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
        // US symbols fix the comma grouping and dot decimal whatever the default locale: 1234.5
        // shows "$1,234.50" and -1234.5 shows "-$1,234.50".
        DecimalFormat format = new DecimalFormat("$#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        setText(format.format(value));
    }

    /** Importe sin formato ("1234.50"). */
    public String getValueText() {
        // toPlainString never uses exponent notation, so new BigDecimal reads it back exactly.
        return value.toPlainString();
    }
}
