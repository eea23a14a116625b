package com.fenvolio.propsbs.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Notificacion;
import com.fenvolio.propsbs.session.Session;

/** Lectura de las notificaciones: cada usuario marca como leidas las suyas (notificacion_leida). */
public final class NotificationService {

    private NotificationService() {
    }

    /**
     * Marca la notificacion como leida por el usuario de la sesion; ya no aparece en su
     * lista ({@code Notificacion.findAll}). Marcarla de nuevo no hace nada.
     */
    public static void markAsRead(Session session, Notificacion notification) throws AppException {
        // With nothing to mark, it returns without checking the session.
        if (notification == null || notification.getId() == null) {
            return;
        }
        if (session == null || session.user == null) {
            throw new AppException("no user in session");
        }
        // The user id is read outside the lambda, once the session check has passed.
        Integer userId = session.user.getId();
        // ON CONFLICT DO NOTHING turns a conflicting insert into a no-op instead of an error, so
        // the first read date is kept.
        AppContext.persistence.execute(em -> em.createNativeQuery(
                "INSERT INTO notificacion_leida(notificacion_id, usuario_id, fecha) VALUES (?1, ?2, now())"
                + " ON CONFLICT DO NOTHING")
                .setParameter(1, notification.getId())
                .setParameter(2, userId)
                .executeUpdate());
    }
}
