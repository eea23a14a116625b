/*
 * Carries one pending takeout order as TakeoutService.findTakeoutOrders builds it from a comanda
 * row joined to its waiter. The constructor sets every field once and the getters only return
 * them.
 */
package com.fenvolio.propsbs.restaurant.service.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/** Un pedido para llevar pendiente: su numero, su cuenta (si ya la tiene), mesero y total. */
public class TakeoutOrder {

    private final long id;
    private final int orderNumber;
    private final LocalDateTime createdAt;
    /**
     * Receives the order's cuenta_id, so it stays null while the order has no bill. The boxed Long
     * type is what allows that null.
     */
    private final Long billNumber;
    private final String waiterName;
    private final BigDecimal total;

    public TakeoutOrder(long id, int orderNumber, LocalDateTime createdAt, Long billNumber, String waiterName, BigDecimal total) {
        this.id = id;
        this.orderNumber = orderNumber;
        this.createdAt = createdAt;
        this.billNumber = billNumber;
        this.waiterName = waiterName;
        this.total = total;
    }

    public long getId() {
        return id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public Long getBillNumber() {
        return billNumber;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
