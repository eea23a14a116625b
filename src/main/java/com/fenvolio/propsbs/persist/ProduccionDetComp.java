/*
 * Records one component consumed by a produced product, with which product it is, how much was
 * used and at what cost, and ties it to its ProduccionDet through produccion_det_id. Besides plain
 * accessors, it computes the component's cost share per unit produced, passing the produced
 * quantity in from outside.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Componente consumido por un producto producido. */
@Entity
@Table(name = "produccion_det_comp")
public class ProduccionDetComp implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "produccion_det_id")
    private ProduccionDet produccionDet;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "costo")
    private BigDecimal costo;

    public Integer getId() {
        return id;
    }

    public ProduccionDet getProductionDetail() {
        return produccionDet;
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

    public BigDecimal getCost() {
        return costo;
    }

    public void setCost(BigDecimal costo) {
        this.costo = costo;
    }

    /** Costo del componente por unidad producida, cuando se produjeron producedQuantity unidades. */
    public BigDecimal getSubtotal(BigDecimal producedQuantity) {
        // A missing cost or quantity yields zero rather than an exception.
        if (costo == null || cantidad == null) {
            return BigDecimal.ZERO;
        }
        // Total cost of the component for the whole run; for example, cost 12.50 times quantity 3
        // gives 37.50.
        BigDecimal total = costo.multiply(cantidad);
        // With no produced quantity, or zero, the total is returned undivided to avoid dividing by
        // zero, so the result is then a whole-run figure rather than a per-unit one.
        if (producedQuantity == null || producedQuantity.signum() == 0) {
            return total;
        }
        // Divides to 4 decimals, rounding half up: 37.50 over 8 units gives 4.6875, and over 7
        // units gives 5.3571.
        return total.divide(producedQuantity, 4, RoundingMode.HALF_UP);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProduccionDetComp && id != null && id.equals(((ProduccionDetComp) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // For an unsaved row, String.valueOf on the null id gives the text "null".
        return String.valueOf(id);
    }
}
