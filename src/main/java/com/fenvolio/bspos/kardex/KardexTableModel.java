/*
 * Adapts kardex movements to a five-column table: formatted date, product, operation, and the
 * quantity placed in an entry or an exit column by its sign. The base model holds the rows, and
 * getValueAt reads one movement per row index.
 */
package com.fenvolio.bspos.kardex;

import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class KardexTableModel extends BaseTableModel
{
   public KardexTableModel(){
      super(new TableColumn[]{
         new TableColumn( Basic.INSTANCE.getText("date"), 100),
         new TableColumn( Basic.INSTANCE.getText("product"), 100),
         new TableColumn( Basic.INSTANCE.getText("oprtation"), 100),
         new TableColumn( Basic.INSTANCE.getText("in"), 100),
         new TableColumn( Basic.INSTANCE.getText("out"), 100)});
   }
      
   public Object getValueAt(int rowIndex, int columnIndex){

      // Out-of-range rows give an empty string rather than null.
      if( rowIndex<0 || rowIndex>=getRowCount() )
         return "";

      Kardex kardex = (Kardex) getRow(rowIndex);

      switch( columnIndex ){

         case 0:{
            // Day, month and four-digit year with no time part; a new formatter is built on each
            // call.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            return sdf.format(kardex.getDate());
         }

         case 1:{
            return kardex.getProduct();
         }

         case 2:{
            return kardex.getOperation();
         }

         // positive quantities are entries, the rest are exits
         case 3:{
            if( kardex.getQuantity().compareTo( BigDecimal.ZERO )>0 )
               return kardex.getQuantity();
            else
               return null;
         }

         // A quantity of exactly zero falls here, so it shows as 0 under out, and a quantity of -3
         // shows as -3 with its sign kept.
         case 4:{
            if( kardex.getQuantity().compareTo( BigDecimal.ZERO )<=0 )
               return kardex.getQuantity();
            else
               return null;
         }
         
         default:
            return null;
      }
   }

}
