package com.fenvolio.propsbs.processorder.model.dto.order;

import java.util.Date;

/** Una orden de proceso en su tarjeta del tablero: ademas, la fecha de entrega y quien la hizo. */
public interface ClientOrder extends OrderSummary {

    Date getDeliverDate();

    /**
     * ProcessOrder returns null here when the order has no user.
     */
    String getUserName();
}
