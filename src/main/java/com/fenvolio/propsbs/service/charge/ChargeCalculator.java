package com.fenvolio.propsbs.service.charge;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Boleta;

/** Cargo de una boleta por un numero de periodos (ballot.ChargeDialog). */
public interface ChargeCalculator {

    Boleta getBallot();

    /**
     * Interest, IVA and charge are each for the given number of periods.
     */
    BigDecimal getInterest(Integer months);

    BigDecimal getIva(Integer months);

    BigDecimal getCharge(Integer months);
}
