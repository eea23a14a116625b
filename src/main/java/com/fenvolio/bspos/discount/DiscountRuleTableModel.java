/*
 * Shows discount rules as four table columns (name, price list, months, status) with translated
 * headers and widths. getValueAt reads each cell straight from the ReglasDescuento at that row.
 */
package com.fenvolio.bspos.discount;

import com.fenvolio.propsbs.persist.ReglasDescuento;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class DiscountRuleTableModel extends EntityForm{

    public DiscountRuleTableModel() {
        super(
            new TableColumn[] {
                new TableColumn(Basic.messages.translate("name"), 200),
                new TableColumn(Basic.messages.translate("price list"), 80),
                new TableColumn(Basic.messages.translate("months"), 100),
                new TableColumn(Basic.messages.translate("status"), 50),
            }
        );
    }

    @Override
    public Class<?> getColumnClass(int columnIndex){
        // Column 3 is reported as Boolean so that a JTable can render the active flag as a check
        // box. Every other column is treated as String.
        switch(columnIndex){
            case 3: return Boolean.class;
            default:return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        // An out-of-range row yields an empty string instead of an exception.
        if( rowIndex < 0 || rowIndex >= getRowCount()){
            return "";
        }
        ReglasDescuento rule = (ReglasDescuento)getRow(rowIndex);
        switch(colIndex){
            case 0: return rule.getName();
            case 1: return rule.getPriceList();
            case 2: return rule.getMonths();
            // Column 3 holds the active flag, matching the Boolean class given above.
            case 3: return rule.isActive();
            default: return null;
        }
    }
}
