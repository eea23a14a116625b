package com.fenvolio.propsbs.processorder.model.dto.order;

import com.fenvolio.propsbs.processorder.model.OrderStatus;

/** La orden de proceso despues de iniciarla o entregarla: su nuevo estado. */
public interface OrderUpdate {

    /**
     * ProcessOrder answers this with its stored status.
     */
    OrderStatus getStatus();
}
