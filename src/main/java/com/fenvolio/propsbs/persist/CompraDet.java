/*
 * Maps one line of a purchase: product, quantity, prices, factor, total and the quantity already
 * returned, with getAvailable deriving from cantidad and devuelto what can still be returned.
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

/** Renglon de una compra. */
@Entity
@Table(name = "compra_det")
public class CompraDet implements Serializable {

    /**
     * Null before insert; equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of Compra.detalles; setPurchase is what writes compra_id.
     */
    @ManyToOne
    @JoinColumn(name = "compra_id")
    private Compra compra;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * precio and precioCosto are separate columns; getPrice and getUnitPrice both return precio.
     */
    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "precio_costo")
    private BigDecimal precioCosto;

    @Column(name = "factor")
    private BigDecimal factor;

    /**
     * Stored as given to setTotal; nothing here computes it from cantidad and precio.
     */
    @Column(name = "total")
    private BigDecimal total;

    /**
     * Running quantity already returned; null means none.
     */
    @Column(name = "devuelto")
    private BigDecimal devuelto;

    public Integer getId() {
        return id;
    }

    public Compra getPurchase() {
        return compra;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getPrice() {
        return precio;
    }

    /**
     * Same value as getPrice.
     */
    public BigDecimal getUnitPrice() {
        return precio;
    }

    public BigDecimal getCostPrice() {
        return precioCosto;
    }

    public BigDecimal getFactor() {
        return factor;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getReturned() {
        return devuelto;
    }
    public void setReturned(BigDecimal devuelto) {
        this.devuelto = devuelto;
    }

    /** Cantidad que aun se puede devolver al proveedor. */
    public BigDecimal getAvailable() {
        // A null quantity counts as zero and a null devuelto as nothing returned: cantidad 10 with
        // devuelto 3 gives 7, and cantidad null with devuelto 2 gives -2.
        BigDecimal q = cantidad == null ? BigDecimal.ZERO : cantidad;
        return devuelto == null ? q : q.subtract(devuelto);
    }

    public void setPurchase(Compra compra) {
        this.compra = compra;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setPrice(BigDecimal precio) {
        this.precio = precio;
    }

    public void setCostPrice(BigDecimal precioCosto) {
        this.precioCosto = precioCosto;
    }

    public void setFactor(BigDecimal factor) {
        this.factor = factor;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    @Override
    public boolean equals(Object other) {
        // Compares ids only; an unsaved line equals no object, itself included.
        return other instanceof CompraDet && id != null && id.equals(((CompraDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id, or "null" before insert.
        return String.valueOf(id);
    }
}
