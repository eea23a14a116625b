/*
 * Presents Nomina records in a six-column table (date, employee, start, end, user, amount) with
 * translated headers. PayrollListPanel fills it through addRow and reads selected records back
 * with getRow, while the table pulls each cell through getValueAt.
 */
package com.fenvolio.bspos.payroll.view;

import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;

public class NominaTableModel extends BaseTableModel {
    
    public NominaTableModel() {
        super(new TableColumn[] {
            new TableColumn(Basic.instance.translate("date"), 80),
            new TableColumn(Basic.instance.translate("employee"), 200),
            new TableColumn(Basic.instance.translate("start"), 80),
            new TableColumn(Basic.instance.translate("end"), 80),
            new TableColumn(Basic.instance.translate("user"), 80),
            new TableColumn(Basic.instance.translate("amount"), 80),
        });
    }           
        
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the amount column, index 5, is reported as BigDecimal so the table can treat it as
        // a number; the rest are text.
        if (columnIndex == 5)
            return BigDecimal.class;
        else
            return String.class;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A stale or out-of-range index returns an empty string rather than calling getRow.
        if (rowIndex < 0 || rowIndex >= getRowCount())
            return "";
        
        Nomina currentRow = (Nomina)getRow(rowIndex);

        switch (columnIndex) {
            // Dates are written as dd/MM/yyyy, with day and month padded to two digits, and a new
            // formatter is built on each call.
            case 0: return currentRow.getDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            case 1: return currentRow.getEmployee();
            case 2: return currentRow.getStartDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            case 3: return currentRow.getEndDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            case 4: return currentRow.getUser();
            // Rounds HALF_UP to two places for display, so 3.456 shows as 3.46; the stored amount
            // is not changed.
            case 5: return currentRow.getAmount().setScale(2, RoundingMode.HALF_UP);
        }

        return null;
    }
    
}
