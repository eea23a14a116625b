/*
 * Maps one product line of a customer order with its quantity, unit price, notes and a flag that
 * marks whether it has been supplied. As an ItemValue it answers getObservation from the same
 * notes column and always reports zero as the missing quantity. forOrder loads an order's lines in
 * id order, and getTotal gives quantity times price.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.item.value.ItemValue;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Producto de un pedido de cliente. */
@Entity
@Table(name = "pedido_det")
public class PedidoDet implements Serializable, ItemValue {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "pedido_id")
    private Pedido pedido;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "observacion")
    private String observacion;

    /** Ya se surtio */
    @Column(name = "surtido")
    private boolean surtido;

    public Integer getId() {
        return id;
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

    public String getNotes() {
        return observacion;
    }

    /**
     * Returns the supplied flag; the boolean getter uses the get prefix rather than is.
     */
    public boolean getAssortment() {
        return surtido;
    }

    /** Alias de {@link #getNotes()}. */
    @Override
    public String getObservation() {
        // Reads the same observacion column that setNotes writes.
        return observacion;
    }

    /** El pedido lleva lo que se pidio: no falta nada. */
    @Override
    public BigDecimal getMissingQuantity() {
        // Constant zero, whatever the quantity or the supplied flag.
        return BigDecimal.ZERO;
    }

    /**
     * Only assigns this side of the link to the order.
     */
    public void setOrder(Pedido pedido) {
        this.pedido = pedido;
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

    public void setNotes(String observacion) {
        this.observacion = observacion;
    }

    public void setAssortment(boolean surtido) {
        this.surtido = surtido;
    }

    /** Los productos del pedido. */
    public static List<PedidoDet> forOrder(Pedido order) throws AppException {
        // The order is bound to positional parameter ?1, and ordering by generated id keeps the
        // lines in insertion order.
        return EntityQueries.list(PedidoDet.class, "SELECT d FROM PedidoDet d WHERE d.pedido = ?1 ORDER BY d.id", order);
    }

    /** Cantidad por precio. */
    public BigDecimal getTotal() {
        // A missing quantity or price gives zero, not null; for example, 2.5 times 40 gives 100.0.
        if (cantidad == null || precio == null) {
            return BigDecimal.ZERO;
        }
        return cantidad.multiply(precio);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only; while id is null, this returns false for any argument.
        return other instanceof PedidoDet && id != null && id.equals(((PedidoDet) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved lines all hash to 0, and the hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
