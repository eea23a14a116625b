package com.fenvolio.bspos.catalog.form;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.service.DepartmentEditor;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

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
        setTitle(getEntityTitle());
    }

    @Override
    protected String getEntityTitle() {
        String title = Basic.bundle.translate("department");
        return priceList == null ? title : title + " - " + priceList.getName();
    }

    /** El formulario del departamento. */
    static class DepartmentForm extends JPanel implements FormPanel {

        private Departamento department;
        private final NameField nameField = new NameField();
        private final ComboBox<Object> parentBox = new ComboBox<>();

        DepartmentForm(Departamento department) {
            this.department = department;
            setLayout(new GridBagLayout());
            addRow(0, "*name:", nameField);
            addRow(1, "parent department:", parentBox);
            parentBox.addItem(null);
            try {
                for (Departamento candidate : Departamento.findAll()) {
                    if (!isInside(candidate, department)) {
                        parentBox.addItem(candidate);
                    }
                }
            } catch (AppException ex) {
                ExMessage.show(this, ex);
            }
            load();
        }

        /** Verdadero si el departamento es {@code ancestor} o esta debajo de el. */
        private static boolean isInside(Departamento candidate, Departamento ancestor) {
            if (ancestor == null) {
                return false;
            }
            for (Departamento d = candidate; d != null; d = d.getParent()) {
                if (d.equals(ancestor)) {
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
            if (department == null) {
                return;
            }
            nameField.setText(department.getName());
            parentBox.setSelectedItem(department.getParent());
        }

        @Override
        public void save() throws AppException {
            if (nameField.isEmpty()) {
                throw new RequiredFieldException("need fill required fields");
            }
            DepartmentEditor editor = new DepartmentEditor(department);
            editor.setName(nameField.getText());
            editor.setParent((Departamento) parentBox.getSelectedItem());
            department = editor.save();
        }

        @Override
        public Object getEntity() {
            return department;
        }
    }
}
