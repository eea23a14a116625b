/*
 * Maps producto_ubicacion, which links a product to a location (Ubicacion); the branch is reached
 * through the location, not stored here. The product and the location each have two getters
 * returning the same value. findByProducto returns the first link, by id, whose location belongs
 * to the given branch.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Ubicacion de un producto en una sucursal. */
@Entity
@Table(name = "producto_ubicacion")
public class ProductoUbicacion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "ubicacion_id")
    private Ubicacion ubicacion;

    public Integer getId() {
        return id;
    }

    public Producto getProducto() {
        return producto;
    }

    public Producto getProduct() {
        return producto;
    }

    public Ubicacion getUbicacion() {
        return ubicacion;
    }

    public Ubicacion getLocation() {
        return ubicacion;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }

    public void setUbicacion(Ubicacion ubicacion) {
        this.ubicacion = ubicacion;
    }

    /** La ubicacion del producto en la sucursal con ese id, o null. */
    public static ProductoUbicacion findByProducto(Producto product, Integer branchId) throws AppException {
        // ?2 is compared with the branch id reached through pu.ubicacion.sucursal, so a product
        // placed in two locations of one branch yields the link with the lower id.
        return EntityQueries.first(ProductoUbicacion.class, "SELECT pu FROM ProductoUbicacion pu WHERE pu.producto = ?1"
                + " AND pu.ubicacion.sucursal.id = ?2 ORDER BY pu.id", product, branchId);
    }

    @Override
    public boolean equals(Object other) {
        // Identity is by generated id; unsaved instances (null id) never compare equal.
        return other instanceof ProductoUbicacion && id != null && id.equals(((ProductoUbicacion) other).id);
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
