package com.fenvolio.propsbs.lines.priced;

import java.math.BigDecimal;

/** Renglon con precio y observacion propios. */
public interface PricedLine {

    /**
     * Price of this line alone, set apart from any price list.
     */
    void setPrice(BigDecimal price);

    void setObservation(String observation);
}
