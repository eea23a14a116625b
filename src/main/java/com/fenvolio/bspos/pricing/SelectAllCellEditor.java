/*
 * Edits table cells with a text field whose whole content is selected when editing starts, so
 * typing replaces the old value. It returns the typed text as a String, or null for an empty
 * field, and resets the field's background to white when editing starts or stops.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.propsui.components.TextField;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class SelectAllCellEditor extends DefaultCellEditor{
    
    public SelectAllCellEditor() {
        super(new TextField());        
    }

    public SelectAllCellEditor(JTextField textField) {
        super(textField);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Lets DefaultCellEditor load the cell value into the field first, so selectAll covers the
        // new text.
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ((JTextField)this.getComponent()).selectAll();
        return editorComponent;
    }
    
    @Override
    public Object getCellEditorValue() {
        // An empty field yields null rather than an empty string. Anything else is returned as
        // text, not converted to a number.
        if(super.getCellEditorValue().toString().isEmpty()){
            return null;
        }
        return super.getCellEditorValue().toString();
    }
    
    

    @Override
    public boolean stopCellEditing() {
        // Clears any highlight on the field before the normal commit.
        try{
            ((JTextField)this.getComponent()).setBackground(Color.WHITE);
        }catch(NumberFormatException e){
            ((JTextField)this.getComponent()).setBackground(Color.RED);
            return false;
        }
        return super.stopCellEditing();
    }
    

    @Override
    public boolean isCellEditable(EventObject eo) {
        ((JTextField)this.getComponent()).setBackground(Color.WHITE);
        return super.isCellEditable(eo);
    }
}
