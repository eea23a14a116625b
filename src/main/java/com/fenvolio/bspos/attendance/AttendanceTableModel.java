/*
 * A Swing table model for a weekly attendance grid, with columns for id, employee name and one for
 * each weekday from Monday to Sunday. Each row is an EntryHolder, whose source holds the week
 * start and the records. A day cell is filled by turning its column into a weekday, and the
 * report's dateForDay turns that weekday into a date in the row's week. The record for the
 * holder's employee id on that date is then shown as its check-in and check-out times. Setting a
 * cell with an Asistencia adds it to the row's source and repaints the row.
 */
package com.fenvolio.bspos.attendance;

import com.fenvolio.propsbs.attendance.AttendanceRecord;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.time.DayOfWeek;
import java.time.format.DateTimeFormatter;

/**
 * La asistencia semanal: un renglon ({@link EntryHolder}) por empleado y numero de entrada, con su id, su
 * nombre y la entrada y salida de cada dia de lunes a domingo.
 */
public class AttendanceTableModel extends BaseTableModel {

    private static final long serialVersionUID = 1L;
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Used only to turn a weekday and week start into a date.
     */
    private final AttendanceReport report;

    public AttendanceTableModel(AttendanceReport report) {
        super(new TableColumn[] {
            new TableColumn(Basic.bundle.translate("id"), 40),
            new TableColumn(Basic.bundle.translate("employee"), 200),
            new TableColumn(Basic.bundle.translate("monday"), 100),
            new TableColumn(Basic.bundle.translate("tuesday"), 100),
            new TableColumn(Basic.bundle.translate("wednesday"), 100),
            new TableColumn(Basic.bundle.translate("thursday"), 100),
            new TableColumn(Basic.bundle.translate("friday"), 100),
            new TableColumn(Basic.bundle.translate("saturday"), 100),
            new TableColumn(Basic.bundle.translate("sunday"), 100)
        });
        this.report = report;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The id column holds Integer values; the name and day columns are text.
        return column == 0 ? Integer.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A missing row shows an empty string instead of failing.
        EntryHolder holder = getRow(row);
        if (holder == null) {
            return "";
        }
        switch (column) {
            case 0:
                return holder.source.getEmployee().getId();
            case 1:
                return holder.source.getEmployee().getName();
            default:
                // Columns 2 to 8 show the record for that day, or an empty cell when there is
                // none.
                AttendanceRecord record = recordAt(holder, column);
                return record == null ? null : text(record);
        }
    }

    /** Guardar un registro en una celda de dia lo pone en la semana del renglon; null solo repinta la celda. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        EntryHolder holder = getRow(row);
        if (holder == null) {
            return;
        }
        // Any value that is not an Asistencia changes nothing, but the row is still repainted.
        if (value instanceof Asistencia) {
            holder.source.addRecord((Asistencia) value);
        }
        // The whole row is repainted, since a new record can change more than the edited cell.
        fireTableRowsUpdated(row, row);
    }

    private AttendanceRecord recordAt(EntryHolder holder, int column) {
        // Only columns 2 to 8 are days; a row without a week start has no records to show.
        if (column < 2 || column > 8 || holder.source.getWeekStart() == null) {
            return null;
        }
        // Column 2 maps to MONDAY (1), and column 8 maps to SUNDAY (7).
        DayOfWeek day = DayOfWeek.of(column - 1);
        return holder.source.getRecord(holder.employeeId, report.dateForDay(day, holder.source.getWeekStart()));
    }

    /** Entrada y salida ("08:00 - 17:30"); sin salida, solo la entrada ("08:00 -"). */
    private static String text(AttendanceRecord record) {
        String in = record.getCheckIn() == null ? "" : record.getCheckIn().format(HOUR);
        String out = record.getCheckOut() == null ? "" : record.getCheckOut().format(HOUR);
        // Trimming removes the trailing space when there is no check-out; with neither time the
        // cell shows just "-".
        return (in + " - " + out).trim();
    }
}
