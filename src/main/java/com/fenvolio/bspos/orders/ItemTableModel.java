/*
 * Table model that shows process items in three columns: a translated name, a cost rounded to two
 * decimals, and a selection flag that is the only editable cell. Each row holds a ProcessItem,
 * fetched through the base model's getItem.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ItemTableModel extends BaseTableModel {

    public ItemTableModel() {
        super(new TableColumn[]{
                    new TableColumn(Basic.bundle.translate("name"),  200),
                    new TableColumn(Basic.bundle.translate("cost"), 100),
                    new TableColumn(Basic.bundle.translate("selection"), 50),
                 });
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The column class controls how the table renders and edits a column: cost is numeric and
        // selection is Boolean, so the selection cell can be toggled.
        switch (columnIndex) {
            case (1):   return BigDecimal.class;
            case (2):   return Boolean.class;
            default:    return String.class;
        }
    }
    @Override
    public boolean isCellEditable(int r, int c) {
        return (c==2);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside 0..getRowCount()-1 yields an empty string instead of failing the cast and
        // lookup below.
        if (rowIndex < 0 || rowIndex >= getRowCount()) return "";
        
        com.fenvolio.propsbs.processservice.model.dto.ProcessItem item = (com.fenvolio.propsbs.processservice.model.dto.ProcessItem)getItem(rowIndex);
        BigDecimal b;
        
        switch (columnIndex) {
            case (0):   return item.getName();
            // Cost is rounded half-up to two places for display, so 3.145 shows as 3.15; a null
            // cost is returned as null.
            case (1):   b = item.getCost(); return (b==null)?b:b.setScale(2, RoundingMode.HALF_UP);
            case (2):   return item.getSelected();
            default:    return null;
        }
    }
    
}
