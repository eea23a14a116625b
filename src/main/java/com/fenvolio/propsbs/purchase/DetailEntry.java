package com.fenvolio.propsbs.purchase;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;

/** Un producto que se recibe en un pedido de compra: numeros de serie, proveedor, factor, costo y cantidad. */
public class DetailEntry {

    private final List<String> serials;
    /**
     * Serials may be null, and then no serial numbers are recorded for the line.
     */
    private final Proveedor provider;
    private final BigDecimal costMode;
    private final BigDecimal cost;
    private final BigDecimal quantity;
    private final Producto product;

    /**
     * @param serials los numeros de serie capturados (null si el producto no lleva serie)
     * @param costMode el factor: unidades del empaque al que corresponde el costo
     */
    public DetailEntry(List<String> serials, Proveedor provider, BigDecimal costMode, BigDecimal cost, BigDecimal quantity,
            Producto product) {
        this.serials = serials;
        this.provider = provider;
        // For example, a cost of 120 with a factor of 12 is the price of a pack of 12.
        this.costMode = costMode;
        this.cost = cost;
        this.quantity = quantity;
        this.product = product;
    }

    public List<String> getSerials() {
        return serials;
    }

    public Proveedor getProvider() {
        return provider;
    }

    public BigDecimal getCostMode() {
        return costMode;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public Producto getProduct() {
        return product;
    }
}
