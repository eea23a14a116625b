/*
 * Stores one production run of a branch as a JPA entity: its kind, status, creation and due dates,
 * expiry date and lot, the order it comes from and the user who created it. The products it yields
 * are ProduccionDet children, saved and removed with it by cascade and loaded in id order. The
 * static finders list a branch's runs newest first, optionally narrowed to one type given as a
 * string or by branch id.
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

/** Produccion (elaboracion o acondicionamiento) de productos. */
@Entity
@Table(name = "produccion")
public class Produccion implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /** "manufacturing" o "conditioning" */
    @Column(name = "tipo")
    private String tipo;

    /** "operation", "finish" o "canceled" */
    @Column(name = "estatus")
    private String estatus;

    /**
     * fecha is a timestamp used by every finder for ordering, while fechaVencimiento and caducidad
     * are date-only columns.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /** Fecha en que debe estar lista */
    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_vencimiento")
    private Date fechaVencimiento;

    @Temporal(TemporalType.DATE)
    @Column(name = "caducidad")
    private Date caducidad;

    @Column(name = "lote")
    private String lote;

    /**
     * Links back to the originating order through produccion_orden_id. ProduccionOrden keeps its
     * own produccion_id column, and nothing here keeps the two in step.
     */
    @ManyToOne
    @JoinColumn(name = "produccion_orden_id")
    private ProduccionOrden produccionOrden;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    /** Sucursal donde se elabora */
    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * Inverse side: each detail's own produccion reference decides which run it belongs to, and
     * cascade ALL saves and removes details with the run.
     */
    @OneToMany(mappedBy = "produccion", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ProduccionDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    /**
     * tipo, fecha, fechaVencimiento and the links have no setters here, so after loading only the
     * status, expiry date and lot can be changed through this class.
     */
    public String getType() {
        return tipo;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public Date getDate() {
        return fecha;
    }

    public Date getDueDate() {
        return fechaVencimiento;
    }

    public Date getExpireDate() {
        return caducidad;
    }

    public void setExpireDate(Date caducidad) {
        this.caducidad = caducidad;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public ProduccionOrden getProduction() {
        return produccionOrden;
    }

    public Usuario getGeneratedBy() {
        return usuario;
    }

    public Sucursal getLocation() {
        return sucursal;
    }

    public List<ProduccionDet> getDetails() {
        return detalles;
    }

    /** Las producciones de la sucursal, las mas recientes primero. */
    public static List<Produccion> findAll(Sucursal branch) throws AppException {
        // Ordered by timestamp descending with id descending as a tie-break, so runs created in
        // the same instant still come out newest id first.
        return EntityQueries.list(Produccion.class, "SELECT p FROM Produccion p WHERE p.sucursal = ?1"
                + " ORDER BY p.fecha DESC, p.id DESC", branch);
    }

    /** Las producciones de ese tipo de la sucursal, las mas recientes primero. */
    public static List<Produccion> findByType(String type, Sucursal branch) throws AppException {
        return EntityQueries.list(Produccion.class, "SELECT p FROM Produccion p WHERE p.tipo = ?1 AND p.sucursal = ?2"
                + " ORDER BY p.fecha DESC, p.id DESC", type, branch);
    }

    /** Las producciones de ese tipo de la sucursal con ese id, las mas recientes primero. */
    public static List<Produccion> findByType(String type, Integer branchId) throws AppException {
        // Same query as the overload above, but it compares the branch id, so callers holding only
        // the id need not load the Sucursal.
        return EntityQueries.list(Produccion.class, "SELECT p FROM Produccion p WHERE p.tipo = ?1 AND p.sucursal.id = ?2"
                + " ORDER BY p.fecha DESC, p.id DESC", type, branchId);
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are non-null and match, so unsaved runs never compare equal.
        return other instanceof Produccion && id != null && id.equals(((Produccion) other).id);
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
