package com.fenvolio.propsbs.processorder.model.dto.order;

import java.util.Date;

import com.fenvolio.propsbs.processorder.model.OrderStatus;

/** Una orden de proceso en las listas: fecha, numero, cliente, estado y si ya no se edita (pagada). */
public interface OrderSummary {

    Integer getId();

    Date getDate();

    Integer getClientId();

    String getClientName();

    OrderStatus getStatus();

    /**
     * ProcessOrder returns true only once the order is paid, so an order with a zero total never
     * locks.
     */
    boolean isLocked();
}
