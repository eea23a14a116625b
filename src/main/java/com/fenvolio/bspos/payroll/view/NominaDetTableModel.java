/*
 * Exposes NominaDet rows to a Swing table as three columns (description, type, amount) whose
 * headers come from translated keys, with widths 300, 100 and 100. The table pulls each cell
 * through getColumnClass and getValueAt, and rows are fetched from BaseTableModel through getRow.
 */
package com.fenvolio.bspos.payroll.view;

import com.fenvolio.propsbs.persist.NominaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NominaDetTableModel extends BaseTableModel {
    
    public NominaDetTableModel() {
        super(new TableColumn[] {
            new TableColumn(Basic.instance.translate("description"), 300),
            new TableColumn(Basic.instance.translate("type"), 100),
            new TableColumn(Basic.instance.translate("amount"), 100),            
        });
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 2: return BigDecimal.class;
            default: return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row index yields an empty string instead of reaching getRow.
        if (rowIndex < 0 || rowIndex >= getRowCount())
            return "";
        
        NominaDet currentRow = (NominaDet)getRow(rowIndex);

        switch (columnIndex) {
            case 0: return currentRow.getDescription();
            // The stored type is shown through Inside.instance.translate, not as raw text.
            case 1: return Inside.instance.translate(currentRow.getType());
            // Rounds HALF_UP to two places for display only, so 4.125 shows as 4.13 and 7.5 as
            // 7.50. Column indexes outside 0 to 2 fall through to null.
            case 2: return currentRow.getAmount().setScale(2, RoundingMode.HALF_UP);    
        }

        return null;
    }
   
}
