package com.fenvolio.propsbs.taxes;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Impuestos de un importe: el impuesto especial (IEPS) y sobre el resultado el IVA. */
public final class TaxCalculator {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private TaxCalculator() {
    }

    /**
     * El importe con impuestos: amount * (1 + specialTax/100) * (1 + taxRate/100).
     *
     * @param taxRate tasa del IVA en porcentaje (cero o null si no es gravado)
     * @param specialTax tasa del impuesto especial en porcentaje (cero o null si no tiene)
     * @param amount importe sin impuestos; null da null
     */
    public static BigDecimal compute(BigDecimal taxRate, BigDecimal specialTax, BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        // IEPS is applied first, and IVA on the amount that already includes it. With 100, IEPS 8
        // and IVA 16: 108, then 108 + 17.28 = 125.28.
        BigDecimal result = amount.add(percent(amount, specialTax));
        return result.add(percent(result, taxRate));
    }

    private static BigDecimal percent(BigDecimal amount, BigDecimal rate) {
        if (rate == null || rate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // Each tax part is rounded half up to 6 decimals.
        return amount.multiply(rate).divide(HUNDRED, 6, RoundingMode.HALF_UP);
    }
}
