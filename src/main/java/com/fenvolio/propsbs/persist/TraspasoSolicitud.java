/*
 * Maps a transfer request that one branch raises, optionally addressed to a supplying branch, with
 * its requester, status, request and supply dates and product lines. findPending gives a branch
 * the requests it may fill; a null supplier means no branch is named yet. Lines are linked through
 * TraspasoSolicitudDet.setRequest, the owning side of the relation.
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

/** Solicitud de traspaso que una sucursal hace a otra; "pending" hasta que se surte. */
@Entity
@Table(name = "traspaso_solicitud")
public class TraspasoSolicitud implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    /**
     * Separate from fecha so the request date stays unchanged when the request is supplied.
     */
    @Column(name = "fecha_surtido")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaSurtido;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "sucursal_surte_id")
    private Sucursal sucursalSurte;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario solicitante;

    @Column(name = "estatus")
    private String estatus;

    /**
     * cascade ALL persists and removes lines with the request; adding to this list alone does not
     * set a line's foreign key, so call setRequest on the line too.
     */
    @OneToMany(mappedBy = "traspasoSolicitud", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<TraspasoSolicitudDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public Date getSuppliedDate() {
        return fechaSurtido;
    }

    public void setSuppliedDate(Date fechaSurtido) {
        this.fechaSurtido = fechaSurtido;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    /** La sucursal que surte la solicitud (null mientras ninguna la surte: cualquiera puede surtirla). */
    public Sucursal getSupplier() {
        return sucursalSurte;
    }

    public void setSupplier(Sucursal sucursalSurte) {
        this.sucursalSurte = sucursalSurte;
    }

    public Usuario getRequester() {
        return solicitante;
    }

    public void setRequester(Usuario solicitante) {
        this.solicitante = solicitante;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public List<TraspasoSolicitudDet> getDetails() {
        return detalles;
    }

    public Integer getBranchId() {
        // Null-safe shortcut: returns null instead of failing when no branch is set.
        return sucursal == null ? null : sucursal.getId();
    }

    /**
     * Solicitudes pendientes que la sucursal puede surtir (las de otras sucursales dirigidas a ella o a ninguna en
     * particular), agrupadas por la sucursal que las pide.
     */
    public static List<TraspasoSolicitud> findPending(Sucursal branch) throws AppException {
        // A branch never sees its own requests; it sees other branches' pending requests that name
        // it or name no supplier, grouped by requesting branch id and oldest first within each
        // group. Example: branch 3 sees a request from branch 5 addressed to 3 or to nobody, but
        // not one from 5 addressed to 4.
        return EntityQueries.list(TraspasoSolicitud.class, "SELECT s FROM TraspasoSolicitud s WHERE s.estatus = 'pending'"
                + " AND s.sucursal <> ?1 AND (s.sucursalSurte IS NULL OR s.sucursalSurte = ?1)"
                + " ORDER BY s.sucursal.id, s.fecha", branch);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TraspasoSolicitud && id != null && id.equals(((TraspasoSolicitud) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Formats as '#', the id, then the request date as day/month/year when set; with no date
        // only '#' and the id, such as '#12'. A new SimpleDateFormat per call avoids sharing that
        // non-thread-safe formatter.
        return "#" + id + (fecha == null ? "" : " " + new java.text.SimpleDateFormat("dd/MM/yyyy").format(fecha));
    }
}
