/*
 * Cell editor that puts a shared button in place of a table cell, coloured like the table's
 * selected or normal cells, and ends editing as soon as the button is clicked. The value committed
 * back is the cell's own text.
 */
package com.fenvolio.bspos.notification;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class ButtonEditor extends DefaultCellEditor
{
   private final JButton editorButton;
   private String currentValue;

   public ButtonEditor(JButton editorButton){
      // DefaultCellEditor needs a component to be constructed; this check box is never shown,
      // because getTableCellEditorComponent hands out the button instead.
      super(new JCheckBox());
      this.editorButton = editorButton;
      // Opaque so the background colour set for each cell is actually painted.
      this.editorButton.setOpaque(true);
      this.editorButton.addActionListener( new ActionListener(){

         public void actionPerformed(ActionEvent ae) {
            // A click ends the edit, after which the table reads getCellEditorValue.
            fireEditingStopped();
         }} );
   }
   
   public Component getTableCellEditorComponent(
      JTable table, 
      Object value, 
      boolean isSelected, 
      int row, 
      int column){

      if(isSelected){
         editorButton.setForeground(table.getSelectionForeground());
         editorButton.setBackground(table.getSelectionBackground());
      } else{
         editorButton.setForeground(table.getForeground());
         editorButton.setBackground( table.getBackground());
      }

      // A null cell value gives an empty label, and that empty text is also what
      // getCellEditorValue returns.
      currentValue = (value == null) ? "" : value.toString();
      editorButton.setText(currentValue);

      return editorButton;
   }

   @Override
   public Object getCellEditorValue() {
      return currentValue;
   }

}
