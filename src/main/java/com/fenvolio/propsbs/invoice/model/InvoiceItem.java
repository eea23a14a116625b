/*
 * Holds one concept read from a supplier invoice, with the catalog data matched to it later. The
 * invoice values are final and set only by the constructor. The code, product and category stay
 * null until their setters are called. Several getters are aliases that return the same field
 * under another name, and getExists derives from the product.
 */
package com.fenvolio.propsbs.invoice.model;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Producto;

/** Concepto de la factura (CFDI) de un proveedor y el producto que le corresponde. */
public class InvoiceItem {

    /**
     * The eight final fields hold the invoice values exactly as the reader passed them.
     */
    private final String sku;
    private final String description;
    private final String satCode;
    private final String satUm;
    private final BigDecimal quantity;
    private final BigDecimal unitPrice;
    private final BigDecimal subtotal;
    private final BigDecimal tax;
    /**
     * Mutable matching state, filled in after construction.
     */
    private String code;
    private Producto product;
    private Categoria category;

    /**
     * Stores the arguments without checking them. The tax may be null when the concept carried no
     * transferred taxes.
     */
    public InvoiceItem(String sku, String description, String satCode, String satUm, BigDecimal quantity,
            BigDecimal unitPrice, BigDecimal subtotal, BigDecimal tax) {
        this.sku = sku;
        this.description = description;
        this.satCode = satCode;
        this.satUm = satUm;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.subtotal = subtotal;
        this.tax = tax;
    }

    /** NoIdentificacion: la clave del proveedor. */
    public String getSku() {
        return sku;
    }

    /**
     * Alias that returns the same supplier key as getSku.
     */
    public String getUpc() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Alias for the description.
     */
    public String getName() {
        return description;
    }

    public String getSatCode() {
        return satCode;
    }

    /** ClaveUnidad del SAT. */
    public String getSatUm() {
        return satUm;
    }

    /**
     * Alias for the SAT unit key.
     */
    public String getUnit() {
        return satUm;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /** ValorUnitario: el costo de una unidad para quien compra. */
    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    /**
     * getUnitCost, getPrice and getUnitPrice all return the same invoice unit value.
     */
    public BigDecimal getUnitCost() {
        return unitPrice;
    }

    public BigDecimal getPrice() {
        return unitPrice;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    /**
     * Same value as getSubtotal, differing only in capitalisation.
     */
    public BigDecimal getSubTotal() {
        return subtotal;
    }

    /** Los impuestos trasladados del concepto, o null. */
    public BigDecimal getTax() {
        return tax;
    }

    /** La clave del producto en el catalogo. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Producto getProduct() {
        return product;
    }

    public void setProduct(Producto product) {
        this.product = product;
    }

    /** El producto ya esta en el catalogo. */
    public boolean isRegistered() {
        // Depends only on whether a product has been set, not on the code or category.
        return product != null;
    }

    /**
     * Same answer as isRegistered, returned as a boxed Boolean.
     */
    public Boolean getExists() {
        return isRegistered();
    }

    public Categoria getCategory() {
        return category;
    }

    public void setCategory(Categoria category) {
        this.category = category;
    }
}
