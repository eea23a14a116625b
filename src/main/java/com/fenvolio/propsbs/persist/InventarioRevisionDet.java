/*
 * Maps one product line of a physical count: the revision it belongs to, the product, the
 * warehouse, the stock recorded when the revision opened, the counted quantity, a cost price and a
 * timestamp. getAdjustment derives the count difference from the two quantities. The revision link
 * set through setRevision is the foreign key that ties the line to its header's details list.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Producto de una revision de inventario: existencia y conteo. */
@Entity
@Table(name = "inventario_revision_det")
public class InventarioRevisionDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of the revision's details mapping; only this field writes
     * inventario_revision_id.
     */
    @ManyToOne
    @JoinColumn(name = "inventario_revision_id")
    private InventarioRevision inventarioRevision;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    /** Existencia al abrir la revision */
    @Column(name = "cantidad_inventario")
    private BigDecimal cantidadInventario;

    /** Cantidad contada; null mientras no se cuenta */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * Cost price of the line; there is no getter here, so it is only written through setCostPrice.
     */
    @Column(name = "precio_costo")
    private BigDecimal precioCosto;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public Almacen getWarehouse() {
        return almacen;
    }

    public void setRevision(InventarioRevision inventarioRevision) {
        this.inventarioRevision = inventarioRevision;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setWarehouse(Almacen almacen) {
        this.almacen = almacen;
    }

    /** Existencia del almacen al crear la revision (al aplicarla, la de ese momento). */
    public void setStockQuantity(BigDecimal cantidadInventario) {
        this.cantidadInventario = cantidadInventario;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setCostPrice(BigDecimal precioCosto) {
        this.precioCosto = precioCosto;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    /** Diferencia entre lo contado y la existencia; null mientras no se cuenta. */
    public BigDecimal getAdjustment() {
        // A null count yields null, so uncounted lines stay distinct from lines counted equal to
        // stock, which yield zero.
        if (cantidad == null) {
            return null;
        }
        // A missing recorded stock counts as zero. Example: counted 8 against a stock of 10 gives
        // -2; counted 5 with a null stock gives 5.
        return cantidad.subtract(cantidadInventario == null ? BigDecimal.ZERO : cantidadInventario);
    }

    @Override
    public boolean equals(Object other) {
        // Lines with a null id equal nothing, themselves included; hashCode gives 0 for them.
        return other instanceof InventarioRevisionDet && id != null && id.equals(((InventarioRevisionDet) other).id);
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
