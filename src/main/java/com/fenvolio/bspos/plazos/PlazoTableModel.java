/*
 * Table model that lists Plazo entities in two columns: a translated name and a status reported as
 * a boolean.
 */
package com.fenvolio.bspos.plazos;

import com.fenvolio.propsbs.persist.Plazo;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class PlazoTableModel extends EntityForm{
    
    public PlazoTableModel(){        
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("name"), 100),
            new TableColumn(Basic.instance.translate("status"), 50)
        });            
    }
   
    @Override
    public Class<?> getColumnClass (int col) {
        // Column 1 is the status and is reported as Boolean; any other index, even an out-of-range
        // one, is reported as String.
        if(col == 1)
            return Boolean.class;
        else
            return String.class;
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        // A row outside 0 to getRowCount()-1 yields an empty string instead of calling getItem,
        // while a valid row with a column other than 0 or 1 returns null.
        if(row >= 0 && row < getRowCount()){
            Plazo plazo = (Plazo)getItem(row);
            switch (col) {
                case 0:
                    return plazo.getName();
                case 1:
                    return plazo.getStatus();
            }
        }else{
            return "";
        }
        return null;
    }
}
