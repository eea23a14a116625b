/*
 * Presents quote lines as table rows of product name, quantity, price and line total, under four
 * 100-wide columns titled from Basic.texts.
 */
package com.fenvolio.bspos.quote;

import com.fenvolio.propsbs.estimate.QuoteLine;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class ProductTableModel extends BaseTableModel{
    
    public ProductTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.texts.get("product"), 100),
            new TableColumn(Basic.texts.get("quantity"), 100),
            new TableColumn(Basic.texts.get("price"), 100),
            new TableColumn(Basic.texts.get("total"), 100)
        });
    }

    /**
     * Column 0 is text, and every other index reports BigDecimal, matching the values getValueAt
     * returns for columns 1 to 3.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case 0:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    /**
     * Rows outside 0 to getRowCount()-1 yield an empty string. Column 3 is price times quantity:
     * for example, 12.50 × 2 = 25.00. Any column past 3 gives null.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        QuoteLine detail;
        if(rowIndex>=0 && rowIndex<getRowCount()){
            detail = (QuoteLine) getItem(rowIndex);
        }else return "";
        switch(columnIndex){
            case 0:
                return detail.getProductName();
            case 1:
                return detail.getQuantity();
            case 2:
                return detail.getPrice();
            case 3:
                return detail.getPrice().multiply(detail.getQuantity());
        }
        return null;
    }
    
}
