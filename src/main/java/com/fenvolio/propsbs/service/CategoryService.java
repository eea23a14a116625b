package com.fenvolio.propsbs.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Categoria;

/**
 * Alta, cambios y baja de las categorias de productos (el arbol de categorias). Se crea con la categoria
 * que se modifica (o sin ella para una nueva), se le dan los valores que cambian y {@link #save()} los
 * guarda. Una categoria nueva queda activa.
 */
public class CategoryService extends TreeEntityEditor<Categoria> {

    /**
     * The fields are nullable: null means "not given", so apply leaves the stored value unchanged.
     */
    private String code;
    private Boolean active;
    private Boolean highlighted;

    /** Para dar de alta una categoria. */
    public CategoryService() {
        this(null);
    }

    /** Para modificar la categoria. */
    public CategoryService(Categoria category) {
        super(Categoria.class, Categoria::new, "category", category);
    }

    /** El nombre y la categoria padre (null: la categoria queda en la raiz). */
    public void setNameAndParent(String name, Categoria parent) {
        setName(name);
        setParent(parent);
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

    /** @throws BusinessException si el codigo ya es de otra categoria */
    @Override
    protected void check() throws AppException {
        // A blank code is never checked, so any number of categories may have no code.
        String newCode = code == null ? null : code.trim();
        if (newCode != null && !newCode.isEmpty()) {
            Categoria same = Categoria.findByCode(newCode);
            // When editing, a match with the category itself is not a conflict. For a new category
            // entity is null, so any match is.
            if (same != null && !same.equals(entity)) {
                throw new BusinessException("code already exists");
            }
        }
    }

    @Override
    protected void apply(Categoria target) {
        if (code != null) {
            // A blank code is stored as null rather than as an empty string.
            target.setCode(code.trim().isEmpty() ? null : code.trim());
        }
        if (active != null) {
            target.setActive(active);
        } else if (entity == null) {
            target.setActive(true);
        }
        if (highlighted != null) {
            target.setHighlighted(highlighted);
        }
    }

    /**
     * Borra la categoria.
     *
     * @throws BusinessException si es una categoria del sistema, si tiene subcategorias o productos, o si la usa
     *                           otro registro (boletas)
     */
    public static void delete(Categoria category) throws AppException {
        new CategoryService(category).remove("category has subcategories", "category is in use");
    }
}
