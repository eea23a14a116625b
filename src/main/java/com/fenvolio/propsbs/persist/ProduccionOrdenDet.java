/*
 * Maps one product to be made in a production order as a JPA entity. The row points at its order
 * and product, holds the quantity, and owns the list of input components that go into it. Equality
 * and hashing rest only on the database-generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.propsbs.item.OrderItem;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

/** Producto a producir en una orden de produccion. */
@Entity
@Table(name = "produccion_orden_det")
public class ProduccionOrdenDet implements Serializable, OrderItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "produccion_orden_id")
    private ProduccionOrden produccionOrden;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * This is the inverse side of the component's detalle link. CascadeType.ALL carries persist,
     * merge and remove from this line to its components, and the list is loaded in id order.
     */
    @OneToMany(mappedBy = "detalle", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ProduccionOrdenDetComp> componentes = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public ProduccionOrden getOrder() {
        return produccionOrden;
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

    /**
     * Returns the entity's own list, not a copy, so adds and removes act on the mapped collection.
     */
    public List<ProduccionOrdenDetComp> getComponents() {
        return componentes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProduccionOrdenDet && id != null && id.equals(((ProduccionOrdenDet) other).id);
    }

    @Override
    public int hashCode() {
        // Gives 0 while the id is still null, before the identity insert assigns it, and the id's
        // hash after that.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
