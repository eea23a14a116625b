package com.fenvolio.propsbs.purchase;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.persist.Producto;

/** Renglon que se agrega a una compra directa (PurchaseManager.addItem): producto, cantidad, costo y factor. */
public class PurchaseItem implements OrderItem {

    /**
     * Serials passed to the constructor are not kept, so a direct purchase line has no serial
     * numbers.
     */
    private final BigDecimal factor;
    private final BigDecimal cost;
    private final BigDecimal quantity;
    private final Producto product;

    /** @param serials numeros de serie del renglon; la compra directa no los lleva (null) */
    public PurchaseItem(List<String> serials, BigDecimal factor, BigDecimal cost, BigDecimal quantity, Producto product) {
        this.factor = factor;
        this.cost = cost;
        this.quantity = quantity;
        this.product = product;
    }

    public BigDecimal getFactor() {
        return factor;
    }

    public BigDecimal getCost() {
        return cost;
    }

    /** Sin id: el renglon aun no se guarda. */
    @Override
    public Integer getId() {
        // OrderItem callers get null here until the line is inserted as a compra_det.
        return null;
    }

    @Override
    public BigDecimal getQuantity() {
        return quantity;
    }

    @Override
    public Producto getProduct() {
        return product;
    }
}
