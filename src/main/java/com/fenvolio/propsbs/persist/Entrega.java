/*
 * Maps the entrega table as a JPA entity: a delivery linked to a sale, with one branch and user
 * that record it, another branch and user that hand it over, a delivered flag and its lines. The
 * finders call EntityQueries, which opens an EntityManager of the application's factory, runs the
 * query and closes it, so the returned deliveries are detached. Of the fields, only the delivered
 * flag and the delivery user have setters.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Entrega de mercancia vendida en una sucursal y entregada en otra. */
@Entity
@Table(name = "entrega")
public class Entrega implements Serializable {

    /**
     * Filled by the database identity column, so it stays null until the delivery is persisted and
     * flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /**
     * Primitive, so a new delivery starts as not delivered.
     */
    @Column(name = "entregado")
    private boolean entregado;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * Both branch columns point to Sucursal: getBranch reads sucursal_id, getDeliveryBranch reads
     * sucursal_entrega_id.
     */
    @ManyToOne
    @JoinColumn(name = "sucursal_entrega_id")
    private Sucursal sucursalEntrega;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "usuario_entrega_id")
    private Usuario usuarioEntrega;

    /**
     * Cascade ALL, so persisting, merging or removing a delivery does the same to its lines, which
     * map back through EntregaDet.entrega.
     */
    @OneToMany(mappedBy = "entrega", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<EntregaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Venta getSale() {
        return venta;
    }

    public Date getDate() {
        return fecha;
    }

    public boolean isDelivered() {
        return entregado;
    }

    public void setDelivered(boolean entregado) {
        this.entregado = entregado;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public Sucursal getDeliveryBranch() {
        return sucursalEntrega;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Usuario getDeliveryUser() {
        return usuarioEntrega;
    }

    public void setDeliveryUser(Usuario usuarioEntrega) {
        this.usuarioEntrega = usuarioEntrega;
    }

    /**
     * Hands out the mapped list itself, so changes made to it are the ones the cascade writes.
     */
    public List<EntregaDet> getDetails() {
        return detalles;
    }
    /** Las entregas de la venta. */
    public static List<Entrega> findBySale(Venta sale) throws AppException {
        return EntityQueries.list(Entrega.class, "SELECT e FROM Entrega e WHERE e.venta = ?1 ORDER BY e.id", sale);
    }

    /** Entregas que cumplen la condicion del panel de filtros (alias A). */
    public static List<Entrega> findByCondition(String condition) throws AppException {
        // The condition must use SQL column names and alias A; for example "AND A.entregado =
        // false" becomes "... FROM entrega A WHERE TRUE AND A.entregado = false ORDER BY A.fecha
        // DESC".
        return EntityQueries.filter(Entrega.class, "entrega", condition, "A.fecha DESC");
    }

    @Override
    public boolean equals(Object other) {
        // Compares by id only, so an unsaved delivery equals no object, not even itself.
        return other instanceof Entrega && id != null && id.equals(((Entrega) other).id);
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
