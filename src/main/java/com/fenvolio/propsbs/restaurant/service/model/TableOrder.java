/*
 * Carries one table order that is not yet in a bill: its id, number, waiter name and total. The
 * constructor sets all four once and the getters only return them.
 */
package com.fenvolio.propsbs.restaurant.service.model;

import java.math.BigDecimal;

/** Una orden (subtotal) de la mesa que aun no esta en una cuenta. */
public class TableOrder {

    private final long id;
    private final int number;
    private final String waiterName;
    private final BigDecimal total;

    public TableOrder(long id, int number, String waiterName, BigDecimal total) {
        this.id = id;
        this.number = number;
        this.waiterName = waiterName;
        this.total = total;
    }

    public long getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
