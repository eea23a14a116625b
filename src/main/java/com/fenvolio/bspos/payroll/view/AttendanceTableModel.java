/*
 * Feeds the attendance table of the payroll screen with one row per attendance record. Each row
 * shows the date with its weekday, the check-in and check-out times as hours and minutes, and the
 * observation text.
 */
package com.fenvolio.bspos.payroll.view;

import com.fenvolio.propsbs.attendance.AttendanceRecord;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.time.format.DateTimeFormatter;

public class AttendanceTableModel extends BaseTableModel {

    public AttendanceTableModel() {
        super(new TableColumn[] { 
            new TableColumn(Basic.bundle.text("date"), 80),
            new TableColumn(Basic.bundle.text("in"), 50),
            new TableColumn(Basic.bundle.text("out"), 60),
            new TableColumn(Basic.bundle.text("observation"), 120),
        });
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Indexes outside 0 to rowCount-1 return an empty string and never read a row.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            AttendanceRecord row = (AttendanceRecord) getRow(rowIndex);

            switch (columnIndex) {
            case 0:
                return DateTimeFormatter.ofPattern("EEE dd/MM/yyyy").format(row.getDate());
            case 1:
                return DateTimeFormatter.ofPattern("HH:mm").format(row.getCheckIn());    
            case 2:
                // A record with no check-out gives null for this cell, so nothing is formatted for
                // the missing time.
                if(row.getCheckOut() != null){
                    return DateTimeFormatter.ofPattern("HH:mm").format(row.getCheckOut());
                } else
                    return null;
            case 3:
                return row.getObservation();
            default:
                return null;
            }

        } else {
            return "";
        }
    }

}
