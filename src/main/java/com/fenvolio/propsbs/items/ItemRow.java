package com.fenvolio.propsbs.items;

import java.math.BigDecimal;

/** Renglon de un reporte de utilidad, tal como lo ordenan sus columnas. */
public interface ItemRow {

    String getName();

    BigDecimal getQuantity();

    BigDecimal getTotal();

    BigDecimal getSubTotal();

    BigDecimal getCost();

    BigDecimal getUtility();

    /** El costo con impuestos (la vista "utilidad con impuestos"). */
    BigDecimal getAlternateCost();

    /** La utilidad con impuestos. */
    BigDecimal getAlternateUtility();

    BigDecimal getUtilityPercent();
}
