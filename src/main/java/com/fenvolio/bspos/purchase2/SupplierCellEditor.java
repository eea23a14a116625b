/*
 * Table cell editor that picks a supplier by its typed numeric id. Editing starts with the current
 * Proveedor's id, and on commit the text is parsed and looked up with Proveedor.find. Non-numeric
 * text keeps the editor open with a red background.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Proveedor;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

class SupplierCellEditor extends DefaultCellEditor {

    public SupplierCellEditor() {
        super(new JTextField());
    }

    /**
     * Any value that is not a Proveedor, null included, starts from empty text; selectAll lets
     * typing replace the old id.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        ((JTextField) getComponent()).setText(value instanceof Proveedor ? String.valueOf(((Proveedor) value).getId()) : "");
        ((JTextField) getComponent()).selectAll();
        return editorComponent;
    }

    @Override
    public Object getCellEditorValue() {
        // Empty text returns null to clear the cell, and so does a failed lookup. Text such as 12a
        // makes parseInt throw NumberFormatException out of this method.
        if (super.getCellEditorValue().toString().isEmpty()) {
            return null;
        }
        try {
            return Proveedor.find(Integer.parseInt(super.getCellEditorValue().toString()));
        } catch (AppException ex) {
            return null;
        }
    }

    /**
     * JTable reads getCellEditorValue while super fires editing stopped, so a parse error surfaces
     * here and is caught to mark the field red and keep editing.
     */
    @Override
    public boolean stopCellEditing() {
        boolean result;
        try {
            result = super.stopCellEditing();
            ((JTextField) getComponent()).setBackground(Color.WHITE);
        } catch (NumberFormatException e) {
            ((JTextField) getComponent()).setBackground(Color.RED);
            result = false;
        }

        return result;
    }

    /**
     * Clears the red mark when a new edit starts.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        ((JTextField) getComponent()).setBackground(Color.WHITE);
        return super.isCellEditable(anEvent);
    }

}
