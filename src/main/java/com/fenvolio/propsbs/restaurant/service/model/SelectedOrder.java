package com.fenvolio.propsbs.restaurant.service.model;

/** Una orden que el usuario eligio para hacer la cuenta. */
public class SelectedOrder {

    private final long orderId;

    /**
     * Holds only the order id.
     */
    public SelectedOrder(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }
}
