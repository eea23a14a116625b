/*
 * Presents production order detail lines as code, description and quantity columns, reading each
 * row as a ProduccionOrdenDet from the base model's row list.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.propsbs.persist.ProduccionOrdenDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DetailTableModel extends BaseTableModel {

    public DetailTableModel(){
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("code"), 80),
            new TableColumn(Basic.instance.translate("description"), 80),
            new TableColumn(Basic.instance.translate("quantity"), 80)
        });        
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case 0: return String.class;
            case 1: return String.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row indexes outside 0 to getRowCount()-1 yield an empty string instead of a cast or
        // lookup on a missing row.
        if(rowIndex <0 || rowIndex>=getRowCount())
            return "";
        ProduccionOrdenDet detail = (ProduccionOrdenDet) getRow(rowIndex);
        switch(columnIndex){
            case 0: return detail.getProduct().getCode();
            case 1: return detail.getProduct().getDescription();
            // Shows the stored quantity rounded half up to two decimals with no divisor applied,
            // e.g. 2.5 becomes 2.50 and 1.005 becomes 1.01.
            case 2: return detail.getQuantity().setScale(2, RoundingMode.HALF_UP);
            default: return null;
        }
    }    

}
