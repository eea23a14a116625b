/*
 * Table model for notifications with five columns: timestamp, name, description, user and a fixed
 * action label. Only the action column accepts editing, which is what lets the dialog's button
 * editor receive clicks there.
 */
package com.fenvolio.bspos.notification;

import com.fenvolio.propsbs.persist.Notificacion;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class NotificationTableModel extends BaseTableModel
{
   public NotificationTableModel(){
      super( new TableColumn[]{
         new TableColumn( Basic.INSTANCE.getText("date"), 100),
         new TableColumn( Basic.INSTANCE.getText("name"), 150),
         new TableColumn( Basic.INSTANCE.getText("description"), 300),
         new TableColumn( Basic.INSTANCE.getText("user"), 100),
         new TableColumn( Basic.INSTANCE.getText("action"), 80)});
   }

   public boolean isCellEditable(int rowIndex, int columnIndex){
      
      // Column 4 is the button column; every other cell is read-only.
      if( columnIndex == 4 ) 
         return true;
      else
         return false;
   }
   
   public Object getValueAt(int rowIndex, int columnIndex){

      // Out-of-range rows give an empty string instead of null.
      if( rowIndex<0 || rowIndex>=getRowCount() )
         return "";

      Notificacion not = (Notificacion) getRow(rowIndex);

      switch( columnIndex ){

         case 0:
            // Date plus hours and minutes on a 24-hour clock, day first.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(not.getDate());
         
         case 1:
            return not.getName();

         case 2:
            return not.getDescription();

         case 3:
            return not.getUser();

         case 4:
            // Every row shows the same translated label, and the row's data is not read for this
            // column.
            return Basic.INSTANCE.getText("open");
            
         default:
            return null;
      }
   }
}
