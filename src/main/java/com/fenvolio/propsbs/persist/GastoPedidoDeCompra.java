/*
 * Maps an expense charged to a purchase order and recorded for a branch, with the same per-branch
 * date queries as the general expenses. Each range includes its lower bound and excludes its upper
 * bound. The monthly list and the total skip rows whose status is 'canceled' or null, while
 * findByDateRange returns every status.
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

/** Gasto cargado a un pedido de compra (fletes, maniobras...). */
@Entity
@Table(name = "gasto_pedido_de_compra")
public class GastoPedidoDeCompra implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "detalle")
    private String detalle;

    @Column(name = "importe")
    private BigDecimal importe;

    /** "active" o "canceled" */
    @Column(name = "estatus")
    private String estatus;

    /**
     * The queries here filter by branch only, so this link plays no part in selecting rows.
     */
    @ManyToOne
    @JoinColumn(name = "pedido_de_compra_id")
    private PedidoDeCompra pedidoDeCompra;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getDescription() {
        return descripcion;
    }

    public String getDetail() {
        return detalle;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    /** Los gastos no cancelados de la sucursal en el mes de la fecha (detalle del balance mensual). */
    public static List<GastoPedidoDeCompra> findByDate(Date date, Sucursal branch) throws AppException {
        // Covers startOfMonth of the date up to, but not including, nextMonth.
        return EntityQueries.list(GastoPedidoDeCompra.class, "SELECT g FROM GastoPedidoDeCompra g WHERE g.sucursal = ?1 AND g.fecha >= ?2"
                + " AND g.fecha < ?3 AND g.estatus <> 'canceled' ORDER BY g.fecha",
                branch, EntityQueries.startOfMonth(date), EntityQueries.nextMonth(date));
    }

    /** Los gastos de la sucursal entre los dias de las fechas (incluidos), con los cancelados. */
    public static List<GastoPedidoDeCompra> findByDateRange(Date from, Date to, Sucursal branch) throws AppException {
        // nextDay of the end date is exclusive, so all of the last day is included.
        return EntityQueries.list(GastoPedidoDeCompra.class, "SELECT g FROM GastoPedidoDeCompra g WHERE g.sucursal = ?1 AND g.fecha >= ?2"
                + " AND g.fecha < ?3 ORDER BY g.fecha",
                branch, EntityQueries.startOfDay(from), EntityQueries.nextDay(to));
    }

    /** Importe de los gastos no cancelados de la sucursal entre los dias de las fechas. */
    public static BigDecimal getTotal(Date from, Date to, Sucursal branch) throws AppException {
        // Sums importe with the same exclusions as findByDate, but over a day range instead of a
        // month.
        return EntityQueries.sum("SELECT SUM(g.importe) FROM GastoPedidoDeCompra g WHERE g.sucursal = ?1 AND g.fecha >= ?2"
                + " AND g.fecha < ?3 AND g.estatus <> 'canceled'",
                branch, EntityQueries.startOfDay(from), EntityQueries.nextDay(to));
    }

    @Override
    public boolean equals(Object other) {
        // Equal only for the same non-null id, so unsaved rows equal nothing.
        return other instanceof GastoPedidoDeCompra && id != null && id.equals(((GastoPedidoDeCompra) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
