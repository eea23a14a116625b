/*
 * Stores a production order of a branch as a JPA entity, with its date, folio, type, status, note,
 * the user and the production run it leads to. The requested items are ProduccionOrdenDet
 * children, saved with the order by cascade and loaded in id order. The three static finders
 * return a branch's orders newest first, filtered by type and optionally by status, given either a
 * Sucursal or its id. toString shows the folio when there is one.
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

/** Orden de produccion (acondicionamiento o manufactura) de una sucursal. */
@Entity
@Table(name = "produccion_orden")
public class ProduccionOrden implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    /**
     * Has no setter here; toString falls back to the id when the folio is null.
     */
    @Column(name = "folio")
    private Integer folio;

    @Column(name = "tipo")
    private String tipo;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "estatus")
    private String estatus;

    /**
     * This column is separate from Produccion's produccion_orden_id, so the order's link to its
     * run and the run's link back to the order are independent values.
     */
    @ManyToOne
    @JoinColumn(name = "produccion_id")
    private Produccion produccion;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * Inverse side: each item's own produccionOrden reference decides which order it belongs to,
     * and cascade ALL saves and removes the items with the order.
     */
    @OneToMany(mappedBy = "produccionOrden", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ProduccionOrdenDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public Integer getOrderNumber() {
        return folio;
    }

    public String getType() {
        return tipo;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * getNote and getObservation both read observacion, and setObservation is its only setter.
     */
    public String getNote() {
        return observacion;
    }

    public String getObservation() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public Produccion getProduction() {
        return produccion;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public List<ProduccionOrdenDet> getDetails() {
        return detalles;
    }

    /** Ordenes de la sucursal con ese tipo de produccion, las mas recientes primero. */
    public static List<ProduccionOrden> findByType(String type, Sucursal branch) throws AppException {
        // Newest first, with id descending breaking ties between orders that share a timestamp.
        return EntityQueries.list(ProduccionOrden.class, "SELECT o FROM ProduccionOrden o WHERE o.tipo = ?1 AND o.sucursal = ?2"
                + " ORDER BY o.fecha DESC, o.id DESC", type, branch);
    }

    /** Ordenes de la sucursal con ese estatus y tipo. */
    public static List<ProduccionOrden> findByStatusAndType(String status, String type, Sucursal branch) throws AppException {
        // Same filters as findByStatus below, but it compares the Sucursal entity rather than its
        // id.
        return EntityQueries.list(ProduccionOrden.class, "SELECT o FROM ProduccionOrden o WHERE o.estatus = ?1 AND o.tipo = ?2"
                + " AND o.sucursal = ?3 ORDER BY o.fecha DESC, o.id DESC", status, type, branch);
    }

    /** Ordenes con ese estatus y tipo de la sucursal con ese id. */
    public static List<ProduccionOrden> findByStatus(String status, String type, Integer branchId) throws AppException {
        // It also filters by type, and it takes the branch id, so no Sucursal needs to be loaded.
        return EntityQueries.list(ProduccionOrden.class, "SELECT o FROM ProduccionOrden o WHERE o.estatus = ?1 AND o.tipo = ?2"
                + " AND o.sucursal.id = ?3 ORDER BY o.fecha DESC, o.id DESC", status, type, branchId);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProduccionOrden && id != null && id.equals(((ProduccionOrden) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the folio when it is set, otherwise the id, which gives the text "null" for an
        // unsaved order that has no folio.
        return folio == null ? String.valueOf(id) : String.valueOf(folio);
    }
}
