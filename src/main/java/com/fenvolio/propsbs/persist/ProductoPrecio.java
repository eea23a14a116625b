/*
 * Maps one row of producto_precio, holding a product's cost and base price, with static lookups
 * that query through EntityQueries. Several rows may reference the same product; findByProduct
 * picks the one with the lowest id, and forProduct is a second name for the same lookup. Equality
 * and hashing rest on the generated id alone.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Precio de costo y precio base de un producto. */
@Entity
@Table(name = "producto_precio")
public class ProductoPrecio implements Serializable {

    /**
     * Assigned by the database on insert (IDENTITY), so it stays null until the row is saved, and
     * it has no setter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "precio_costo")
    private BigDecimal precioCosto;

    @Column(name = "precio_base")
    private BigDecimal precioBase;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public BigDecimal getCost() {
        return precioCosto;
    }

    public void setCost(BigDecimal precioCosto) {
        this.precioCosto = precioCosto;
    }

    public BigDecimal getBasePrice() {
        return precioBase;
    }

    public void setBasePrice(BigDecimal precioBase) {
        this.precioBase = precioBase;
    }

    /** El precio del producto (el primero registrado), o null. */
    public static ProductoPrecio findByProduct(Producto product) throws AppException {
        // Ordering by id keeps the pick stable when a product has more than one price row: the row
        // inserted first wins.
        return EntityQueries.first(ProductoPrecio.class, "SELECT pp FROM ProductoPrecio pp WHERE pp.producto = ?1 ORDER BY pp.id",
                product);
    }

    public static ProductoPrecio forProduct(Producto product) throws AppException {
        return findByProduct(product);
    }

    @Override
    public boolean equals(Object other) {
        // While id is null this returns false for any argument, so unsaved instances compare
        // unequal.
        return other instanceof ProductoPrecio && id != null && id.equals(((ProductoPrecio) other).id);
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
