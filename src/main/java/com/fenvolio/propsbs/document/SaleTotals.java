/*
 * Immutable carrier of a sale document's discount, IVA, IEPS and total; each field is final and
 * set once by the constructor, which stores values as given, null included, without rounding or
 * checks.
 */
package com.fenvolio.propsbs.document;

import java.math.BigDecimal;

/** Los totales de un documento de venta en captura: descuento, IVA, IEPS y total. */
public class SaleTotals {

    private final BigDecimal discount;
    private final BigDecimal iva;
    private final BigDecimal ieps;
    private final BigDecimal total;

    public SaleTotals(BigDecimal discount, BigDecimal iva, BigDecimal ieps, BigDecimal total) {
        this.discount = discount;
        this.iva = iva;
        this.ieps = ieps;
        this.total = total;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getIva() {
        return iva;
    }

    public BigDecimal getIeps() {
        return ieps;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
