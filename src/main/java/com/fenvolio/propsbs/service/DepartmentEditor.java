package com.fenvolio.propsbs.service;

import java.util.Locale;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Departamento;

/**
 * Alta, cambios y baja de los departamentos de productos (el arbol de departamentos). Se crea con el
 * departamento que se modifica (o sin el para uno nuevo), se le dan los valores que cambian y
 * {@link #save()} los guarda.
 */
public class DepartmentEditor extends TreeEntityEditor<Departamento> {

    /** Para dar de alta un departamento. */
    public DepartmentEditor() {
        // A null department means a new one.
        this(null);
    }

    /** Para modificar el departamento. */
    public DepartmentEditor(Departamento department) {
        super(Departamento.class, Departamento::new, "department", department);
    }

    /**
     * Los valores de un departamento nuevo.
     *
     * @param upperCase el nombre se guarda en mayusculas, como los que se escriben en el arbol
     * @param parent    departamento padre; null: el departamento queda en la raiz
     */
    public void init(String name, boolean upperCase, Departamento parent) {
        // Locale.ROOT keeps the uppercase result independent of the machine's default locale. A
        // null name stays null, and without upperCase the name is kept as typed.
        setName(name == null || !upperCase ? name : name.toUpperCase(Locale.ROOT));
        setParent(parent);
    }

    /**
     * Borra el departamento.
     *
     * @throws BusinessException si es un departamento del sistema, si tiene subdepartamentos o si tiene productos
     */
    public static void delete(Departamento department) throws AppException {
        // The message given is the one used when the department has subdepartments.
        new DepartmentEditor(department).remove("department has subdepartments", null);
    }
}
