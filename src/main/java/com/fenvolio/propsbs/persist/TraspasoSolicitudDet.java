/*
 * Maps one requested product and quantity within a transfer request; unlike TraspasoDet it holds
 * no supplied or received amounts.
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

/** Producto y cantidad de una solicitud de traspaso. */
@Entity
@Table(name = "traspaso_solicitud_det")
public class TraspasoSolicitudDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "traspaso_solicitud_id")
    private TraspasoSolicitud traspasoSolicitud;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /**
     * Requested amount held as a BigDecimal, so fractional quantities are possible.
     */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    public Integer getId() {
        return id;
    }

    public TraspasoSolicitud getRequest() {
        return traspasoSolicitud;
    }

    public void setRequest(TraspasoSolicitud traspasoSolicitud) {
        this.traspasoSolicitud = traspasoSolicitud;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses only the generated id; a line not yet persisted equals no other line, and
        // hashCode returns 0 for it.
        return other instanceof TraspasoSolicitudDet && id != null && id.equals(((TraspasoSolicitudDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows just the id, or "null" before one is assigned.
        return String.valueOf(id);
    }
}
