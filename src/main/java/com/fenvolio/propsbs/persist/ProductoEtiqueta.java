/*
 * Links a product to a tag, one row per assignment, and reads a product's assignments ordered by
 * tag name. Equality and hashing rest only on the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Etiqueta asignada a un producto. */
@Entity
@Table(name = "producto_etiqueta")
public class ProductoEtiqueta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "etiqueta_id")
    private Etiqueta etiqueta;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public Etiqueta getTag() {
        return etiqueta;
    }

    public void setTag(Etiqueta etiqueta) {
        this.etiqueta = etiqueta;
    }

    /** Las etiquetas asignadas al producto, por nombre. */
    public static List<ProductoEtiqueta> findByProduct(Producto product) throws AppException {
        // A null or unsaved product has no rows to look up, so a new empty list is returned
        // without running a query.
        if (product == null || product.getId() == null) {
            return new ArrayList<>();
        }
        // The positional parameter binds the product entity itself, and the rows come back ordered
        // by the related tag's nombre field.
        return EntityQueries.list(ProductoEtiqueta.class, "SELECT pe FROM ProductoEtiqueta pe WHERE pe.producto = ?1"
                + " ORDER BY pe.etiqueta.nombre", product);
    }

    @Override
    public boolean equals(Object other) {
        // Two assignments are equal only when both carry the same non-null id.
        return other instanceof ProductoEtiqueta && id != null && id.equals(((ProductoEtiqueta) other).id);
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
