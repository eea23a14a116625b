/*
 * Table model for extra work entries, with one row per EmpleadoTrabajo. Its columns are id, user,
 * date, description and amount.
 */
package com.fenvolio.bspos.payroll.view;

import com.fenvolio.propsbs.persist.EmpleadoTrabajo;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class WorkEntryTableModel extends BaseTableModel {

    public WorkEntryTableModel() {
        super(new TableColumn[] { 
            new TableColumn(Basic.bundle.text("id"), 80),
            new TableColumn(Basic.bundle.text("user"), 100),
            new TableColumn(Basic.bundle.text("date"), 120),
            new TableColumn(Basic.bundle.text("description"), 300),
            new TableColumn(Basic.bundle.text("amount"), 120),
        });
    }

    /**
     * The amount column declares BigDecimal so the table can treat it as a number; every other
     * column declares String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case 4:
            return BigDecimal.class;
            default:
            return String.class;
        }
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows return an empty string without reading a row.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            EmpleadoTrabajo row = (EmpleadoTrabajo) getRow(rowIndex);

            switch (columnIndex) {
            case 0:
                return row.getId();
            case 1:
                return row.getUser();
            case 2:
                // SimpleDateFormat formats the date as day/month/year, so the value must be a
                // java.util.Date or a Number.
                return new SimpleDateFormat("dd/MM/yyyy").format(row.getDate());    
            case 3:
                return row.getDescription();
            case 4:
                // The amount is shown with two decimals rounded half up: 12.345 becomes 12.35, and
                // 12.344 becomes 12.34.
                return row.getAmount().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
            }

        } else {
            return "";
        }
    }

}
