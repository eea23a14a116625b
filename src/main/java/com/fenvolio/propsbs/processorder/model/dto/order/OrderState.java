package com.fenvolio.propsbs.processorder.model.dto.order;

import com.fenvolio.propsbs.processorder.model.OrderStatus;

/** El estado de una orden de proceso. */
public interface OrderState {

    /**
     * Same signature as in OrderSummary and OrderUpdate, so ProcessOrder's single getStatus()
     * serves all three.
     */
    OrderStatus getStatus();
}
