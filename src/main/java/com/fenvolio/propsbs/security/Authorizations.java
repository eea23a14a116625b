package com.fenvolio.propsbs.security;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

/** Respuesta a las solicitudes de autorizacion pendientes (tabla autorizacion). */
public class Authorizations {

    public static final String PENDING = "pending";
    public static final String AUTHORIZED = "authorized";
    public static final String REJECTED = "rejected";

    /**
     * Autoriza o rechaza la solicitud pendiente.
     *
     * @throws AppException si la solicitud ya no existe o ya fue respondida
     */
    public void resolve(boolean authorized, Integer id) throws AppException {
        // A null id is rejected before any query runs.
        if (id == null) {
            throw new AppException("select row");
        }
        AppContext.persistence.execute(em -> {
            // The pending check is part of the WHERE. If two users answer the same request at
            // once, only one update matches a row.
            int resolved = em.createQuery("UPDATE Autorizacion a SET a.estatus = ?1 WHERE a.id = ?2 AND a.estatus = ?3")
                    .setParameter(1, authorized ? AUTHORIZED : REJECTED)
                    .setParameter(2, id)
                    .setParameter(3, PENDING)
                    .executeUpdate();
            // Zero rows means the id is gone or no longer pending. Both cases give the same
            // message.
            if (resolved == 0) {
                throw new AppException("the authorization was already resolved");
            }
        });
    }
}
