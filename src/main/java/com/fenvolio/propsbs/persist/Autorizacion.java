/*
 * Persists a supervisor authorisation request with its timestamp, observation, status text and
 * linked user, and lists the requests still waiting. Only the status value 'pending' counts as
 * waiting.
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

/** Solicitud de autorizacion de una operacion por un supervisor. */
@Entity
@Table(name = "autorizacion")
public class Autorizacion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "observacion")
    private String observacion;

    /**
     * Compared exactly with 'pending' in listPending; other values are not interpreted here.
     */
    @Column(name = "estatus")
    private String estatus;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getObservation() {
        return observacion;
    }
    public String getUserName() {
        // Null when no user is linked, instead of dereferencing a missing user.
        return usuario == null ? null : usuario.getUserName();
    }

    /** Autorizaciones que esperan respuesta, de la mas antigua a la mas reciente. */
    public static List<Autorizacion> listPending() throws AppException {
        // Takes no parameters and has no user filter; results run oldest first by fecha.
        return EntityQueries.list(Autorizacion.class,
                "SELECT a FROM Autorizacion a WHERE a.estatus = 'pending' ORDER BY a.fecha");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only for matching non-null ids; an unsaved request equals no object.
        return other instanceof Autorizacion && id != null && id.equals(((Autorizacion) other).id);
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
