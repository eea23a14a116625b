/*
 * Maps the entrega_det table: one product and quantity within a delivery, identified by its
 * generated id.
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

/** Renglon de una entrega. */
@Entity
@Table(name = "entrega_det")
public class EntregaDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of Entrega.detalles; the entrega_id column is written from this field, not from
     * the delivery's list.
     */
    @ManyToOne
    @JoinColumn(name = "entrega_id")
    private Entrega entrega;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /**
     * BigDecimal keeps the quantity exact, fractions included.
     */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }
    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are set and match; hashCode is 0 until the id exists.
        return other instanceof EntregaDet && id != null && id.equals(((EntregaDet) other).id);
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
