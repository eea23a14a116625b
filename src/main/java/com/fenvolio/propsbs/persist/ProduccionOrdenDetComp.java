/*
 * Maps one input component used to make a product line of a production order. The row points back
 * to its ProduccionOrdenDet and names the input product and its quantity. Equality and hashing
 * rest only on the generated id.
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

/** Componente (insumo) de un producto de una orden de produccion. */
@Entity
@Table(name = "produccion_orden_det_comp")
public class ProduccionOrdenDetComp implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * This is the owning side of the link. The parent's componentes list is mapped by this field,
     * so the produccion_orden_det_id column is written from here.
     */
    @ManyToOne
    @JoinColumn(name = "produccion_orden_det_id")
    private ProduccionOrdenDet detalle;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    public Integer getId() {
        return id;
    }

    public ProduccionOrdenDet getDetail() {
        return detalle;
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
        // Two components are equal only when both carry the same non-null id.
        return other instanceof ProduccionOrdenDetComp && id != null && id.equals(((ProduccionOrdenDetComp) other).id);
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
