/*
 * Maps one product line of a transfer with three quantities: requested (cantidad), supplied by the
 * origin (surtido) and received at the destination (recibido), plus a cost. Traspaso's totals
 * multiply surtido or recibido by costo, so costo acts there as a per-unit value.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import com.fenvolio.propsbs.item.OrderItem;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Producto de un traspaso: cantidad pedida, surtida y recibida. */
@Entity
@Table(name = "traspaso_det")
public class TraspasoDet implements Serializable, OrderItem {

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
     * Kept apart from cantidad so a shipment can differ from what was requested; getOutgoingTotal
     * reads this value.
     */
    @Column(name = "surtido")
    private BigDecimal surtido;

    /**
     * getIncomingTotal reads this value rather than surtido, so a short delivery lowers the
     * destination's incoming total.
     */
    @Column(name = "recibido")
    private BigDecimal recibido;

    @Column(name = "costo")
    private BigDecimal costo;

    public Integer getId() {
        return id;
    }

    public Traspaso getTransfer() {
        return traspaso;
    }

    public void setTransfer(Traspaso traspaso) {
        this.traspaso = traspaso;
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

    public BigDecimal getSupplied() {
        return surtido;
    }

    public void setSupplied(BigDecimal surtido) {
        this.surtido = surtido;
    }

    public BigDecimal getReceived() {
        return recibido;
    }

    public void setReceived(BigDecimal recibido) {
        this.recibido = recibido;
    }

    public BigDecimal getCost() {
        return costo;
    }

    public void setCost(BigDecimal costo) {
        this.costo = costo;
    }

    @Override
    public boolean equals(Object other) {
        // An unsaved line (null id) equals no other line, so lines can be told apart by equals
        // only after they get ids.
        return other instanceof TraspasoDet && id != null && id.equals(((TraspasoDet) other).id);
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
