package com.fenvolio.propsbs.expense;

import java.math.BigDecimal;

/** Renglon de un resumen de gastos: su etiqueta y un total por columna. */
public class ExpenseSummary {

    private final Object label;
    private final BigDecimal[] totals;

    public ExpenseSummary(Object label, BigDecimal... totals) {
        this.label = label;
        this.totals = totals;
    }

    public Object getLabel() {
        return label;
    }

    /** El total de la columna; cero si no lo hay. */
    public BigDecimal getTotal(int column) {
        // Columns past the end, or holding null, read as zero. The column must not be negative, or
        // the array access throws.
        return column < totals.length && totals[column] != null ? totals[column] : BigDecimal.ZERO;
    }
}
