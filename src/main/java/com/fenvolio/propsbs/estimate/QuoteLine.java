/*
 * One computed material. Product and price are fixed. Quantity grows through the package-private
 * add, which MaterialCalculator calls when another wall needs the same product.
 */
package com.fenvolio.propsbs.estimate;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Producto;

/** Un material calculado por MaterialCalculator: producto, cantidad y precio de la lista. */
public class QuoteLine {

    private final Producto product;
    private BigDecimal quantity;
    private final BigDecimal price;

    public QuoteLine(Producto product, BigDecimal quantity, BigDecimal price) {
        this.product = product;
        this.quantity = quantity;
        this.price = price;
    }

    public Producto getProduct() { return product; }
    public String getProductName() { return product.getName(); }
    public BigDecimal getQuantity() { return quantity; }
    public BigDecimal getPrice() { return price; }

    /**
     * Same package only, so outside code cannot change a computed quantity.
     */
    void add(BigDecimal more) {
        quantity = quantity.add(more);
    }
}
