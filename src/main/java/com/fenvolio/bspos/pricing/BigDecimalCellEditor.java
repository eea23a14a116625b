/*
 * Edits table cells as BigDecimal values in a text field, by default a NumericField. Empty text
 * becomes null, and text that does not parse keeps the editor open with a red background. The
 * background returns to white when editing starts again or when a value parses.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.propsui.components.NumericField;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class BigDecimalCellEditor extends DefaultCellEditor {

    public BigDecimalCellEditor() {
        super(new NumericField());
    }
    
    public BigDecimalCellEditor(JTextField textField) {
        super(textField);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Selects the existing text so typing replaces it instead of appending.
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ((JTextField)getComponent()).selectAll();
        return editorComponent;
    }

    @Override
    public Object getCellEditorValue() {
        // Empty text yields null, so clearing a cell stores null rather than zero.
        if (super.getCellEditorValue().toString().isEmpty())
            return null;
        // new BigDecimal throws NumberFormatException for text such as "1,5", which
        // stopCellEditing catches.
        return new BigDecimal(super.getCellEditorValue().toString());
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Called only to check that the text parses; the result is discarded.
            getCellEditorValue();
        ((JTextField)getComponent()).setBackground(Color.WHITE);
        } catch (NumberFormatException e) {
            ((JTextField)getComponent()).setBackground(Color.RED);
            // Returning false keeps the editor open so the user can correct the value.
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        ((JTextField)getComponent()).setBackground(Color.WHITE);
        return super.isCellEditable(anEvent);
    }
    
}
