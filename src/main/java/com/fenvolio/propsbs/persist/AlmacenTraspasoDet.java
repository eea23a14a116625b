/*
 * JPA entity for the almacen_traspaso_det table. Each row links a Traspaso with one Producto, a
 * quantity, and its own origin and destination Almacen, all as many-to-one joins. Only id, product
 * and quantity have getters, and equality and hash rest on the generated id.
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

/** Renglon de un traspaso de mercancia entre almacenes. */
@Entity
@Table(name = "almacen_traspaso_det")
public class AlmacenTraspasoDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "traspaso_id")
    private Traspaso traspaso;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * Origin and destination are columns of each row, so the rows of one traspaso can each name
     * their own warehouses.
     */
    @ManyToOne
    @JoinColumn(name = "almacen_origen_id")
    private Almacen almacenOrigen;

    @ManyToOne
    @JoinColumn(name = "almacen_destino_id")
    private Almacen almacenDestino;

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
        return other instanceof AlmacenTraspasoDet && id != null && id.equals(((AlmacenTraspasoDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the id, or the text null before the row is persisted.
        return String.valueOf(id);
    }
}
