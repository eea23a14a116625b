/*
 * Holds one received product line: the product, its provider, quantity, cost, packaging factor and
 * optional serial texts. Every value is set once by the constructor and only read back through
 * getters.
 */
package com.fenvolio.propsbs.purchasing;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;

/** Un producto recibido: cantidad, costo por empaque de factor unidades, proveedor y numeros de serie. */
public class ReceptionLine {

    private final List<?> serials;
    private final Proveedor provider;
    /**
     * Number of units in the package that cost is quoted for, so a cost of 120 with factor 12
     * prices a pack of 12 units.
     */
    private final BigDecimal factor;
    private final BigDecimal cost;
    private final BigDecimal quantity;
    private final Producto product;

    /**
     * Stores each argument as given, nulls and the caller's own list included, without any checks.
     */
    public ReceptionLine(List<?> serials, Proveedor provider, BigDecimal factor, BigDecimal cost, BigDecimal quantity,
            Producto product) {
        this.serials = serials;
        this.provider = provider;
        this.factor = factor;
        this.cost = cost;
        this.quantity = quantity;
        this.product = product;
    }

    /** Los numeros de serie capturados (su texto), o null. */
    public List<?> getSerials() {
        return serials;
    }

    public Proveedor getProvider() {
        return provider;
    }

    public BigDecimal getFactor() {
        return factor;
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
