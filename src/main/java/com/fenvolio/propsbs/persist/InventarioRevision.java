/*
 * Maps a physical count of one warehouse's stock: a header with timestamp, status string, type,
 * branch, warehouse, remark and responsible user, which owns a list of counted product lines. The
 * lines are reached through the details list, which cascades every persistence operation to them.
 * findByBranch lists the headers of a branch, newest first. Equality rests on the generated id.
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

/** Revision (conteo fisico) del inventario de un almacen. */
@Entity
@Table(name = "inventario_revision")
public class InventarioRevision implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /** "save", "active", "finish" o "canceled" */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "tipo")
    private String tipo;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    @Column(name = "observacion")
    private String observacion;

    @ManyToOne
    @JoinColumn(name = "responsable_id")
    private Usuario responsable;

    /**
     * The foreign key lives in each detail's inventarioRevision field, so a line added here must
     * also get setRevision(this) or its column stays null. Cascade ALL then persists, merges and
     * removes the lines with the header, and loaded lines arrive in id order.
     */
    @OneToMany(mappedBy = "inventarioRevision", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<InventarioRevisionDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getStatus() {
        return estatus;
    }

    public String getType() {
        return tipo;
    }

    public Usuario getResponsible() {
        return responsable;
    }

    public Almacen getWarehouse() {
        return almacen;
    }

    /**
     * Returns the mapped field itself, so lines added through this list are the ones the cascade
     * saves.
     */
    public List<InventarioRevisionDet> getDetails() {
        return detalles;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    /**
     * The branch has no getter here; findByBranch filters on it.
     */
    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setWarehouse(Almacen almacen) {
        this.almacen = almacen;
    }

    public void setResponsible(Usuario responsable) {
        this.responsable = responsable;
    }

    /** Las revisiones de la sucursal, las mas recientes primero. */
    public static List<InventarioRevision> findByBranch(Sucursal branch) throws AppException {
        // Revisions that share a timestamp fall back to id descending, so the one inserted last
        // shows first.
        return EntityQueries.list(InventarioRevision.class,
                "SELECT r FROM InventarioRevision r WHERE r.sucursal = ?1 ORDER BY r.fecha DESC, r.id DESC", branch);
    }

    @Override
    public boolean equals(Object other) {
        // A revision with a null id equals nothing, itself included.
        return other instanceof InventarioRevision && id != null && id.equals(((InventarioRevision) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
