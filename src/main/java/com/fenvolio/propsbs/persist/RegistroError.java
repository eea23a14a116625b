/*
 * Maps registro_error: a logged error with its timestamp, route, user, document and message. find
 * reads one day of entries, optionally for a single route, sorted by time. Unlike most entities
 * here, find takes the EntityManagerFactory to use from the caller. Route and message have getters
 * but no setters in this class.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Error registrado al sincronizar o procesar los documentos de una ruta. */
@Entity
@Table(name = "registro_error")
public class RegistroError implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Stored with both date and time (TIMESTAMP), which is why find filters by a range and not by
     * equality.
     */
    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @Column(name = "documento")
    private String documento;

    @Column(name = "mensaje")
    private String mensaje;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public Ruta getRoute() {
        return ruta;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getDocument() {
        return documento;
    }

    public void setDocument(String documento) {
        this.documento = documento;
    }

    public String getMessage() {
        return mensaje;
    }

    /** Errores registrados el dia de la fecha, de la ruta si se da. */
    public static List<RegistroError> find(Date date, Ruta route, EntityManagerFactory factory) throws AppException {
        // Shared prefix: the lower bound is inclusive and the upper bound exclusive, so an entry
        // stamped exactly at ?2 is left out of this day's results.
        String jpql = "SELECT e FROM RegistroError e WHERE e.fecha >= ?1 AND e.fecha < ?2";
        // A null route means all routes. That query binds only two parameters, so ?3 must not
        // appear in this branch.
        if (route == null) {
            return EntityQueries.list(factory, RegistroError.class, jpql + " ORDER BY e.fecha",
                    EntityQueries.startOfDay(date), EntityQueries.nextDay(date));
        }
        // The route is bound as an entity, and JPQL compares it by its id through the ruta_id join
        // column.
        return EntityQueries.list(factory, RegistroError.class, jpql + " AND e.ruta = ?3 ORDER BY e.fecha",
                EntityQueries.startOfDay(date), EntityQueries.nextDay(date), route);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RegistroError && id != null && id.equals(((RegistroError) other).id);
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
