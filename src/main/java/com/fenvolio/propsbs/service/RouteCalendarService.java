package com.fenvolio.propsbs.service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.RutaCalendarioDet;
import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsbs.persist.RutaVisitaDet;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.util.DateUtil;

import jakarta.persistence.EntityManager;

/**
 * Un calendario de visitas ({@code ruta_visita}): sus clientes en orden de visita ({@code ruta_visita_det}),
 * su copia y su baja, y las visitas de la ruta en un dia ({@code ruta_calendario_det}).
 */
public class RouteCalendarService extends RouteService {

    private final RutaVisita visit;

    public RouteCalendarService(RutaVisita visit, Session session) {
        this.visit = visit;
    }

    public RutaVisita getRutaVisita() {
        return visit;
    }

    /** Los clientes del calendario por prioridad. */
    public List<RutaVisitaDet> getDetails() throws AppException {
        return RutaVisitaDet.findByVisit(visit);
    }

    @Override
    public List<RutaVisitaDet> getVisitDetails() throws AppException {
        return getDetails();
    }

    /** Agrega al final del orden de visita los clientes que aun no estan en el calendario. */
    public void addClients(List<Cliente> clients) throws AppException {
        AppContext.persistence.execute(em -> {
            List<RutaVisitaDet> details = details(em);
            for (Cliente client : clients) {
                // A client already in the calendar, or repeated in clients, is added only once,
                // because details also holds the rows added in this loop.
                if (details.stream().noneMatch(d -> client.equals(d.getClient()))) {
                    RutaVisitaDet detail = new RutaVisitaDet();
                    // Both ends are read through em, so the new row refers to managed entities
                    // rather than the caller's copies.
                    detail.setVisit(em.find(RutaVisita.class, visit.getId()));
                    detail.setClient(em.find(Cliente.class, client.getId()));
                    details.add(detail);
                    em.persist(detail);
                }
            }
            // New rows have no priority until this point, where they take the end of the order.
            // With 3 rows and 2 new clients, the new rows get 4 and 5.
            renumber(details);
        });
    }

    /** Quita los renglones del calendario; los demas se recorren en el orden de visita. */
    public void removeDetails(List<RutaVisitaDet> removed) throws AppException {
        AppContext.persistence.execute(em -> {
            List<RutaVisitaDet> details = details(em);
            for (RutaVisitaDet detail : removed) {
                // Within one persistence context, em.find returns the same instance the query
                // loaded, so removing it from the list matches it.
                RutaVisitaDet target = em.find(RutaVisitaDet.class, detail.getId());
                details.remove(target);
                em.remove(target);
            }
            // This closes the gaps left by the removed rows: priorities 1,2,3,4 without row 2
            // become 1,2,3.
            renumber(details);
        });
    }

    @Override
    public void setPriority(int priority, RutaVisitaDet detail) throws AppException {
        AppContext.persistence.execute(em -> {
            List<RutaVisitaDet> details = details(em);
            RutaVisitaDet target = em.find(RutaVisitaDet.class, detail.getId());
            details.remove(target);
            // Priority counts from 1. A priority of 0 or less puts the row first, and anything
            // past the end puts it last. With 5 rows, priority 9 gives index 4, which is priority
            // 5.
            details.add(Math.max(0, Math.min(priority - 1, details.size())), target);
            renumber(details);
        });
    }

    /** Copia el calendario con sus clientes; regresa la copia. */
    public RutaVisita duplicate() throws AppException {
        // A one-slot array lets the lambda hand back the copy.
        RutaVisita[] copy = new RutaVisita[1];
        AppContext.persistence.execute(em -> {
            RutaVisita source = em.find(RutaVisita.class, visit.getId());
            RutaVisita target = new RutaVisita();
            target.setName(source.getName());
            target.setActive(source.isActive());
            target.setRoute(source.getRoute());
            target.setPeriod(source.getPeriod());
            target.setDays(source.getMonday(), source.getTuesday(), source.getWednesday(), source.getThursday(),
                    source.getFriday(), source.getSaturday(), source.getSunday());
            target.setCompany(source.getCompany());
            for (RutaVisitaDet detail : details(em)) {
                RutaVisitaDet det = new RutaVisitaDet();
                det.setVisit(target);
                det.setClient(detail.getClient());
                // The copy keeps the source's priorities as stored, without renumbering them.
                det.setPriority(detail.getPriority());
                target.getDetails().add(det);
            }
            em.persist(target);
            copy[0] = target;
        });
        return copy[0];
    }

    /** Borra el calendario y sus clientes. */
    public void delete() throws AppException {
        AppContext.persistence.execute(em -> em.remove(em.find(RutaVisita.class, visit.getId())));
    }

    /**
     * Las visitas de la ruta en el dia. Si el dia aun no tiene visitas y el calendario (activo) le toca, se
     * programan con sus clientes y prioridades: diario, todos los dias; semanal, los dias marcados.
     */
    public List<RutaCalendarioDet> findByDate(Date date) throws AppException {
        Date day = DateUtil.toCutoffDate(date);
        List<RutaCalendarioDet> visits = RutaCalendarioDet.findByRoute(visit.getRuta(), day);
        // Visits are generated only once per day. If any exist, even a partial set, they are
        // returned as they are.
        if (!visits.isEmpty() || !covers(day)) {
            return visits;
        }
        AppContext.persistence.execute(em -> {
            for (RutaVisitaDet detail : details(em)) {
                RutaCalendarioDet planned = new RutaCalendarioDet();
                planned.setRoute(detail.getVisit().getRuta());
                planned.setDate(day);
                planned.setPriority(detail.getPriority());
                planned.setClient(detail.getClient());
                em.persist(planned);
            }
        });
        // Reading again returns the new visits the same way as the path where they already
        // existed.
        return RutaCalendarioDet.findByRoute(visit.getRuta(), day);
    }

    private boolean covers(Date day) {
        if (!visit.isActive()) {
            return false;
        }
        if ("diary".equals(visit.getPeriod())) {
            return true;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        Boolean[] days = { visit.getSunday(), visit.getMonday(), visit.getTuesday(), visit.getWednesday(),
                visit.getThursday(), visit.getFriday(), visit.getSaturday() };
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY indexes the
        // array from Sunday. A null flag counts as not scheduled.
        return Boolean.TRUE.equals(days[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
    }

    /** Los renglones del calendario, administrados por {@code em}, en su orden de visita. */
    private List<RutaVisitaDet> details(EntityManager em) {
        // Ties on prioridad are broken by id so the order is stable. The copy lets callers add and
        // remove rows.
        return new ArrayList<>(em.createQuery("SELECT d FROM RutaVisitaDet d WHERE d.rutaVisita.id = :v"
                + " ORDER BY d.prioridad, d.id", RutaVisitaDet.class).setParameter("v", visit.getId()).getResultList());
    }

    private static void renumber(List<RutaVisitaDet> details) {
        for (int i = 0; i < details.size(); i++) {
            // This leaves priorities contiguous from 1, in list order.
            details.get(i).setPriority(i + 1);
        }
    }
}
