package com.fenvolio.propsbs.service;

import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.RutaVisitaDet;

/**
 * Alta y cambio de las rutas de reparto y venta; sus subclases ordenan los clientes de una ruta
 * ({@link RouteCalendarService}).
 */
public abstract class RouteService {

    protected RouteService() {
    }

    /** Pone al cliente del renglon en la posicion {@code priority} (desde 1) del orden de visita. */
    public abstract void setPriority(int priority, RutaVisitaDet detail) throws AppException;

    /** Los clientes en su orden de visita. */
    public abstract List<RutaVisitaDet> getVisitDetails() throws AppException;

    /**
     * Guarda una ruta: una nueva si {@code route} es null, o los cambios de la existente.
     *
     * @param saleCopies copias de cada venta de la ruta (null si el campo quedo vacio)
     * @param readClientCode la venta de la ruta pide leer la clave del cliente
     * @param company empresa de la sesion; las rutas (tabla {@code ruta}) son comunes a todas, asi que
     *                no se guarda con la ruta
     */
    public static Ruta save(String name, String description, String phone, boolean active, Integer saleCopies,
            boolean readClientCode, Empresa company, Ruta route) throws AppException {
        Ruta[] saved = new Ruta[1];
        AppContext.persistence.execute(em -> {
            // merge returns a managed instance, not route itself, so callers should keep the
            // returned object.
            Ruta target = route == null ? new Ruta() : em.merge(route);
            // name must not be null; it is stored trimmed.
            target.setName(name.trim());
            target.setDescription(description);
            target.setPhone(phone);
            target.setActive(active);
            target.setSaleCopies(saleCopies);
            target.setReadClientCode(readClientCode);
            // Only a new route needs persist, because the merged one is already managed.
            if (route == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }
}
