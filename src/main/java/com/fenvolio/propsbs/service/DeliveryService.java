package com.fenvolio.propsbs.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Entrega;
import com.fenvolio.propsbs.persist.Usuario;

/** Entregas de mercancia vendida en otra sucursal ({@code entrega}). */
public final class DeliveryService {

    private DeliveryService() {
    }

    /** Marca la entrega como entregada por el usuario de la sesion. */
    public static void markDelivered(Entrega delivery) throws AppException {
        // The user is read before the transaction. With no user in the session, the delivery user
        // is set to null but the delivery is still marked.
        Usuario user = AppContext.current.user;
        AppContext.persistence.execute(em -> {
            Entrega target = em.find(Entrega.class, delivery.getId());
            target.setDelivered(true);
            target.setDeliveryUser(user == null ? null : em.find(Usuario.class, user.getId()));
        });
    }
}
