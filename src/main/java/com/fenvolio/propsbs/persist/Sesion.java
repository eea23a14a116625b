/*
 * Records user sessions on a terminal and the screens opened in each one, and reads that log back.
 * start inserts an 'active' sesion row and returns its id; logEntry and logExit then open and
 * close sesion_det rows for that id, and finish or finishByUser mark sessions 'finish'. Writes run
 * inside callbacks handed to a TransactionRunner, while findActiveByUser opens its own
 * EntityManager from the given factory. findEntries joins both tables with usuario for the log
 * listing, and status is kept as the plain strings 'active' and 'finish' in both tables.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.TransactionRunner;
import com.fenvolio.propsbs.log.SessionEntry;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Registro de la sesion de un usuario en una terminal ("active" o "finish"). */
@Entity
@Table(name = "sesion")
@NamedQuery(name = "Sesion.findActiveByUser",
        query = "SELECT s FROM Sesion s WHERE s.usuario = :usuario AND s.estatus = 'active'")
public class Sesion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * This field holds 'active' or 'finish', and the named query and the bulk update compare
     * against exactly these strings.
     */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "terminal")
    private Integer terminal;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_inicio")
    private Date fechaInicio;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ultimo_acceso")
    private Date ultimoAcceso;

    public Integer getId() {
        return id;
    }

    public Usuario getUser() {
        return usuario;
    }

    public String getStatus() {
        return estatus;
    }

    public Date getStart() {
        return fechaInicio;
    }

    public Date getLastAccess() {
        return ultimoAcceso;
    }

    /**
     * The list is fully loaded by getResultList before the EntityManager is closed in finally, so
     * the returned sessions are detached.
     */
    public static List<Sesion> findActiveByUser(Usuario usuario, EntityManagerFactory factory) {
        EntityManager em = factory.createEntityManager();
        try {
            return em.createNamedQuery("Sesion.findActiveByUser", Sesion.class)
                    .setParameter("usuario", usuario).getResultList();
        } finally {
            em.close();
        }
    }

    /** Termina las sesiones activas del usuario. */
    public static void finishByUser(Usuario usuario, TransactionRunner runner) throws AppException {
        // This is a bulk update that writes straight to the database, so Sesion objects already
        // loaded elsewhere keep their old status; sessions that are already finished are left
        // alone.
        runner.execute(em -> em.createQuery(
                "UPDATE Sesion s SET s.estatus = 'finish' WHERE s.usuario = :usuario AND s.estatus = 'active'")
                .setParameter("usuario", usuario).executeUpdate());
    }

    /** Registra una sesion activa y regresa su id. */
    public static Integer start(Usuario usuario, Sucursal sucursal, int terminal, TransactionRunner runner)
            throws AppException {
        Sesion sesion = new Sesion();
        sesion.usuario = usuario;
        sesion.sucursal = sucursal;
        // This literal must match the one in the queries, or findActiveByUser and finishByUser
        // will not see the session.
        sesion.estatus = "active";
        sesion.terminal = terminal;
        sesion.fechaInicio = new Date();
        // Both timestamps share one Date instance, so a new session shows no gap between its start
        // and its last access.
        sesion.ultimoAcceso = sesion.fechaInicio;
        runner.execute(em -> {
            em.persist(sesion);
            // The flush makes sure the INSERT has run, and with it the IDENTITY id has been filled
            // in, before sesion.id is read below.
            em.flush();
        });
        return sesion.id;
    }

    public static void finish(Integer id, TransactionRunner runner) throws AppException {
        runner.execute(em -> {
            // An id that matches no row is skipped silently; otherwise the status change on the
            // managed entity is written when the runner's persistence context flushes.
            Sesion sesion = em.find(Sesion.class, id);
            if (sesion != null) {
                sesion.estatus = "finish";
            }
        });
    }

    /** Registra la pantalla (ruta del menu) que se abrio en la sesion; regresa el id del renglon. */
    public static Integer logEntry(Integer sessionId, String operation, TransactionRunner runner) throws AppException {
        // A one-element array lets the lambda hand back the new id, because a lambda cannot assign
        // a local variable of the enclosing method.
        Integer[] id = new Integer[1];
        // RETURNING id inserts the row and reads its key in one statement, and the key is cast
        // through Number because the driver decides its exact numeric type.
        runner.execute(em -> id[0] = ((Number) em.createNativeQuery(
                "INSERT INTO sesion_det(sesion_id, operacion, estatus, entrada) VALUES (?1, ?2, 'active', now()) RETURNING id")
                .setParameter(1, sessionId).setParameter(2, operation).getSingleResult()).intValue());
        return id[0];
    }

    /** Registra la salida de la pantalla. */
    public static void logExit(Integer entryId, TransactionRunner runner) throws AppException {
        // This closes a single screen entry by its id and leaves the session row untouched; an
        // unknown id updates nothing.
        runner.execute(em -> em.createNativeQuery(
                "UPDATE sesion_det SET salida = now(), estatus = 'finish' WHERE id = ?1")
                .setParameter(1, entryId).executeUpdate());
    }

    /**
     * El log de usuarios: las pantallas abiertas que cumplen la condicion del
     * panel de filtros (alias A: sesion_det, C: sesion), por fecha de entrada.
     */
    public static List<SessionEntry> findEntries(String condition) throws AppException {
        List<SessionEntry> entries = new ArrayList<>();
        // Besides A and C, the condition can refer to U, the usuario table, and sorting on A.id
        // keeps entries that share a timestamp in id order.
        for (Object[] row : EntityQueries.nativeRows("SELECT A.id, A.estatus, U.usuario, C.sucursal_id, A.entrada,"
                + " A.salida, A.operacion FROM sesion_det A JOIN sesion C ON C.id = A.sesion_id"
                + " JOIN usuario U ON U.id = C.usuario_id " + EntityQueries.where(condition) + " ORDER BY A.entrada, A.id")) {
            // Columns are read by their position in the SELECT; row[3], the session's branch, is
            // the only one checked for null before it is unboxed.
            entries.add(new SessionEntry(((Number) row[0]).intValue(), (String) row[1], (String) row[2],
                    row[3] == null ? null : ((Number) row[3]).intValue(), (Date) row[4], (Date) row[5], (String) row[6]));
        }
        return entries;
    }
}
