package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.session.Session;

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

/** Compra o venta de moneda extranjera. */
@Entity
@Table(name = "moneda_det")
public class MonedaDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "moneda_id")
    private Moneda moneda;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /** "purchase" o "sale" */
    @Column(name = "tipo")
    private String tipo;

    /** Moneda extranjera: positiva si se compra, negativa si se vende */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /** Moneda nacional: negativa si se compra (se paga), positiva si se vende (se cobra) */
    @Column(name = "total")
    private BigDecimal total;

    /** Ya se retiro en un corte de caja */
    @Column(name = "tomado")
    private boolean tomado;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public Usuario getUser() {
        return usuario;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public boolean getTaken() {
        return tomado;
    }

    public void setTaken(boolean tomado) {
        this.tomado = tomado;
    }

    private static final String PENDING = " FROM MonedaDet d WHERE d.moneda = ?1 AND d.sucursal = ?2 AND d.tomado = FALSE";

    /** Las operaciones de la moneda en la sucursal de la sesion que no se han retirado. */
    public static List<MonedaDet> findByMoneda(Moneda moneda, Session session) throws AppException {
        return EntityQueries.list(MonedaDet.class, "SELECT d" + PENDING + " ORDER BY d.fecha", moneda, session.branch);
    }

    /** Moneda extranjera comprada (pendiente de retirar). */
    public static BigDecimal sumPurchased(Moneda moneda, Session session) throws AppException {
        return EntityQueries.sum("SELECT SUM(d.cantidad)" + PENDING + " AND d.tipo = 'purchase'", moneda, session.branch);
    }

    /** Moneda extranjera vendida (negativa). */
    public static BigDecimal sumSold(Moneda moneda, Session session) throws AppException {
        return EntityQueries.sum("SELECT SUM(d.cantidad)" + PENDING + " AND d.tipo = 'sale'", moneda, session.branch);
    }

    /** Moneda nacional pagada en las compras (negativa). */
    public static BigDecimal sumPurchaseAmount(Moneda moneda, Session session) throws AppException {
        return EntityQueries.sum("SELECT SUM(d.total)" + PENDING + " AND d.tipo = 'purchase'", moneda, session.branch);
    }

    /** Moneda nacional cobrada en las ventas. */
    public static BigDecimal sumSoldAmount(Moneda moneda, Session session) throws AppException {
        return EntityQueries.sum("SELECT SUM(d.total)" + PENDING + " AND d.tipo = 'sale'", moneda, session.branch);
    }

    /** Moneda nacional invertida en la moneda extranjera que la sucursal tiene sin retirar. */
    public static BigDecimal getInvestment(Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(d.total) FROM MonedaDet d WHERE d.sucursal = ?1 AND d.tomado = FALSE",
                branch).negate();
    }

    /**
     * Ganancia de las ventas de moneda de la sucursal entre los dias de las fechas:
     * lo cobrado menos lo que costaria la moneda vendida al tipo de compra.
     */
    public static BigDecimal getProfit(Date from, Date to, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(d.total + d.cantidad * d.moneda.compra) FROM MonedaDet d"
                + " WHERE d.sucursal = ?1 AND d.tipo = 'sale' AND d.fecha >= ?2 AND d.fecha < ?3",
                branch, EntityQueries.startOfDay(from), EntityQueries.nextDay(to));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MonedaDet && id != null && id.equals(((MonedaDet) other).id);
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
