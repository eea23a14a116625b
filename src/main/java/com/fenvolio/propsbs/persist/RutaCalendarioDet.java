/*
 * Maps ruta_calendario_det: one scheduled visit, tying a route, a client and a user to a date, a
 * priority and a visit time. findByRoute returns the visits of one route on one date in priority
 * order. Equality and hashing use the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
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

/** Visita programada a un cliente de una ruta en una fecha. */
@Entity
@Table(name = "ruta_calendario_det")
public class RutaCalendarioDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    /**
     * TemporalType.DATE keeps only the day, which lets findByRoute compare it with = against the
     * given date.
     */
    @Column(name = "fecha")
    @Temporal(TemporalType.DATE)
    private Date fecha;

    /**
     * Boxed, so a visit can have no priority.
     */
    @Column(name = "prioridad")
    private Integer prioridad;

    /**
     * TemporalType.TIME keeps only the time of day inside a java.util.Date. This field has a
     * getter but no setter in this class.
     */
    @Column(name = "hora_visita")
    @Temporal(TemporalType.TIME)
    private Date horaVisita;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public Ruta getRoute() {
        return ruta;
    }

    public void setRoute(Ruta ruta) {
        this.ruta = ruta;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public Integer getPriority() {
        return prioridad;
    }

    public void setPriority(Integer prioridad) {
        this.prioridad = prioridad;
    }

    public Date getVisitTime() {
        return horaVisita;
    }

    public Cliente getClient() {
        return cliente;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    /** Visitas de la ruta en el dia (fecha sin hora), por prioridad. */
    public static List<RutaCalendarioDet> findByRoute(Ruta route, Date day) throws AppException {
        // Visits with equal priority are ordered by id, so unchanged data comes out in the same
        // order on every call.
        return EntityQueries.list(RutaCalendarioDet.class, "SELECT c FROM RutaCalendarioDet c WHERE c.ruta = ?1"
                + " AND c.fecha = ?2 ORDER BY c.prioridad, c.id", route, day);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RutaCalendarioDet && id != null && id.equals(((RutaCalendarioDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the id, which reads "null" before the row is saved.
        return String.valueOf(id);
    }
}
