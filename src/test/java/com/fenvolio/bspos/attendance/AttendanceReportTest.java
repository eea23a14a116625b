/*
 * End-to-end tests of the weekly attendance report. They edit a day by double-clicking its cell,
 * print the week to a PDF in a temporary print folder, and add a day in a week of the previous
 * year. They also check that days inside an active payroll are refused. Each test seeds one
 * employee with a single attendance on this week's Monday, from 08:00 to 17:00, and checks the
 * results in the database or in the PDF text.
 */
package com.fenvolio.bspos.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.employee2.EmployeeSearchDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The weekly attendance: a day corrected, a day added in another year, the week printed; payroll days locked. */
class AttendanceReportTest {

    @TempDir
    Path temp;

    /**
     * The Monday of the current week: on a Monday it is today, and on a Thursday it is three days
     * back.
     */
    private final LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    private AttendanceReport report;
    private JTable table;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", temp.toString());
        TestDatabase.execute("insert into puesto(nombre, activo) values ('Cajero', true);"
                + " insert into empleado(nombre, activo, puesto_id, sucursal_id) values ('Ana Ruiz', true, 1, 1);"
                + " insert into asistencia(empleado_id, entrada, salida) values (1, '" + monday + " 08:00', '" + monday + " 17:00')");
    }

    @AfterEach
    void stop() {
        Program.stop();
        // The print folder setting is reset only after the program has stopped.
        AppContext.settings.put("print folder", null);
    }

    private void open() {
        Program.menu("employee->assistance->weekly");
        // Polls the desktop for up to 20 s at 100 ms for the report frame.
        for (long end = System.currentTimeMillis() + 20_000; report == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            for (JInternalFrame f : MainFrame.desktop.getAllFrames()) {
                if (f instanceof AttendanceReport) {
                    report = (AttendanceReport) f;
                }
            }
        }
        table = Program.field(report, "table");
    }

    /** Double-clicks the day's cell (column 2 is Monday), as the user does to edit it. */
    private void doubleClick(int row, int column) {
        // The cell is selected first. The double-click, with a click count of 2, is posted later
        // so an opening dialog does not block the test.
        Ui.onEdt(() -> table.changeSelection(row, column, false, false));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 2, false, MouseEvent.BUTTON1)));
    }

    /** Types the hours into the edit dialog and accepts it. */
    private static void edit(String field, String hour) {
        JDialog dialog = Ui.await(AttendanceEditDialog.class, d -> true);
        Program.type(dialog, field, hour);
        Ui.click(dialog, "accept");
        // Waits up to 10 s for the dialog to close, which marks the save as done.
        for (long end = System.currentTimeMillis() + 10_000; dialog.isShowing() && System.currentTimeMillis() < end; ) {
            Ui.sleep(50);
        }
    }

    @Test
    void aDayIsCorrectedADayOfAnotherYearAddedAndTheWeekPrinted() throws Exception {
        open();
        doubleClick(0, 2);
        edit("checkOutField", "18:30");
        // Only the check-out changed: 17:00 became 18:30.
        assertEquals("08:00-18:30", TestDatabase.value("select to_char(entrada, 'HH24:MI') || '-' || to_char(salida, 'HH24:MI') from asistencia"));

        Ui.click(report, "print");
        // An empty task on the event thread makes the test wait until the print queued there has
        // run.
        Ui.onEdt(() -> { });
        File[] printed = temp.toFile().listFiles((dir, name) -> name.startsWith("asistencia_general"));
        assertEquals(1, printed.length);
        // Reads page 1 and expects the employee together with the corrected hours.
        String text = new PdfTextExtractor(new PdfReader(Files.readAllBytes(printed[0].toPath()))).getTextFromPage(1);
        assertTrue(text.contains("Ana Ruiz") && text.contains("08:00 - 18:30"), text);

        // a week of last year: the new day goes in that year
        JSpinner year = Program.field(report, "yearSpinner");
        JSpinner week = Program.field(report, "weekSpinner");
        Ui.onEdt(() -> {
            year.setValue(monday.getYear() - 1);
            // The week moves to whichever of 20 and 21 it is not, so the spinner changes and the
            // report reloads that week.
            week.setValue((int) week.getValue() == 20 ? 21 : 20); // another week: the spinner loads it
        });
        Ui.click(report, "add");
        // Accepting the employee search adds the employee as a row with no days.
        Ui.click(Ui.await(EmployeeSearchDialog.class, d -> true), "accept");
        // Waits until the table holds that one row.
        Ui.await(MainFrame.class, f -> table.getRowCount() == 1);
        doubleClick(0, 3);
        edit("checkInField", "09:00");
        // ISO day 2 is Tuesday, which is column 3, in the previous year, at 09:00.
        assertEquals((monday.getYear() - 1) + " 2 09:00", TestDatabase.value("select to_char(entrada, 'YYYY ID HH24:MI')"
                + " from asistencia where id = 2"));
    }

    @Test
    void theDaysOfAnActivePayrollCannotBeChanged() throws Exception {
        // An active payroll covering this week's Monday to Sunday.
        TestDatabase.execute("insert into nomina(empleado_id, fecha_inicio, fecha_fin, estatus) values (1, '" + monday
                + "', '" + monday.plusDays(6) + "', 'active')");
        open();
        doubleClick(0, 2);
        // The existing Monday and the empty Tuesday are both refused with the same message.
        assertEquals("payroll cant modify", Ui.answer(JOptionPane.OK_OPTION));
        doubleClick(0, 3);
        assertEquals("payroll cant modify", Ui.answer(JOptionPane.OK_OPTION));

        // a cancelled payroll frees its days
        TestDatabase.execute("update nomina set estatus = 'canceled'");
        doubleClick(0, 3);
        edit("checkInField", "09:00");
        // The Monday row plus the new Tuesday.
        assertEquals(2L, TestDatabase.value("select count(*) from asistencia"));
    }
}
