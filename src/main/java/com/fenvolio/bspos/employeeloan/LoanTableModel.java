/*
 * Presents loan records in a seven-column table: date, user, employee and concept as text, then
 * loan amount, payments and balance as numbers. Each row is a PrestamoEmpleado, read field by
 * field in getValueAt.
 */
package com.fenvolio.bspos.employeeloan;

import com.fenvolio.propsbs.persist.PrestamoEmpleado;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class LoanTableModel extends BaseTableModel {

    public LoanTableModel() {
        super(new TableColumn[] {
                new TableColumn(Basic.BUNDLE.get("date"), 90),
                new TableColumn(Basic.BUNDLE.get("user"), 10),
                new TableColumn(Basic.BUNDLE.get("employee"), 150),
                new TableColumn(Basic.BUNDLE.get("concept"), 150),
                new TableColumn(Basic.BUNDLE.get("loan"), 60),
                new TableColumn(Basic.BUNDLE.get("pays"), 60),
                new TableColumn(Basic.BUNDLE.get("balance"), 60)
        });
    }

    @Override
    public Class<?> getColumnClass(int index) {
        // Columns 4 to 6 report BigDecimal so the table can pick a numeric renderer for them;
        // every other column is treated as text.
        switch(index) {
            case 4:
            case 5:
            case 6:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Indices outside the row range yield an empty string instead of an exception.
        if(rowIndex < 0 || rowIndex >= getRowCount()) return "";
        
        // The cast means this model must hold only PrestamoEmpleado rows.
        PrestamoEmpleado loanRecord = (PrestamoEmpleado) getRow(rowIndex);
        
        switch(columnIndex) {
            case 0:
                // A new SimpleDateFormat on each call avoids sharing that class, which is not
                // thread-safe, between calls.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(loanRecord.getDate());
            case 1:
                return loanRecord.getUser();
            case 2:
                return loanRecord.getEmployee();
            case 3:
                return loanRecord.getConcept();
            case 4:
                return loanRecord.getAmount();
            case 5:
                return loanRecord.getPaid();
            case 6:
                return loanRecord.getBalance();
            default:
                return null;
        }
    }
}
