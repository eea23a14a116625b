/*
 * Maps merma_det, one product line of a loss document: quantity, unit cost, and the warehouse and
 * optional stock lot it was taken from. It implements ItemValue, so code written against that
 * interface reads the unit cost through getPrice and the unmet quantity through
 * getMissingQuantity. The merma reference is the owning side of Merma's detail list, so it must be
 * set for the line to be saved under its document.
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
import jakarta.persistence.Transient;

/** Producto de un documento de merma: la cantidad, su costo unitario y el almacen y lote de los que salio. */
@Entity
@Table(name = "merma_det")
public class MermaDet implements Serializable, ItemValue {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "merma_id")
    private Merma merma;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /**
     * No line total is stored, only quantity and unit cost.
     */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "precio_unitario")
    private BigDecimal precioUnitario;

    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    @ManyToOne
    @JoinColumn(name = "inventario_id")
    private Inventario inventario;

    /** Lo pedido que no se agrego por falta de existencia; no se guarda. */
    @Transient
    private BigDecimal faltante;

    public Integer getId() {
        return id;
    }

    public Merma getMerma() {
        return merma;
    }

    /**
     * Must point at the parent document, because this field, not Merma's list, writes the merma_id
     * column.
     */
    public void setMerma(Merma merma) {
        this.merma = merma;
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

    public BigDecimal getUnitPrice() {
        return precioUnitario;
    }

    /** Alias de {@link #getUnitPrice()}. */
    @Override
    public BigDecimal getPrice() {
        return precioUnitario;
    }

    public void setUnitPrice(BigDecimal precioUnitario) {
        this.precioUnitario = precioUnitario;
    }

    public Almacen getWarehouse() {
        return almacen;
    }

    public void setWarehouse(Almacen almacen) {
        this.almacen = almacen;
    }

    /** El lote del que salio la mercancia (null: de los lotes del almacen, del mas antiguo al mas reciente). */
    public Inventario getInventory() {
        return inventario;
    }

    public void setInventory(Inventario inventario) {
        this.inventario = inventario;
    }

    /**
     * The field is transient, so it is null on any line loaded from the database. It holds only
     * what setMissingQuantity put on this instance.
     */
    @Override
    public BigDecimal getMissingQuantity() {
        return faltante;
    }

    public void setMissingQuantity(BigDecimal faltante) {
        this.faltante = faltante;
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only. Lines not yet saved are never equal, so a HashSet of new
        // lines keeps each of them even though all hash to 0.
        return other instanceof MermaDet && id != null && id.equals(((MermaDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
