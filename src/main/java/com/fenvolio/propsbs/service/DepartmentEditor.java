package com.fenvolio.propsbs.service;

import java.util.Locale;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Departamento;

import jakarta.persistence.EntityManager;

/**
 * Alta, cambios y baja de los departamentos de productos (el arbol de departamentos). Se crea con el
 * departamento que se modifica (o sin el para uno nuevo), se le dan los valores que cambian y
 * {@link #save()} los guarda.
 */
public class DepartmentEditor {

    /** Nombre de los departamentos del sistema, que no se borran. */
    private static final String SYSTEM = "SYS";

    private final Departamento department;
    private String name;
    private Departamento parent;
    private boolean parentChanged;

    /** Para dar de alta un departamento. */
    public DepartmentEditor() {
        this(null);
    }

    /** Para modificar el departamento. */
    public DepartmentEditor(Departamento department) {
        this.department = department;
    }

    /**
     * Los valores de un departamento nuevo.
     *
     * @param upperCase el nombre se guarda en mayusculas, como los que se escriben en el arbol
     * @param parent    departamento padre; null: el departamento queda en la raiz
     */
    public void init(String name, boolean upperCase, Departamento parent) {
        this.name = name == null || !upperCase ? name : name.toUpperCase(Locale.ROOT);
        setParent(parent);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(Departamento parent) {
        this.parent = parent;
        this.parentChanged = true;
    }

    /**
     * Guarda el departamento y lo devuelve (con su id, si es nuevo).
     *
     * @throws BusinessException si queda sin nombre o si quedaria dentro de si mismo
     */
    public Departamento save() throws AppException {
        String newName = name == null ? (department == null ? null : department.getName()) : name.trim();
        if (newName == null || newName.isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        Departamento[] saved = new Departamento[1];
        AppContext.persistence.execute(em -> {
            Departamento target = department == null ? new Departamento() : em.find(Departamento.class, department.getId());
            if (target == null) {
                throw new BusinessException("department does not exist");
            }
            target.setName(newName);
            if (parentChanged) {
                target.setParent(parent == null ? null : checkedParent(em, target, parent));
            }
            if (target.getId() == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /** El padre leido en la transaccion; el departamento no puede quedar debajo de si mismo. */
    private static Departamento checkedParent(EntityManager em, Departamento target, Departamento parent)
            throws AppException {
        Departamento found = em.find(Departamento.class, parent.getId());
        for (Departamento d = found; d != null; d = d.getParent()) {
            if (target.getId() != null && target.getId().equals(d.getId())) {
                throw new BusinessException("a department cannot be inside itself");
            }
        }
        return found;
    }

    /**
     * Borra el departamento.
     *
     * @throws BusinessException si es un departamento del sistema, si tiene subdepartamentos o si tiene productos
     */
    public static void delete(Departamento department) throws AppException {
        if (department == null || department.getId() == null) {
            return;
        }
        if (SYSTEM.equals(department.getName())) {
            throw new BusinessException("a system department cannot be deleted");
        }
        AppContext.persistence.execute(em -> {
            long children = em.createQuery("SELECT COUNT(d) FROM Departamento d WHERE d.padre.id = ?1", Long.class)
                    .setParameter(1, department.getId()).getSingleResult();
            if (children > 0) {
                throw new BusinessException("department has subdepartments");
            }
            long products = em.createQuery("SELECT COUNT(p) FROM Producto p WHERE p.departamento.id = ?1", Long.class)
                    .setParameter(1, department.getId()).getSingleResult();
            if (products > 0) {
                throw new BusinessException("department has products");
            }
            Departamento target = em.find(Departamento.class, department.getId());
            if (target != null) {
                em.remove(target);
            }
        });
    }
}
