/*
 * Table model for a delivery's product lines. It has three columns (code, name, quantity) with
 * titles from the bundle and widths 100, 300 and 100. Each row is read as an EntregaDet, and the
 * quantity is returned as a BigDecimal rounded to two decimals.
 */
package com.fenvolio.bspos.delivery2;

import com.fenvolio.propsbs.persist.EntregaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Modelo de la tabla mostrada en DeliveryDetailDialog.
 */
 public class DeliveryDetailTableModel extends BaseTableModel
 {

     public DeliveryDetailTableModel() {
         super(
                new TableColumn[]
                {
                    new TableColumn(Basic.bundle.get("code"), 100),
                    
                    new TableColumn(Basic.bundle.get("name"), 300), 
                    
                    new TableColumn(Basic.bundle.get("quantity"), 100),
                    
                });
    }

     @Override
     public Class<?> getColumnClass(int i)
     {
         // Only column 2 reports BigDecimal, matching the value getValueAt returns for it; the
         // other columns report String.
         if (i == 2)
         {
             return BigDecimal.class;
         } else
         {
             return String.class;
         }
     }

     @Override
     public Object getValueAt(int rowIndex, int columna) {

         // An out-of-range row yields an empty string instead of failing.
         if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
             return "";
         }

         EntregaDet e = (EntregaDet) this.getRow(rowIndex);

         switch (columna) {

             case 0:
                 return e.getProduct().getCode();
             case 1:
                 return e.getProduct().getName();
             case 2:
                 // Rounds half up to two places, so 1.005 becomes 1.01 and 3 becomes 3.00.
                 return e.getQuantity().setScale(2, RoundingMode.HALF_UP);
             
         }

         // Column indexes outside 0 to 2 yield null.
         return null;
     }
     
   }
