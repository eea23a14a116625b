package com.fenvolio.propsbs.service;

import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.processorder.core.ProcessOrderService;
import com.fenvolio.propsbs.processservice.core.ProcessCatalog;
import com.fenvolio.propsbs.processservice.domain.ProcessService;
import com.fenvolio.propsbs.session.Session;

/**
 * Acceso a los servicios del negocio para una sesion (se crea con
 * {@code new ReportService(AppContext.session)}).
 */
public class ReportService {

    /** La sesion para la que trabajan los servicios */
    private final Session session;
    /**
     * Each ReportService holds one instance of each service, and the getters return that same
     * instance on every call.
     */
    private final ProcessRepository processRepository = new ProcessRepository();
    private final ProcessCatalog processCatalog = new ProcessCatalog();
    private final ProcessOrderService processOrders;

    public ReportService(Session session) {
        this.session = session;
        // The order service gets the same session as this object.
        this.processOrders = new ProcessOrderService(session);
    }

    /** Las ordenes de proceso del taller. */
    public ProcessOrderService getOrderService() {
        // This getter and the two aliases below return the same object, so state kept in it is
        // shared among the three.
        return processOrders;
    }

    /** Alias de {@link #getOrderService()}. */
    public ProcessOrderService getProcessOrderService() {
        return processOrders;
    }

    /** Alias de {@link #getOrderService()}: los procesos de los articulos. */
    public ProcessOrderService steps() {
        return processOrders;
    }

    /** El catalogo de procesos del taller. */
    public ProcessCatalog getProcessService() {
        // Both catalog getters return the same instance.
        return processCatalog;
    }

    /** Alias de {@link #getProcessService()}. */
    public ProcessCatalog getProcessServiceService() {
        return processCatalog;
    }

    /** Los procesos del taller. */
    public ProcessRepository getProcessRepository() {
        return processRepository;
    }

    /** Las consultas del estado de utilidad. */
    public com.fenvolio.propsbs.reports.ProfitQuery profitQuery() {
        // Unlike the other getters, this returns a new object on every call.
        return new com.fenvolio.propsbs.reports.ProfitQuery();
    }

    /** Lectura de los procesos del taller. */
    public static class ProcessRepository {

        /** Todos los procesos, por nombre. */
        public List<ProcessService> listAll() throws AppException {
            // Never null: empty when there are no processes.
            List<ProcessService> list = new ArrayList<>();
            AppContext.persistence.execute(em -> list.addAll(em.createQuery(
                    "SELECT p FROM ProcessService p ORDER BY p.name", ProcessService.class).getResultList()));
            return list;
        }

        /** El proceso con ese id, o null. */
        public ProcessService findById(Integer id) throws AppException {
            // A null id answers null without a database call.
            if (id == null) {
                return null;
            }
            ProcessService[] found = new ProcessService[1];
            AppContext.persistence.execute(em -> found[0] = em.find(ProcessService.class, id));
            return found[0];
        }
    }
}
