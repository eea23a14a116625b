/*
 * Maps the envase_relacion table, which links a product to another product that serves as its
 * container, with the container's tare, whether to ask, whether it is added automatically and
 * whether it is counted by box. The static finders read these links through EntityQueries using
 * the application's factory: all of them, those of one product, or whether a product is used as
 * anyone's container.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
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

/** Envase (producto) que acompana a un producto al venderlo. */
@Entity
@Table(name = "envase_relacion")
public class EnvaseRelacion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "envase_id")
    private Producto envase;

    /**
     * Boolean wrappers, so the column may hold null; in this class only automatico is interpreted,
     * by isContainerIncluded.
     */
    @Column(name = "preguntar")
    private Boolean preguntar;

    @Column(name = "automatico")
    private Boolean automatico;

    @Column(name = "tara")
    private BigDecimal tara;

    /**
     * Primitive, so a new relation is not counted by box until setCountedByBox says so.
     */
    @Column(name = "por_caja")
    private boolean porCaja;

    public Integer getId() {
        return id;
    }

    public Producto getProducto() {
        return producto;
    }

    public Producto getEnvase() {
        return envase;
    }

    /** Alias de {@link #getEnvase()}. */
    public Producto getContainer() {
        return envase;
    }

    /** El envase va incluido con el producto; si no (automatico), la venta lo agrega como su propio renglon. */
    public boolean isContainerIncluded() {
        // Null and false both count as included: automatico null gives true, FALSE gives true, and
        // only TRUE gives false.
        return !Boolean.TRUE.equals(automatico);
    }

    public Boolean getPreguntar() {
        return preguntar;
    }

    public Boolean getAutomatico() {
        return automatico;
    }

    public BigDecimal getTara() {
        return tara;
    }

    public boolean isCountedByBox() {
        return porCaja;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }

    public void setEnvase(Producto envase) {
        this.envase = envase;
    }

    public void setPreguntar(Boolean preguntar) {
        this.preguntar = preguntar;
    }

    public void setAutomatico(Boolean automatico) {
        this.automatico = automatico;
    }

    public void setTara(BigDecimal tara) {
        this.tara = tara;
    }

    public void setCountedByBox(boolean porCaja) {
        this.porCaja = porCaja;
    }

    public static List<EnvaseRelacion> findAll() throws AppException {
        // Ordering by id returns the relations in the same order on every call.
        return EntityQueries.list(EnvaseRelacion.class, "SELECT r FROM EnvaseRelacion r ORDER BY r.id");
    }

    /** El producto es el envase de otro: la venta lo anota como envase que se lleva el cliente. */
    public static boolean isContainer(Producto product) throws AppException {
        // A null factory selects the application's; count turns a null result into 0, so the
        // answer is true only when at least one relation names the product as its envase.
        return EntityQueries.count(null, "SELECT COUNT(r) FROM EnvaseRelacion r WHERE r.envase = ?1", product) > 0;
    }

    public static List<EnvaseRelacion> findByProduct(Producto product) throws AppException {
        // A product can have several containers; they come back ordered by id.
        return EntityQueries.list(EnvaseRelacion.class,
                "SELECT r FROM EnvaseRelacion r WHERE r.producto = ?1 ORDER BY r.id", product);
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the generated id, and hashCode is 0 until it exists.
        return other instanceof EnvaseRelacion && id != null && id.equals(((EnvaseRelacion) other).id);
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
