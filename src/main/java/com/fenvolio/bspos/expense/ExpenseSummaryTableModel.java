/*
 * Shows ExpenseSummary rows in a table whose first column holds each row's label and whose later
 * columns each hold one of that row's totals. The caller supplies the columns.
 */
package com.fenvolio.bspos.expense;

import com.fenvolio.propsbs.expense.ExpenseSummary;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ExpenseSummaryTableModel extends BaseTableModel {

    public ExpenseSummaryTableModel(TableColumn[] columns) {
        super(columns);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Total columns are declared BigDecimal, so the table handles them as numbers instead of
        // text.
        return (columnIndex == 0 ? Object.class : BigDecimal.class);
    }    

    @Override
    public Object getValueAt(int rowNum, int colNum) {
        // Rows outside the current count yield an empty string before getRow is reached.
        if (rowNum < 0 || rowNum >= getRowCount()) {
            return "";
        }

        ExpenseSummary summary = (ExpenseSummary) getRow(rowNum);
        switch (colNum) {
            case 0:
                return summary.getLabel();
            default:
                // Table column n maps to total n-1 because column 0 is the label, so column 1
                // shows total 0. Totals are rounded half-up to two places, so 12.345 is shown as
                // 12.35.
                return summary.getTotal(colNum -1).setScale(2, RoundingMode.HALF_UP);
        }
    }
}
