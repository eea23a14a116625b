package com.fenvolio.bspos.catalog.form;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.service.DepartmentEditor;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.entity.TreeEntityForm;
import com.fenvolio.propsui.text.Basic;

/**
 * Editor de un departamento de productos: nombre y departamento padre. Lo abren el arbol de departamentos
 * y la pantalla de listas de precios (que le pasa la lista en que se esta trabajando, para el titulo).
 * {@link #getResult()} es el departamento guardado, o null si se cancelo.
 */
public class DepartmentFormDialog extends EntityEditorBase {

    private final ListaDePrecio priceList;

    public DepartmentFormDialog(Departamento department) {
        this(null, department);
    }

    public DepartmentFormDialog(ListaDePrecio priceList, Departamento department) {
        super(department, new DepartmentForm(department));
        this.priceList = priceList;
        // This runs after priceList is assigned; a title computed inside the super constructor
        // would still see priceList as null.
        setTitle(getEntityTitle());
    }

    @Override
    protected String getEntityTitle() {
        String title = Basic.bundle.translate("department");
        // Without a price list the title is just "department"; with one it becomes "department - "
        // plus the list name.
        return priceList == null ? title : title + " - " + priceList.getName();
    }

    /** El formulario del departamento. */
    static class DepartmentForm extends TreeEntityForm<Departamento> {

        private final NameField nameField = new NameField();

        DepartmentForm(Departamento department) {
            super(department);
            addRow(0, "*name:", nameField);
            addRow(1, "parent department:", parentBox);
            // Parents are filled before load so that the entity's current parent can be selected
            // in parentBox.
            fillParents(Departamento::findAll);
            load();
        }

        @Override
        public void load() {
            // With no entity there is nothing to show, and the fields keep their defaults.
            if (entity == null) {
                return;
            }
            nameField.setText(entity.getName());
            parentBox.setSelectedItem(entity.getParent());
        }

        @Override
        public void save() throws AppException {
            if (nameField.isEmpty()) {
                // Only the name is required; no parent selected passes through as a null parent.
                throw new RequiredFieldException("need fill required fields");
            }
            DepartmentEditor editor = new DepartmentEditor(entity);
            editor.setName(nameField.getText());
            editor.setParent((Departamento) parentBox.getSelectedItem());
            // From here on the form holds the department returned by the editor.
            entity = editor.save();
        }
    }
}
