/*
 * Maps one line of a quote: a product, its quantity, its unit price, and a stored total that the
 * two setters keep equal to price times quantity. It serves as an ItemValue and reports a missing
 * quantity of zero.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import com.fenvolio.propsbs.item.value.ItemValue;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Renglon de una cotizacion. */
@Entity
@Table(name = "cotizacion_det")
public class CotizacionDet implements Serializable, ItemValue {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cotizacion_id")
    private Cotizacion cotizacion;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "cantidad_cotizada")
    private BigDecimal cantidadCotizada;

    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "observacion")
    private String observacion;

    public CotizacionDet() {
    }

    /** Renglon nuevo de la cotizacion: la cantidad cotizada del producto a ese precio. */
    public CotizacionDet(Cotizacion cotizacion, Producto producto, BigDecimal cantidad, BigDecimal precio) {
        // setQuantity runs before setUnitPrice, so at that point precio is still null and total
        // stays null; the second call then computes it. For quantity 3 and price 12.50 the total
        // ends as 37.50.
        this.cotizacion = cotizacion;
        this.producto = producto;
        setQuantity(cantidad);
        setUnitPrice(precio);
    }

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getQuotedQuantity() {
        return cantidadCotizada;
    }

    public BigDecimal getUnitPrice() {
        return precio;
    }

    /** Alias de {@link #getUnitPrice()}. */
    public BigDecimal getPrice() {
        return precio;
    }

    public BigDecimal getTotal() {
        return total;
    }
    /** Cambia la cantidad (la cotizada es la misma); el total se recalcula. */
    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
        // cantidadCotizada is overwritten on every quantity change, so through this setter it
        // always mirrors cantidad.
        this.cantidadCotizada = cantidad;
        // With no price yet the total stays null. With price 12.50 and a new quantity of 4 it
        // becomes 50.00, whose scale is the sum of both operand scales.
        this.total = precio == null ? null : precio.multiply(cantidad);
    }

    /** Cambia el precio unitario; el total se recalcula. */
    public void setUnitPrice(BigDecimal precio) {
        this.precio = precio;
        // The total is recomputed the same way from the stored quantity, and it stays null while
        // cantidad is null.
        this.total = cantidad == null ? null : precio.multiply(cantidad);
    }

    @Override
    public String getObservation() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    /** Una cotizacion no surte de la existencia: no queda nada sin agregar. */
    @Override
    public BigDecimal getMissingQuantity() {
        return BigDecimal.ZERO;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is id-based as in Cotizacion: lines not yet persisted have a null id, equal
        // nothing, and hash to 0.
        return other instanceof CotizacionDet && id != null && id.equals(((CotizacionDet) other).id);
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
