package com.fenvolio.propsbs.reports;

import java.math.BigDecimal;
import java.util.Date;

/** Renglon del reporte de utilidad por documento (venta a credito cobrada), tal como lo muestran y ordenan sus columnas. */
public interface OrderRow {

    Date getLastPayment();

    Date getDate();

    String getNote();

    String getBill();

    String getClientName();

    BigDecimal getTotal();

    BigDecimal getPaid();

    /**
     * Spelled getSubTotal; implementations must keep this name even if they also offer
     * getSubtotal.
     */
    BigDecimal getSubTotal();

    BigDecimal getBonus();

    BigDecimal getBonusPercent();

    BigDecimal getCost();

    BigDecimal getUtility();

    BigDecimal getUtilityPercent();
}
