/*
 * Maps one invoice concept that copies product data when it is created and keeps its amount in
 * step with quantity and unit price. The constructor and the quantity, price and discount setters
 * all recompute total from cantidad × precio, rounded to two decimals half up. getDiscount works
 * back from that same gross figure.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Concepto de una factura. */
@Entity
@Table(name = "factura_det")
public class FacturaDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "factura_id")
    private Factura factura;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "clave")
    private String clave;

    @Column(name = "nombre_producto")
    private String nombreProducto;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "unidad")
    private String unidad;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "total")
    private BigDecimal total;

    public FacturaDet() {
    }

    /**
     * Code, name and unit are copied from the product here, so later product edits do not change
     * the concept. A null product leaves them null, but cantidad and precio must be non-null or
     * multiply throws. For example, 3 × 10.125 = 30.375, which is stored as 30.38.
     */
    public FacturaDet(Factura factura, Producto producto, BigDecimal cantidad, BigDecimal precio) {
        this.factura = factura;
        this.producto = producto;
        this.clave = producto == null ? null : producto.getCode();
        this.nombreProducto = producto == null ? null : producto.getName();
        this.descripcion = this.nombreProducto;
        this.unidad = producto == null || producto.getUnit() == null ? null : producto.getUnit().getCode();
        this.cantidad = cantidad;
        this.precio = precio;
        this.total = cantidad.multiply(precio).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    public Factura getFactura() {
        return factura;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    /** Cambia la cantidad y recalcula el importe. */
    public void setQuantity(BigDecimal cantidad) {
        // Recomputing from scratch drops any discount set earlier with setDiscount; the same
        // happens in setUnitPrice.
        this.cantidad = cantidad;
        this.total = cantidad.multiply(precio).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** Cambia el precio unitario (impuestos incluidos) y recalcula el importe. */
    public void setUnitPrice(BigDecimal precio) {
        this.precio = precio;
        this.total = cantidad.multiply(precio).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return clave;
    }

    public String getProductName() {
        return nombreProducto;
    }

    public String getDescription() {
        return descripcion;
    }

    public String getUnit() {
        return unidad;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getUnitPrice() {
        return precio;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /** Descuenta el importe (impuestos incluidos) del concepto. */
    public void setDiscount(BigDecimal descuento) {
        // The discount is always taken from a freshly computed gross amount, so repeated calls
        // replace it instead of adding up. The result is not rescaled, so it keeps the discount's
        // decimals.
        this.total = cantidad.multiply(precio).setScale(2, java.math.RoundingMode.HALF_UP).subtract(descuento);
    }

    /** Lo descontado: cantidad por precio menos el importe. */
    public BigDecimal getDiscount() {
        // For example, a gross of 30.38 with a total of 28.38 gives 2.00. With no discount applied
        // the result is zero.
        return cantidad.multiply(precio).setScale(2, java.math.RoundingMode.HALF_UP).subtract(total);
    }
    @Override
    public boolean equals(Object other) {
        return other instanceof FacturaDet && id != null && id.equals(((FacturaDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
