package com.fenvolio.propsbs.manager;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Usuario;

/** Los dias de visita de un cliente: una letra por dia (L M I J V S D). */
public interface ClientManager {

    /** El cliente; falla si aun no se guarda. */
    Cliente getClient() throws AppException;

    /** Los dias de visita del cliente, o null si no tiene. */
    String getVisitDays() throws AppException;

    /** Guarda los dias de visita del cliente (vacio: ninguno) y anota el cambio a nombre del usuario. */
    void saveVisitDays(String days, Usuario user) throws AppException;
}
