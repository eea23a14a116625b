package com.fenvolio.propsbs.routes;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsbs.session.Session;

/** Alta y cambio de un calendario de visitas de ruta ({@code ruta_visita}), de la empresa de la sesion. */
public class RouteVisitEditor {

    private final Session session;
    private RutaVisita visit;

    /** Editor del calendario; null para uno nuevo. */
    public RouteVisitEditor(RutaVisita visit, Session session) {
        this.visit = visit;
        this.session = session;
    }

    /** El calendario: el recibido o el guardado; null si aun no se guarda uno nuevo. */
    public RutaVisita getVisit() {
        return visit;
    }

    /** Guarda el calendario: nombre, activo, periodo ("diary" o "week"), dias de lunes a domingo y ruta. */
    public void save(String name, boolean active, String period, boolean monday, boolean tuesday, boolean wednesday,
            boolean thursday, boolean friday, boolean saturday, boolean sunday, Ruta route) throws AppException {
        RutaVisita[] saved = new RutaVisita[1];
        AppContext.persistence.execute(em -> {
            // An existing visit is reloaded by id so the changes are tracked in this unit of work.
            RutaVisita target = visit == null ? new RutaVisita() : em.find(RutaVisita.class, visit.getId());
            // The name is stored trimmed. A null name throws.
            target.setName(name.trim());
            target.setActive(active);
            target.setPeriod(period);
            target.setDays(monday, tuesday, wednesday, thursday, friday, saturday, sunday);
            // The route is reloaded by id so a managed instance is linked. The route must not be
            // null.
            target.setRoute(em.find(Ruta.class, route.getId()));
            // The company is set only on the first save, so later saves keep it. With no company
            // in the session, it stays null.
            if (target.getId() == null) {
                target.setCompany(session.company == null ? null : em.find(Empresa.class, session.company.getId()));
                em.persist(target);
            }
            saved[0] = target;
        });
        // From now on visit points to the saved entity, so the next save updates it instead of
        // creating another.
        visit = saved[0];
    }
}
