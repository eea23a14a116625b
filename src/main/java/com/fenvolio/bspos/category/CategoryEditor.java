/*
 * Edits one Categoria in a dialog whose form lays out code, name, parent and two flags in rows 0
 * to 3. The form fills the parent list from every category and then copies the entity's values
 * into the fields. On save it checks that the name is filled, passes every field through a
 * CategoryService and keeps the saved category in entity.
 */
package com.fenvolio.bspos.category;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.service.CategoryService;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.entity.TreeEntityForm;
import com.fenvolio.propsui.text.Basic;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Editor de una categoria de productos (desde el arbol de categorias): codigo, nombre, categoria padre,
 * activa y destacada. {@link #getResult()} es la categoria guardada, o null si se cancelo.
 */
public class CategoryEditor extends EntityEditorBase {

    public CategoryEditor(Categoria category) {
        // The form is built with the same category before the base editor receives it.
        super(category, new CategoryForm(category));
    }

    @Override
    protected String getEntityTitle() {
        return Basic.bundle.translate("category");
    }

    /** El formulario de la categoria. */
    static class CategoryForm extends TreeEntityForm<Categoria> {

        private final TextField codeField = new TextField();
        private final NameField nameField = new NameField();
        /**
         * Active starts checked, so a new category is active unless it is cleared.
         */
        private final CheckBox activeCheckBox = new CheckBox("active", true);
        private final CheckBox highlightedCheckBox = new CheckBox("highlighted");

        CategoryForm(Categoria category) {
            super(category);
            addRow(0, "code:", codeField);
            addRow(1, "*name:", nameField);
            addRow(2, "parent category:", parentBox);
            // The zero gaps keep both check boxes in one row, under an empty label.
            JPanel flags = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            flags.add(activeCheckBox);
            flags.add(highlightedCheckBox);
            addRow(3, "", flags);
            // Parents are filled before load so that load can select the current parent in the
            // box.
            fillParents(Categoria::findAll);
            load();
        }

        @Override
        public void load() {
            // With no entity, as for a new category, the fields keep their defaults.
            if (entity == null) {
                return;
            }
            codeField.setText(entity.getCode());
            nameField.setText(entity.getName());
            parentBox.setSelectedItem(entity.getParent());
            activeCheckBox.setSelected(entity.isActive());
            highlightedCheckBox.setSelected(entity.isHighlighted());
        }

        @Override
        public void save() throws AppException {
            // Only the name is required; an empty code is saved as typed.
            if (nameField.isEmpty()) {
                throw new RequiredFieldException("need fill required fields");
            }
            CategoryService service = new CategoryService(entity);
            // The name and the parent go to the service in a single call.
            service.setNameAndParent(nameField.getText(), (Categoria) parentBox.getSelectedItem());
            service.setCode(codeField.getText());
            service.setActive(activeCheckBox.isSelected());
            service.setHighlighted(highlightedCheckBox.isSelected());
            // The saved category replaces entity, so entity afterwards holds what the service
            // returned.
            entity = service.save();
        }
    }
}
