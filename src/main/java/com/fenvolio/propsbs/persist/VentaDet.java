/*
 * JPA entity for one row of venta_det: a line of a sale that links a Venta, Producto, UnidadM and
 * InventarioDet with quantity, returned quantity, unit price, cost, total and two text fields.
 * Several getters return the same field under two names (getSale and getVenta, getUnitPrice and
 * getPrice, getTotal and getSubtotal). The derived quantities treat a null column as zero. Static
 * finders load a sale's lines in id order through EntityQueries. Equality and hashing rest only on
 * the database-generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.item.value.ItemValue;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Linea (producto) de una venta. */
@Entity
@Table(name = "venta_det")
public class VentaDet implements Serializable, ItemValue {

    /**
     * Filled by the database identity column on insert, so it is null until the entity is
     * persisted; equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "unidad_m_id")
    private UnidadM unidadM;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * The column may hold null; getReturnedQuantity and getAvailableQuantity read null as nothing
     * returned.
     */
    @Column(name = "cantidad_devuelta")
    private BigDecimal cantidadDevuelta;

    @Column(name = "precio_unitario")
    private BigDecimal precioUnitario;

    @Column(name = "costo")
    private BigDecimal costo;

    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "comentario")
    private String comentario;

    @Column(name = "observacion")
    private String observacion;

    /**
     * Optional link to an inventario_det row, read and written through getEntry and setEntry.
     */
    @ManyToOne
    @JoinColumn(name = "inventario_det_id")
    private InventarioDet entrada;

    public Integer getId() {
        return id;
    }

    public Venta getSale() {
        return venta;
    }

    public Venta getVenta() {
        return venta;
    }

    public void setSale(Venta venta) {
        this.venta = venta;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public UnidadM getUnit() {
        return unidadM;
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

    public void setUnitPrice(BigDecimal precioUnitario) {
        this.precioUnitario = precioUnitario;
    }

    public BigDecimal getCost() {
        return costo;
    }

    public void setCost(BigDecimal costo) {
        this.costo = costo;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getComment() {
        return comentario;
    }

    public String getObservation() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public InventarioDet getEntry() {
        return entrada;
    }

    public void setEntry(InventarioDet entrada) {
        this.entrada = entrada;
    }

    /** Cantidad ya devuelta por el cliente. */
    public BigDecimal getReturnedQuantity() {
        // Null becomes ZERO, so callers can add or compare without a null check.
        return cantidadDevuelta == null ? BigDecimal.ZERO : cantidadDevuelta;
    }

    public void setReturnedQuantity(BigDecimal cantidadDevuelta) {
        this.cantidadDevuelta = cantidadDevuelta;
    }

    public BigDecimal getPrice() {
        return precioUnitario;
    }

    /** El importe del renglon (cantidad por precio, menos su descuento). */
    public BigDecimal getSubtotal() {
        // Returns the stored total column as is; the amount is whatever setTotal last set.
        return total;
    }

    /** La venta agrega el renglon completo o no lo agrega. */
    @Override
    public BigDecimal getMissingQuantity() {
        // Always zero, whatever the quantity.
        return BigDecimal.ZERO;
    }

    /** Cantidad vendida que aun se puede devolver. */
    public BigDecimal getAvailableQuantity() {
        // Example: cantidad 5 and cantidadDevuelta 2 give 3; a null cantidad with 2 returned gives
        // -2; a null cantidadDevuelta gives the sold amount.
        BigDecimal sold = cantidad == null ? BigDecimal.ZERO : cantidad;
        return cantidadDevuelta == null ? sold : sold.subtract(cantidadDevuelta);
    }

    /** Lineas de la venta, en su orden de captura. */
    public static List<VentaDet> findBySale(Venta sale) throws AppException {
        // The sale binds to positional parameter ?1, and ordering by the identity id follows
        // insert order.
        return EntityQueries.list(VentaDet.class, "SELECT d FROM VentaDet d WHERE d.venta = ?1 ORDER BY d.id", sale);
    }

    public static List<VentaDet> listBySale(Venta sale) throws AppException {
        // Same query and result as findBySale.
        return findBySale(sale);
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal only when they share a non-null id; an instance with a null id
        // equals nothing.
        return other instanceof VentaDet && id != null && id.equals(((VentaDet) other).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals, since such instances are never equal to
        // another.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the id, or "null" before persisting.
        return String.valueOf(id);
    }
}
