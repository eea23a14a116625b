package com.fenvolio.propsbs.restaurant.service.model;

/** El tipo de orden con que trabaja una sucursal (en mesa, para llevar). */
public class OrderType {

    private final String name;

    public OrderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Wherever the type is rendered through toString, it shows as its name.
        return name;
    }
}
