package com.fenvolio.propsbs.processservice.core;

import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.processservice.core.model.WorkProcess;
import com.fenvolio.propsbs.processservice.domain.ProcessService;
import com.fenvolio.propsbs.processservice.model.dto.ProcessItem;
import com.fenvolio.propsbs.processservice.model.dto.ProcessServiceDto;

/** El catalogo de procesos del taller: lectura para tableros y ordenes, y alta y cambio desde su editor. */
public class ProcessCatalog {

    /** El proceso con ese id (null si no existe). */
    public WorkProcess findProcess(Integer id) throws AppException {
        return findEntity(id);
    }

    /** Alias de {@link #findProcess(Integer)}. */
    public WorkProcess getProcess(Integer id) throws AppException {
        return findProcess(id);
    }

    /** Todos los procesos, por prioridad. */
    public List<WorkProcess> getProcesses() throws AppException {
        // Includes inactive processes, unlike findAll(). Ties in priority sort by name.
        return new ArrayList<>(list("SELECT p FROM ProcessService p ORDER BY p.priority, p.name"));
    }

    /** Los procesos activos para elegir los de un articulo, sin marcar. */
    public List<ProcessItem> findAll() throws AppException {
        List<ProcessItem> items = new ArrayList<>();
        // Inactive processes are left out, and ties in priority sort by name.
        for (ProcessService p : list("SELECT p FROM ProcessService p WHERE p.active = true ORDER BY p.priority, p.name")) {
            items.add(new ProcessItem(p.getId(), p.getName(), p.getCost()));
        }
        return items;
    }

    public ProcessServiceDto findById(Integer id) throws AppException {
        // Copies every field the editor captures, including the id.
        ProcessService p = findEntity(id);
        ProcessServiceDto dto = new ProcessServiceDto();
        dto.setId(p.getId());
        dto.setName(p.getName());
        dto.setActive(p.isActive());
        dto.setSupervised(p.isSupervised());
        dto.setPriority(p.getPriority());
        dto.setCost(p.getCost());
        dto.setChargeType(p.getChargeType());
        return dto;
    }

    /** Guarda el proceso (nuevo si no tiene id) y devuelve su id. */
    public Integer save(ProcessServiceDto dto) throws AppException {
        // A one-element array lets the lambda hand the entity back out.
        ProcessService[] saved = new ProcessService[1];
        AppContext.persistence.execute(em -> {
            // A null id creates a new row. Otherwise the stored row is loaded and overwritten.
            saved[0] = dto.getId() == null ? new ProcessService() : em.find(ProcessService.class, dto.getId());
            saved[0].update(dto.getName(), dto.getPriority(), dto.getCost(), dto.isSupervised(), dto.isActive(), dto.getChargeType());
            em.persist(saved[0]);
            // The flush makes the IDENTITY id get assigned before getId() is read after the call.
            em.flush();
        });
        return saved[0].getId();
    }

    public ProcessService findEntity(Integer id) throws AppException {
        ProcessService[] found = new ProcessService[1];
        // em.find gives null when no row has that id.
        AppContext.persistence.execute(em -> found[0] = em.find(ProcessService.class, id));
        return found[0];
    }

    private static List<ProcessService> list(String jpql) throws AppException {
        List<ProcessService> list = new ArrayList<>();
        AppContext.persistence.execute(em -> list.addAll(em.createQuery(jpql, ProcessService.class).getResultList()));
        return list;
    }
}
