/*
 * Maps a stock transfer between two branches with its status, the users who created and received
 * it, the reception date, a remark and its product lines. The static queries read transfers by
 * status for the receiving and the sending branch, and add up line values at cost for a branch
 * over a date range. Statuses are plain strings compared in JPQL, so the literals 'sent',
 * 'received', 'reconciled' and 'canceled' must match exactly what is stored.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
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

/** Traspaso de mercancia entre sucursales: "sent" al enviarse, "received" al recibirse, "reconciled" al conciliarse. */
@Entity
@Table(name = "traspaso")
public class Traspaso implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "sucursal_origen_id")
    private Sucursal sucursalOrigen;

    @ManyToOne
    @JoinColumn(name = "sucursal_destino_id")
    private Sucursal sucursalDestino;

    @Column(name = "estatus")
    private String estatus;

    @ManyToOne
    @JoinColumn(name = "usuario_crea_id")
    private Usuario usuarioCrea;

    @ManyToOne
    @JoinColumn(name = "usuario_recibe_id")
    private Usuario usuarioRecibe;

    /**
     * Set separately from fecha: getIncomingTotal filters on this reception date, while
     * getOutgoingTotal filters on fecha.
     */
    @Column(name = "fecha_recibido")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaRecibido;

    @Column(name = "observacion")
    private String observacion;

    /**
     * TraspasoDet.traspaso owns the relation, so a new line needs setTransfer(this) as well as
     * being added to this list for the link to be stored; cascade ALL persists and removes lines
     * with the transfer.
     */
    @OneToMany(mappedBy = "traspaso", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<TraspasoDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public Sucursal getSource() {
        return sucursalOrigen;
    }

    public void setSource(Sucursal sucursalOrigen) {
        this.sucursalOrigen = sucursalOrigen;
    }

    public Sucursal getDestination() {
        return sucursalDestino;
    }

    public void setDestination(Sucursal sucursalDestino) {
        this.sucursalDestino = sucursalDestino;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public Usuario getCreated() {
        return usuarioCrea;
    }

    public void setCreated(Usuario usuarioCrea) {
        this.usuarioCrea = usuarioCrea;
    }

    public Usuario getReceived() {
        return usuarioRecibe;
    }

    public void setReceived(Usuario usuarioRecibe) {
        this.usuarioRecibe = usuarioRecibe;
    }

    public void setReceivedDate(Date fechaRecibido) {
        this.fechaRecibido = fechaRecibido;
    }

    public String getObservation() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public List<TraspasoDet> getDetails() {
        return detalles;
    }

    /** Traspasos enviados a la sucursal que falta recibir. */
    public static List<Traspaso> findToReceive(Sucursal branch) throws AppException {
        // Oldest first, so the earliest pending shipment to the branch is listed at the top.
        return EntityQueries.list(Traspaso.class, "SELECT t FROM Traspaso t WHERE t.sucursalDestino = ?1 AND t.estatus = 'sent'"
                + " ORDER BY t.fecha", branch);
    }

    /** Traspasos enviados por la sucursal, ya recibidos, que falta conciliar. */
    public static List<Traspaso> findToReconcile(Sucursal branch) throws AppException {
        // Only transfers this branch sent; 'received' means the destination has confirmed and the
        // sending branch still has to reconcile.
        return EntityQueries.list(Traspaso.class, "SELECT t FROM Traspaso t WHERE t.sucursalOrigen = ?1 AND t.estatus = 'received'"
                + " ORDER BY t.fecha", branch);
    }

    /** Valor a costo de lo recibido en la sucursal por traspasos recibidos entre las dos fechas. */
    public static BigDecimal getIncomingTotal(Date from, Date to, Sucursal branch) throws AppException {
        // Sums received quantity times cost per line, counting transfers once received or
        // reconciled, by reception date in a range closed at from and open at the bound
        // EntityQueries.until(to) returns. For example, lines of 3 units at 12.50 and 2 units at
        // 4.00 give 37.50 + 8.00 = 45.50.
        return EntityQueries.sum("SELECT SUM(d.recibido * d.costo) FROM TraspasoDet d WHERE d.traspaso.sucursalDestino = ?1"
                + " AND d.traspaso.estatus IN ('received', 'reconciled') AND d.traspaso.fechaRecibido >= ?2 AND d.traspaso.fechaRecibido < ?3",
                branch, from, EntityQueries.until(to));
    }

    /** Valor a costo de lo surtido por la sucursal en traspasos enviados entre las dos fechas. */
    public static BigDecimal getOutgoingTotal(Date from, Date to, Sucursal branch) throws AppException {
        // Sums supplied quantity times cost by send date; any status except 'canceled' counts, so
        // a transfer still 'sent' is already outgoing for the origin. Because incoming uses
        // recibido and outgoing uses surtido, a line supplied as 5 and received as 4 at cost 10
        // shows 50 out and 40 in.
        return EntityQueries.sum("SELECT SUM(d.surtido * d.costo) FROM TraspasoDet d WHERE d.traspaso.sucursalOrigen = ?1"
                + " AND d.traspaso.estatus <> 'canceled' AND d.traspaso.fecha >= ?2 AND d.traspaso.fecha < ?3",
                branch, from, EntityQueries.until(to));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Traspaso && id != null && id.equals(((Traspaso) other).id);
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
