package com.fenvolio.propsbs.taxes;

import java.math.BigDecimal;

/** Desglose de impuestos de un importe con impuestos incluidos: base, IEPS e IVA (y sus tasas). */
public class TaxBreakdown {

    private final BigDecimal base;
    private final BigDecimal ieps;
    private final BigDecimal iva;
    private final BigDecimal iepsRate;
    private final BigDecimal ivaRate;

    /**
     * This only holds the values; it does not check that base, IEPS and IVA add up. The rates here
     * are fractions (0.16), while TaxCalculator takes percentages (16).
     */
    public TaxBreakdown(BigDecimal base, BigDecimal ieps, BigDecimal iva, BigDecimal iepsRate, BigDecimal ivaRate) {
        this.base = base;
        this.ieps = ieps;
        this.iva = iva;
        this.iepsRate = iepsRate;
        this.ivaRate = ivaRate;
    }

    public BigDecimal getBase() {
        return base;
    }

    public BigDecimal getIeps() {
        return ieps;
    }

    public BigDecimal getIva() {
        return iva;
    }

    /** Tasa de IEPS como fraccion (0.08), o cero. */
    public BigDecimal getIepsRate() {
        return iepsRate;
    }

    /** Tasa de IVA como fraccion (0.16), o cero si exento. */
    public BigDecimal getIvaRate() {
        return ivaRate;
    }
}
