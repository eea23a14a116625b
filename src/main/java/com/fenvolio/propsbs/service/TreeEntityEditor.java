package com.fenvolio.propsbs.service;

import java.util.Locale;
import java.util.function.Supplier;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.TreeEntity;

import jakarta.persistence.EntityManager;

/** Lo comun del alta, cambios y baja de las entidades de un arbol de productos (categorias, departamentos). */
public abstract class TreeEntityEditor<T extends TreeEntity<T>> {

    /** Nombre de las entidades del sistema, que no se borran. */
    private static final String SYSTEM = "SYS";

    private final Class<T> type;
    private final Supplier<T> creator;
    /** "category", "department": el comienzo de sus mensajes. */
    private final String kind;
    protected final T entity;
    private String name;
    private T parent;
    /**
     * True once setParent was called, even with null; save changes the parent only then, so never
     * calling it keeps the stored parent.
     */
    private boolean parentChanged;

    protected TreeEntityEditor(Class<T> type, Supplier<T> creator, String kind, T entity) {
        this.type = type;
        this.creator = creator;
        this.kind = kind;
        this.entity = entity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(T parent) {
        this.parent = parent;
        this.parentChanged = true;
    }

    /** Revisa los demas valores antes de guardar. */
    protected void check() throws AppException {
    }

    /** Pasa los demas valores a la entidad que se guarda. */
    protected void apply(T target) {
    }

    /**
     * Guarda la entidad y la devuelve (con su id, si es nueva).
     *
     * @throws BusinessException si queda sin nombre, si {@link #check()} la rechaza o si quedaria dentro de si misma
     */
    public T save() throws AppException {
        // A name never set keeps the stored one; a set name is trimmed, so a blank one fails
        // below. A new entity must have a name set.
        String newName = name == null ? (entity == null ? null : entity.getName()) : name.trim();
        if (newName == null || newName.isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        // check runs before the transaction, so a rejection writes nothing.
        check();
        Object[] saved = new Object[1];
        AppContext.persistence.execute(em -> {
            // The entity is read again in the transaction; if it was deleted meanwhile, find gives
            // null.
            T target = entity == null ? creator.get() : em.find(type, entity.getId());
            if (target == null) {
                throw new BusinessException(kind + " does not exist");
            }
            target.setName(newName);
            apply(target);
            if (parentChanged) {
                target.setParent(parent == null ? null : checkedParent(em, target, parent));
            }
            if (target.getId() == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return type.cast(saved[0]);
    }

    /** El padre leido en la transaccion; la entidad no puede quedar debajo de si misma. */
    private T checkedParent(EntityManager em, T target, T parent) throws AppException {
        T found = em.find(type, parent.getId());
        // Walks from the new parent up to the root; meeting the entity itself would close a loop.
        // A new entity has no id yet, so it cannot be its own ancestor.
        for (T e = found; e != null; e = e.getParent()) {
            if (target.getId() != null && target.getId().equals(e.getId())) {
                throw new BusinessException("a " + kind + " cannot be inside itself");
            }
        }
        return found;
    }

    /** Borra la entidad; {@code children}: el mensaje si tiene otras debajo; {@code inUse} (o null: no se revisa) si la usa otro registro. */
    protected void remove(String children, String inUse) throws AppException {
        // An entity never saved has nothing to delete.
        if (entity == null || entity.getId() == null) {
            return;
        }
        if (SYSTEM.equals(entity.getName())) {
            throw new BusinessException("a system " + kind + " cannot be deleted");
        }
        // Producto la nombra como su clase, en minusculas (p.categoria, p.departamento).
        String entityName = type.getSimpleName();
        AppContext.persistence.execute(em -> {
            // The entity name in the query is the simple class name, which is the JPA default
            // entity name.
            long below = em.createQuery("SELECT COUNT(e) FROM " + entityName + " e WHERE e.padre.id = ?1", Long.class)
                    .setParameter(1, entity.getId()).getSingleResult();
            if (below > 0) {
                throw new BusinessException(children);
            }
            long products = em.createQuery("SELECT COUNT(p) FROM Producto p WHERE p."
                    + entityName.toLowerCase(Locale.ROOT) + ".id = ?1", Long.class)
                    .setParameter(1, entity.getId()).getSingleResult();
            if (products > 0) {
                throw new BusinessException(kind + " has products");
            }
            T target = em.find(type, entity.getId());
            if (target != null) {
                em.remove(target);
                // Flushing here, inside the transaction, makes a reference from another record
                // fail now, where it can be refused with the inUse message.
                if (inUse != null) {
                    DataService.flushOrRefuse(em, inUse);
                }
            }
        });
    }
}
