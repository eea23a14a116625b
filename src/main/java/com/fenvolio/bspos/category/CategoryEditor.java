package com.fenvolio.bspos.category;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.service.CategoryService;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor de una categoria de productos (desde el arbol de categorias): codigo, nombre, categoria padre,
 * activa y destacada. {@link #getResult()} es la categoria guardada, o null si se cancelo.
 */
public class CategoryEditor extends EntityEditorBase {

    public CategoryEditor(Categoria category) {
        super(category, new CategoryForm(category));
    }

    @Override
    protected String getEntityTitle() {
        return Basic.bundle.translate("category");
    }

    /** El formulario de la categoria. */
    static class CategoryForm extends JPanel implements FormPanel {

        private Categoria category;
        private final TextField codeField = new TextField();
        private final NameField nameField = new NameField();
        private final ComboBox<Object> parentBox = new ComboBox<>();
        private final CheckBox activeCheckBox = new CheckBox("active", true);
        private final CheckBox highlightedCheckBox = new CheckBox("highlighted");

        CategoryForm(Categoria category) {
            this.category = category;
            setLayout(new GridBagLayout());
            addRow(0, "code:", codeField);
            addRow(1, "*name:", nameField);
            addRow(2, "parent category:", parentBox);
            JPanel flags = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            flags.add(activeCheckBox);
            flags.add(highlightedCheckBox);
            addRow(3, "", flags);
            parentBox.addItem(null);
            try {
                for (Categoria candidate : Categoria.findAll()) {
                    if (!isInside(candidate, category)) {
                        parentBox.addItem(candidate);
                    }
                }
            } catch (AppException ex) {
                ExMessage.show(this, ex);
            }
            load();
        }

        /** Verdadero si la categoria es {@code ancestor} o esta debajo de ella. */
        private static boolean isInside(Categoria candidate, Categoria ancestor) {
            if (ancestor == null) {
                return false;
            }
            for (Categoria c = candidate; c != null; c = c.getParent()) {
                if (c.equals(ancestor)) {
                    return true;
                }
            }
            return false;
        }

        private void addRow(int row, String caption, JComponent field) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4, 10, 4, 5);
            add(new CaptionLabel2(caption), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = row;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.ipadx = 250;
            gbc.insets = new Insets(4, 5, 4, 10);
            add(field, gbc);
        }

        @Override
        public void load() {
            if (category == null) {
                return;
            }
            codeField.setText(category.getCode());
            nameField.setText(category.getName());
            parentBox.setSelectedItem(category.getParent());
            activeCheckBox.setSelected(category.isActive());
            highlightedCheckBox.setSelected(category.isHighlighted());
        }

        @Override
        public void save() throws AppException {
            if (nameField.isEmpty()) {
                throw new RequiredFieldException("need fill required fields");
            }
            CategoryService service = new CategoryService(category);
            service.setNameAndParent(nameField.getText(), (Categoria) parentBox.getSelectedItem());
            service.setCode(codeField.getText());
            service.setActive(activeCheckBox.isSelected());
            service.setHighlighted(highlightedCheckBox.isSelected());
            category = service.save();
        }

        @Override
        public Object getEntity() {
            return category;
        }
    }
}
