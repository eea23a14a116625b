/*
 * Maps retiro_parcial: a cash withdrawal by a user at a branch, covering the span from
 * fechaInicial to fecha. Each row also holds a type, an amount, an adjustment and the number of
 * the cash cut that closed it. findBetween lists a branch's withdrawals in a date range, newest
 * first, optionally for one user, and findLast picks the newest one for a user and branch. Several
 * fields have two getters, a Spanish and an English name, that return the same value.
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

/** Corte parcial (retiro de efectivo) de un usuario entre dos fechas; corte es el corte de caja que lo cerro. */
@Entity
@Table(name = "retiro_parcial")
public class RetiroParcial implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "fecha_inicial")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaInicial;

    /**
     * End of the covered span. Both queries filter and sort on this field, not on fechaInicial.
     */
    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "monto")
    private BigDecimal monto;

    @Column(name = "ajuste")
    private BigDecimal ajuste;

    /**
     * A plain integer column, not a relation, so no join is made when loading.
     */
    @Column(name = "corte")
    private Integer corte;

    public Integer getId() {
        return id;
    }

    public Date getFechaInicial() {
        return fechaInicial;
    }

    public Date getStartDate() {
        return fechaInicial;
    }

    public void setFechaInicial(Date fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public Date getFecha() {
        return fecha;
    }

    public Date getEndDate() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

    public String getTipo() {
        return tipo;
    }

    public BigDecimal getAmount() {
        return monto;
    }

    public void setAmount(BigDecimal monto) {
        this.monto = monto;
    }

    public BigDecimal getAdjustment() {
        return ajuste;
    }

    public Integer getCorte() {
        return corte;
    }

    public void setSucursal(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setAdjustment(BigDecimal ajuste) {
        this.ajuste = ajuste;
    }

    public void setCorte(Integer corte) {
        this.corte = corte;
    }

    /**
     * JPA needs a no-argument constructor to build entities from query results.
     */
    public RetiroParcial() {
    }

    /** Cortes parciales de la sucursal (y del usuario, si se da) hechos entre las dos fechas. */
    public static List<RetiroParcial> findBetween(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        // Only fecha is tested, so a withdrawal counts if it ended in the range, wherever it
        // started. from is inclusive, and the upper bound from EntityQueries.until(to) is
        // exclusive.
        String jpql = "SELECT r FROM RetiroParcial r WHERE r.fecha >= ?1 AND r.fecha < ?2 AND r.sucursal = ?3";
        if (user == null) {
            // A null user drops the user filter, so all users of the branch are returned. ?4
            // exists only in the other branch, so the argument counts differ.
            return EntityQueries.list(RetiroParcial.class, jpql + " ORDER BY r.fecha DESC", from, EntityQueries.until(to), branch);
        }
        return EntityQueries.list(RetiroParcial.class, jpql + " AND r.usuario = ?4 ORDER BY r.fecha DESC",
                from, EntityQueries.until(to), branch, user);
    }

    /** El ultimo corte parcial del usuario en la sucursal, o null. */
    public static RetiroParcial findLast(Usuario user, Sucursal branch) throws AppException {
        // When two withdrawals share the same fecha, the one with the higher id comes first and is
        // returned.
        return EntityQueries.first(RetiroParcial.class, "SELECT r FROM RetiroParcial r WHERE r.usuario = ?1 AND r.sucursal = ?2"
                + " ORDER BY r.fecha DESC, r.id DESC", user, branch);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RetiroParcial && id != null && id.equals(((RetiroParcial) other).id);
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
