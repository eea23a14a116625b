package com.fenvolio.propsbs.audit;

import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Notificacion;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

/**
 * Bitacora de operaciones que otros deben atender: cada registro es una notificacion (tabla
 * {@code notificacion}) para la sucursal de la sesion, con la opcion del menu y el id de la
 * transaccion que la abren desde la bandeja de notificaciones.
 */
public class AuditLog {

    private final Session session;

    public AuditLog(Session session) {
        this.session = session;
    }

    /**
     * Registra la operacion.
     *
     * @param name          lo que se hizo y sobre que ("prestamo, ID:7")
     * @param description   detalle de la operacion
     * @param transactionId id del documento de la operacion
     * @param menuPath      opcion del menu que abre el documento ("employee->loan->loan")
     * @return la notificacion guardada
     */
    public Notificacion record(String name, String description, Integer transactionId, String menuPath) throws AppException {
        // Without a session, the entry is saved with no user and no branch.
        Usuario user = session == null ? null : session.user;
        Sucursal branch = session == null ? null : session.branch;
        Notificacion[] saved = new Notificacion[1];
        AppContext.persistence.execute(em -> {
            Notificacion entry = new Notificacion();
            entry.setDate(new Date());
            entry.setName(name);
            entry.setDescription(description);
            // Looked up by id in this unit of work, so the entry references managed entities. A
            // missing object or id leaves the field null.
            entry.setUser(user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId()));
            entry.setBranch(branch == null || branch.getId() == null ? null : em.find(Sucursal.class, branch.getId()));
            entry.setMenuName(menuPath);
            entry.setTransactionId(transactionId);
            em.persist(entry);
            // Flush sends the insert now, so database errors raise inside execute and not at a
            // later commit.
            em.flush();
            // The holder array carries the entry out of the lambda.
            saved[0] = entry;
        });
        return saved[0];
    }

    /** Alias de {@link #record}: la nota pendiente que deja una operacion (p. ej. la compra que se paga en caja). */
    public Notificacion create(String name, String description, Integer transactionId, String menuPath) throws AppException {
        return record(name, description, transactionId, menuPath);
    }
}
