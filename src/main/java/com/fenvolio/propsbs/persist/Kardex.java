/*
 * Maps one inventory movement of a product in a warehouse, with a signed quantity, timestamp,
 * source document type, operation and remark. Entries are positive and exits negative, so summing
 * quantities over a range gives a balance. getOpeningBalance sums the moves of a branch's
 * warehouses before a date, and findByFilter returns the raw moves that match a panel filter, in
 * chronological order. Equality rests on the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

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

/** Movimiento de inventario de un producto en un almacen. */
@Entity
@Table(name = "kardex")
public class Kardex implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /** Positiva en las entradas, negativa en las salidas */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * Stored with the time of day, so comparisons against a date also take the time into account.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /** Documento que origina el movimiento ("sale", "order purchase", ...) */
    @Column(name = "tipo")
    private String tipo;

    @Column(name = "operacion")
    private String operacion;

    @Column(name = "observacion")
    private String observacion;

    public Integer getId() {
        return id;
    }

    public Almacen getWarehouse() {
        return almacen;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public Date getDate() {
        return fecha;
    }

    public String getType() {
        return tipo;
    }

    public String getOperation() {
        return operacion;
    }

    public String getObservation() {
        return observacion;
    }

    public void setWarehouse(Almacen almacen) {
        this.almacen = almacen;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setOperation(String operacion) {
        this.operacion = operacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    /**
     * Movimientos que cumplen la condicion SQL del panel de filtros
     * (A: kardex, B: producto).
     */
    public static List<Kardex> findByFilter(String filter) throws AppException {
        // The filter is appended as SQL text after the kardex-product join, so its columns must
        // use the A and B aliases. A.id breaks ties between moves with the same timestamp.
        return EntityQueries.nativeList(Kardex.class, "SELECT A.* FROM kardex A JOIN producto B ON B.id = A.producto_id "
                + EntityQueries.where(filter) + " ORDER BY A.fecha, A.id");
    }

    /** Existencia del producto en los almacenes de la sucursal antes de la fecha. */
    public static BigDecimal getOpeningBalance(Date date, Producto product, Sucursal branch) throws AppException {
        // Joining almacen limits the sum to the branch's warehouses, and the strict less-than
        // leaves out moves stamped exactly at the date. Example: +10 and -3 before the date, plus
        // +5 at it, give 7.
        return EntityQueries.nativeSum("SELECT SUM(k.cantidad) FROM kardex k JOIN almacen a ON a.id = k.almacen_id"
                + " WHERE k.producto_id = ?1 AND a.sucursal_id = ?2 AND k.fecha < ?3",
                product.getId(), branch.getId(), date);
    }

    @Override
    public boolean equals(Object other) {
        // A move with a null id equals nothing, itself included.
        return other instanceof Kardex && id != null && id.equals(((Kardex) other).id);
    }

    @Override
    public int hashCode() {
        // Returns 0 for unsaved moves, in line with equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
