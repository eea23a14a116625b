package com.fenvolio.propsbs.billing.global;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Producto;

/**
 * Linea de una factura global: el importe de las ventas sin facturar de una clave de producto
 * del SAT y una variante de impuesto ("taxed" o "exempt"), o, ya resuelta, el producto generico
 * que la factura con su importe.
 */
public class BillLine {

    public static final String TAXED = "taxed";
    public static final String EXEMPT = "exempt";

    /**
     * A line has one of two shapes: a product, or a productKey with productVariant. The fields of
     * the other shape stay null.
     */
    private final Producto product;
    private final String productKey;
    private final String productVariant;
    private BigDecimal total;

    public BillLine(Producto product, BigDecimal total) {
        this.product = product;
        this.productKey = null;
        this.productVariant = null;
        this.total = total;
    }

    public BillLine(String productKey, String productVariant, BigDecimal total) {
        this.product = null;
        this.productKey = productKey;
        this.productVariant = productVariant;
        this.total = total;
    }

    public Producto getProduct() {
        return product;
    }

    /** Clave de producto del SAT */
    public String getProductKey() {
        return productKey;
    }

    /** "taxed" o "exempt" */
    public String getProductVariant() {
        return productVariant;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Only the total can change after construction.
     */
    public void setTotal(BigDecimal total) {
        this.total = total;
    }
}
