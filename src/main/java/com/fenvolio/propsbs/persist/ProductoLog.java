/*
 * Records one change to a product as an audit row. The row holds which entity and field changed,
 * the old and new values kept as text, when the change happened, and which user made it. The
 * six-argument constructor builds a row stamped with the current time, and findByProduct reads a
 * product's rows newest first. Equality and hashing rest only on the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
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

/** Bitacora de cambios de un producto. */
@Entity
@Table(name = "producto_log")
public class ProductoLog implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /**
     * Mapped as a full timestamp, so the time of day is stored along with the date.
     */
    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @Column(name = "entidad")
    private String entidad;

    @Column(name = "campo")
    private String campo;

    @Column(name = "valor_anterior")
    private String valorAnterior;

    @Column(name = "valor_nuevo")
    private String valorNuevo;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public String getEntity() {
        return entidad;
    }

    public String getField() {
        return campo;
    }

    public String getOldValue() {
        return valorAnterior;
    }

    public String getNewValue() {
        return valorNuevo;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * No-argument constructor that JPA needs to instantiate the rows it loads.
     */
    public ProductoLog() {
    }

    public ProductoLog(Producto product, String entity, String field, Object oldValue, Object newValue, Usuario user) {
        this.producto = product;
        // Stamped from the clock when the object is built, not when it is persisted.
        this.fecha = new Date();
        this.entidad = entity;
        this.campo = field;
        // Values are kept through toString, so an entity value is stored as whatever its toString
        // gives. For example, a Producto is stored as its nombre. A null stays null rather than
        // becoming the text "null".
        this.valorAnterior = oldValue == null ? null : oldValue.toString();
        this.valorNuevo = newValue == null ? null : newValue.toString();
        this.usuario = user;
    }

    /** Cambios del producto, los mas recientes primero. */
    public static List<ProductoLog> findByProduct(Producto product) throws AppException {
        // Ties on fecha are broken by id descending, so of two changes stamped in the same instant
        // the row with the higher id comes first.
        return EntityQueries.list(ProductoLog.class, "SELECT l FROM ProductoLog l WHERE l.producto = ?1 ORDER BY l.fecha DESC, l.id DESC",
                product);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProductoLog && id != null && id.equals(((ProductoLog) other).id);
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
