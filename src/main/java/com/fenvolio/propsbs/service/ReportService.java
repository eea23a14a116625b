package com.fenvolio.propsbs.service;

import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.processservice.model.entity.ProcessDefinition;
import com.fenvolio.propsbs.session.Session;

/**
 * Acceso a los servicios del negocio para una sesion (se crea con
 * {@code new ReportService(AppContext.session)}).
 */
public class ReportService {

    /** La sesion para la que trabajan los servicios */
    private final Session session;
    private final ProcessRepository processRepository = new ProcessRepository();

    public ReportService(Session session) {
        this.session = session;
    }

    /** Los procesos del taller. */
    public ProcessRepository getProcessRepository() {
        return processRepository;
    }

    /** Lectura de los procesos del taller. */
    public static class ProcessRepository {

        /** Todos los procesos, por nombre. */
        public List<ProcessDefinition> listAll() throws AppException {
            List<ProcessDefinition> list = new ArrayList<>();
            AppContext.persistence.execute(em -> list.addAll(em.createQuery(
                    "SELECT p FROM ProcessDefinition p ORDER BY p.nombre", ProcessDefinition.class).getResultList()));
            return list;
        }

        /** El proceso con ese id, o null. */
        public ProcessDefinition findById(Integer id) throws AppException {
            if (id == null) {
                return null;
            }
            ProcessDefinition[] found = new ProcessDefinition[1];
            AppContext.persistence.execute(em -> found[0] = em.find(ProcessDefinition.class, id));
            return found[0];
        }
    }
}
