/*
 * One line of a supplier return: it ties the return header to the purchase line (CompraDet) the
 * goods came from and stores the quantity returned and its amount. This side owns the relationship
 * through proveedorDevolucion, which must be set with setProviderReturn for the line to be linked
 * in the database. Equality and hashing use the generated id only.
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

/** Cantidad devuelta de una linea de compra. */
@Entity
@Table(name = "proveedor_devolucion_det")
public class ProveedorDevolucionDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "proveedor_devolucion_id")
    private ProveedorDevolucion proveedorDevolucion;

    @ManyToOne
    @JoinColumn(name = "compra_det_id")
    private CompraDet compraDet;

    /**
     * Quantity returned from the purchase line in this return;
     * ProveedorDevolucion.findPurchaseDetails compares the purchase line's own devuelto, not this
     * field, against its cantidad.
     */
    @Column(name = "devuelto")
    private BigDecimal devuelto;

    @Column(name = "total")
    private BigDecimal total;

    public Integer getId() {
        return id;
    }

    public void setProviderReturn(ProveedorDevolucion proveedorDevolucion) {
        this.proveedorDevolucion = proveedorDevolucion;
    }

    public CompraDet getPurchaseDetail() {
        return compraDet;
    }

    public void setPurchaseDetail(CompraDet compraDet) {
        this.compraDet = compraDet;
    }

    public BigDecimal getReturned() {
        return devuelto;
    }

    public void setReturned(BigDecimal devuelto) {
        this.devuelto = devuelto;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProveedorDevolucionDet && id != null && id.equals(((ProveedorDevolucionDet) other).id);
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
