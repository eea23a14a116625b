/*
 * Persists one line of an apartado: a product, its quantity and unit price, the total derived from
 * them, an observation and a status text. setQuantity and setPrice each recompute the total from
 * the value they set and the one already stored, which keeps the three amounts in step. A line
 * counts as removed when its status is "removed" or its quantity is negative. totalReserved nets
 * all lines of in-force apartados for a product and branch. The selection flag is screen-only
 * state and is not persisted.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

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

/** Renglon de un apartado. */
@Entity
@Table(name = "apartado_det")
public class ApartadoDet implements Serializable, ItemValue {

    /**
     * Generated by the database on insert and null before that; equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "apartado_id")
    private Apartado apartado;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "precio")
    private BigDecimal precio;

    /**
     * Derived value: written only by setQuantity and setPrice, never set directly.
     */
    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "observacion")
    private String observacion;

    /**
     * Free text; isRemoved gives meaning only to the exact value "removed".
     */
    @Column(name = "estatus")
    private String estatus;

    public ApartadoDet() {
    }

    /** Renglon nuevo del apartado: la cantidad del producto a ese precio. */
    public ApartadoDet(Apartado apartado, Producto producto, BigDecimal cantidad, BigDecimal precio) {
        this.apartado = apartado;
        this.producto = producto;
        // The order matters: setQuantity runs while precio is still null and leaves the total
        // null, then setPrice fills it. For example, a quantity of 3 at 12.50 gives a total of
        // 37.50.
        setQuantity(cantidad);
        setPrice(precio);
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

    public BigDecimal getUnits() {
        return cantidad;
    }

    public BigDecimal getPrice() {
        return precio;
    }

    public BigDecimal getUnitPrice() {
        return precio;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public String getObservation() {
        return observacion;
    }
    /** Marca de seleccion en pantalla; no se guarda. */
    @jakarta.persistence.Transient
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        // A null argument clears the flag rather than failing on unboxing.
        this.selected = selected != null && selected;
    }

    /** El renglon es un retiro (cantidad negativa) de un renglon anterior. */
    public static boolean isNegative(ApartadoDet det) {
        // A null or zero quantity is not negative.
        return det.cantidad != null && det.cantidad.signum() < 0;
    }

    /** El renglon se retiro del apartado. */
    public static boolean isRemoved(ApartadoDet det) {
        return "removed".equals(det.estatus) || isNegative(det);
    }

    /** Cantidad apartada del producto en apartados vigentes de la sucursal. */
    public static BigDecimal totalReserved(Producto product, Sucursal branch) throws AppException {
        // Negative withdrawal lines are summed too, so a line of 5 followed by one of -2 leaves 3
        // reserved. Only apartados whose status is exactly 'in force' and that belong to the
        // branch count.
        return EntityQueries.sum("SELECT SUM(d.cantidad) FROM ApartadoDet d WHERE d.producto = ?1"
                + " AND d.apartado.sucursal = ?2 AND d.apartado.estatus = 'in force'", product, branch);
    }

    public static BigDecimal reservedQuantity(Producto product, Sucursal store) throws AppException {
        return totalReserved(product, store);
    }

    /** Cambia la cantidad; el total se recalcula. */
    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
        // While no price is stored the total stays null.
        this.total = precio == null ? null : precio.multiply(cantidad);
    }

    /** Cambia el precio unitario; el total se recalcula. */
    public void setPrice(BigDecimal precio) {
        this.precio = precio;
        // With no quantity stored the total stays null.
        this.total = cantidad == null ? null : precio.multiply(cantidad);
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    /** Un renglon de apartado no surte de la existencia: no queda nada sin agregar. */
    @Override
    public BigDecimal getMissingQuantity() {
        // Always zero, so callers never see a quantity left to add for these lines.
        return BigDecimal.ZERO;
    }

    @Override
    public boolean equals(Object other) {
        // Only saved rows with the same id are equal; a row whose id is null equals no object.
        return other instanceof ApartadoDet && id != null && id.equals(((ApartadoDet) other).id);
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
