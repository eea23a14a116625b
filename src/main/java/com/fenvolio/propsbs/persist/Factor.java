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

/** Factor de conversion entre un producto padre (caja) y un producto hijo (pieza). */
@Entity
@Table(name = "factor")
public class Factor implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Both padre and hijo are plain many-to-one links, so one product can appear in several
     * factors on either side.
     */
    @ManyToOne
    @JoinColumn(name = "producto_padre_id")
    private Producto padre;

    @ManyToOne
    @JoinColumn(name = "producto_hijo_id")
    private Producto hijo;

    @Column(name = "factor")
    private BigDecimal factor;

    public Integer getId() {
        return id;
    }

    public Producto getParent() {
        return padre;
    }

    /**
     * getOrigin and getParent both return padre; getChild and getProduct both return hijo;
     * getValue returns the same value as getFactor.
     */
    public Producto getOrigin() {
        return padre;
    }

    public Producto getChild() {
        return hijo;
    }

    public Producto getProduct() {
        return hijo;
    }

    public BigDecimal getFactor() {
        return factor;
    }

    public BigDecimal getValue() {
        return factor;
    }
    /** El factor en que el producto es el origen (padre), o null. */
    public static Factor findByOrigin(Producto product) throws AppException {
        return findByParent(product);
    }

    /** El factor en que el producto es el producto convertido (hijo), o null. */
    public static Factor findByProduct(Producto product) throws AppException {
        return findByChild(product);
    }

    /** El factor cuyo hijo es el producto, o null. */
    public static Factor findByChild(Producto product) throws AppException {
        // When several factors share this child, ORDER BY f.id makes the lowest id the one
        // returned.
        return EntityQueries.first(Factor.class, "SELECT f FROM Factor f WHERE f.hijo = ?1 ORDER BY f.id", product);
    }

    /** El factor cuyo padre es el producto, o null. */
    public static Factor findByParent(Producto product) throws AppException {
        // Same rule as findByChild: with several factors for this parent, the lowest id wins.
        return EntityQueries.first(Factor.class, "SELECT f FROM Factor f WHERE f.padre = ?1 ORDER BY f.id", product);
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the database id only, so an unsaved factor (null id) equals nothing,
        // not even itself.
        return other instanceof Factor && id != null && id.equals(((Factor) other).id);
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
