package com.fenvolio.propsbs.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Categoria;

import jakarta.persistence.EntityManager;

/**
 * Alta, cambios y baja de las categorias de productos (el arbol de categorias). Se crea con la categoria
 * que se modifica (o sin ella para una nueva), se le dan los valores que cambian y {@link #save()} los
 * guarda. Una categoria nueva queda activa.
 */
public class CategoryService {

    /** Nombre de las categorias del sistema, que no se borran. */
    private static final String SYSTEM = "SYS";

    private final Categoria category;
    private String name;
    private String code;
    private Boolean active;
    private Boolean highlighted;
    private Categoria parent;
    private boolean parentChanged;

    /** Para dar de alta una categoria. */
    public CategoryService() {
        this(null);
    }

    /** Para modificar la categoria. */
    public CategoryService(Categoria category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** El nombre y la categoria padre (null: la categoria queda en la raiz). */
    public void setNameAndParent(String name, Categoria parent) {
        this.name = name;
        setParent(parent);
    }

    public void setParent(Categoria parent) {
        this.parent = parent;
        this.parentChanged = true;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Guarda la categoria y la devuelve (con su id, si es nueva).
     *
     * @throws BusinessException si queda sin nombre, si el codigo ya es de otra categoria o si la categoria
     *                           quedaria dentro de si misma
     */
    public Categoria save() throws AppException {
        String newName = name == null ? (category == null ? null : category.getName()) : name.trim();
        if (newName == null || newName.isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        String newCode = code == null ? null : code.trim();
        if (newCode != null && !newCode.isEmpty()) {
            Categoria same = Categoria.findByCode(newCode);
            if (same != null && !same.equals(category)) {
                throw new BusinessException("code already exists");
            }
        }
        Categoria[] saved = new Categoria[1];
        AppContext.persistence.execute(em -> {
            Categoria target = category == null ? new Categoria() : em.find(Categoria.class, category.getId());
            if (target == null) {
                throw new BusinessException("category does not exist");
            }
            target.setName(newName);
            if (code != null) {
                target.setCode(newCode.isEmpty() ? null : newCode);
            }
            if (active != null) {
                target.setActive(active);
            } else if (category == null) {
                target.setActive(true);
            }
            if (highlighted != null) {
                target.setHighlighted(highlighted);
            }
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

    /** El padre leido en la transaccion; la categoria no puede quedar debajo de si misma. */
    private static Categoria checkedParent(EntityManager em, Categoria target, Categoria parent) throws AppException {
        Categoria found = em.find(Categoria.class, parent.getId());
        for (Categoria c = found; c != null; c = c.getParent()) {
            if (target.getId() != null && target.getId().equals(c.getId())) {
                throw new BusinessException("a category cannot be inside itself");
            }
        }
        return found;
    }

    /**
     * Borra la categoria.
     *
     * @throws BusinessException si es una categoria del sistema, si tiene subcategorias o productos, o si la usa
     *                           otro registro (boletas)
     */
    public static void delete(Categoria category) throws AppException {
        if (category == null || category.getId() == null) {
            return;
        }
        if (SYSTEM.equals(category.getName())) {
            throw new BusinessException("a system category cannot be deleted");
        }
        AppContext.persistence.execute(em -> {
            long children = em.createQuery("SELECT COUNT(c) FROM Categoria c WHERE c.padre.id = ?1", Long.class)
                    .setParameter(1, category.getId()).getSingleResult();
            if (children > 0) {
                throw new BusinessException("category has subcategories");
            }
            long products = em.createQuery("SELECT COUNT(p) FROM Producto p WHERE p.categoria.id = ?1", Long.class)
                    .setParameter(1, category.getId()).getSingleResult();
            if (products > 0) {
                throw new BusinessException("category has products");
            }
            Categoria target = em.find(Categoria.class, category.getId());
            if (target != null) {
                em.remove(target);
                DataService.flushOrRefuse(em, "category is in use");
            }
        });
    }
}
