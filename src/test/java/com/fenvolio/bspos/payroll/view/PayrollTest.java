package com.fenvolio.bspos.payroll.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employeeloan.LoanPaymentDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Paying an employee's payroll (PayrollPanel) and reprinting or cancelling it (PayrollListPanel). */
class PayrollTest {

    @TempDir
    Path temp;

    /**
     * A post paid 100 a day; Ana (employee 1) on it, paid up to a week ago, so her period is the last 7 days;
     * she worked the last 3 of them (with 50 of extra work) and owes a loan of 1000.
     */
    @BeforeEach
    void start() throws Exception {
        Program.start();
        // Prints go to the temporary folder, where prints() looks for them. The folder is cleared
        // after each test because the settings are static.
        AppContext.settings.put("print folder", temp.toString());
        // The last payroll ends 7 days ago, so the new period runs from 6 days ago to today (7
        // days). Attendance covers only the last 3 days.
        TestDatabase.execute("INSERT INTO puesto(nombre, tipo_salario, activo, salario) VALUES ('Cajero', 'day', true, 100);"
                + "INSERT INTO empleado(nombre, sueldo, puesto_id, activo) VALUES ('Ana', 100, 1, true);"
                + "INSERT INTO nomina(fecha, empleado_id, fecha_inicio, fecha_fin, importe, estatus)"
                + " VALUES (current_date - 7, 1, current_date - 13, current_date - 7, 700, 'active');"
                + "INSERT INTO asistencia(empleado_id, entrada, salida) SELECT 1, d + time '09:00', d + time '17:00'"
                + " FROM generate_series(current_date - 2, current_date, interval '1 day') d;"
                + "INSERT INTO empleado_trabajo(empleado_id, fecha, descripcion, importe) VALUES (1, current_date - 1, 'Inventario', 50);"
                + "INSERT INTO prestamo_empleado(fecha, empleado_id, concepto, importe, estatus)"
                + " VALUES (now() - interval '10 days', 1, 'Prestamo', 1000, 'active')");
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("print folder", null);
    }

    /** Opens the menu item and waits for the new internal frame it shows. */
    private static <T extends JInternalFrame> T open(String path, Class<T> type) {
        // Frames that were already open are left out, so a second panel of the same type is not
        // mistaken for the first.
        List<JInternalFrame> before = new ArrayList<>();
        Ui.onEdt(() -> before.addAll(Arrays.asList(MainFrame.desktop.getAllFrames())));
        Program.menu(path);
        // The loop waits up to 200 × 100 ms = 20 s for the frame.
        for (int i = 0; i < 200; i++) {
            // The array carries the result out of the lambda run on the EDT.
            Object[] found = new Object[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing() && !before.contains(f)).findFirst().orElse(null));
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** Types the employee number in the screen's picker and presses Enter. */
    private static void choose(Object screen, int employee) {
        EmployeePicker picker = Program.field(screen, "employeePicker");
        Ui.onEdt(() -> picker.getIdField().setText(String.valueOf(employee)));
        // The action may open a modal message (no pay type), so it is posted later instead of run
        // and waited for.
        SwingUtilities.invokeLater(() -> picker.getIdField().postActionEvent());
    }

    /** Waits for the screen's label to show the text. */
    private static void shows(Object screen, String label, String expected) {
        JLabel value = Program.field(screen, label);
        // The loop waits up to 10 s, then asserts, so a failure shows the text actually seen.
        for (int i = 0; i < 100 && !expected.equals(value.getText()); i++) {
            Ui.sleep(100);
        }
        assertEquals(expected, value.getText());
    }

    private File[] prints() {
        // listFiles returns null if the folder can't be read.
        File[] files = temp.toFile().listFiles((dir, name) -> name.startsWith("payroll-") && name.endsWith(".pdf"));
        return files == null ? new File[0] : files;
    }

    /** The payroll of the period: salary days and extra work, the loan paid from it deducted; saved and printed. */
    @Test
    void aPayrollIsCalculatedPaidWithItsLoanPaymentAndPrinted() throws Exception {
        PayrollPanel panel = open("employee->payroll->payroll", PayrollPanel.class);
        choose(panel, 1);
        // 3 days x 100 + 50 of extra work
        shows(panel, "calculateValue", "350.00");

        JLabel loan = Program.field(panel, "loanValue");
        // The click opens a modal dialog, so it is dispatched later to keep the test thread free.
        SwingUtilities.invokeLater(() -> loan.dispatchEvent(
                new MouseEvent(loan, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        LoanPaymentDialog dialog = Ui.await(LoanPaymentDialog.class, d -> true);
        Program.type(dialog, "amountField", "80");
        Ui.click(dialog, "pay");
        Ui.click(dialog, "close");
        // recalculated: the 80 paid in the period is deducted
        shows(panel, "loanValue", "80.00");
        // 350 - 80 of loan paid = 270.
        shows(panel, "calculateValue", "270.00");

        Ui.click(panel, "accept");
        assertEquals("print payroll?", Ui.answer(JOptionPane.YES_OPTION));
        for (int i = 0; i < 100 && prints().length == 0; i++) {
            Ui.sleep(100);
        }
        assertEquals(1, prints().length);
        // importe is stored with four decimals. The period is the 7 days ending today.
        assertEquals("270.0000 active " + LocalDate.now().minusDays(6) + " " + LocalDate.now(),
                TestDatabase.value("select importe || ' ' || estatus || ' ' || fecha_inicio || ' ' || fecha_fin"
                        + " from nomina where id = 2"));
        // The details sum to the total: 300 (3 days × 100) + 50 - 80 = 270.
        assertEquals("perception 300.0000, perception 50.0000, deduction 80.0000", TestDatabase.value(
                "select string_agg(tipo || ' ' || importe, ', ' order by id) from nomina_det where nomina_id = 2"));
        // The loan payment is recorded exactly once, by the dialog and not again by the payroll.
        assertEquals("80.0000", TestDatabase.value("select sum(importe)::text from pago_prestamo_empleado"));
    }

    /** A post with no pay type is not calculated; a period already paid (from another window) is not paid again. */
    @Test
    void aPayrollIsRefusedWithoutPayTypeOrForAPaidPeriod() throws Exception {
        TestDatabase.execute("UPDATE puesto SET tipo_salario = NULL");
        PayrollPanel first = open("employee->payroll->payroll", PayrollPanel.class);
        choose(first, 1);
        assertEquals("the post has no pay type", Ui.answer(JOptionPane.OK_OPTION));
        // With no pay type, nothing is calculated or shown.
        assertEquals("", Program.<JLabel>field(first, "calculateValue").getText());

        TestDatabase.execute("UPDATE puesto SET tipo_salario = 'day'");
        choose(first, 1);
        shows(first, "calculateValue", "350.00");
        // Both panels calculate the same period before either saves, so the second is refused only
        // when it is saved.
        PayrollPanel second = open("employee->payroll->payroll", PayrollPanel.class);
        choose(second, 1);
        shows(second, "calculateValue", "350.00");

        Ui.click(first, "accept");
        assertEquals("print payroll?", Ui.answer(JOptionPane.NO_OPTION));
        Ui.click(second, "accept");
        assertEquals("the payroll of the period was already paid", Ui.answer(JOptionPane.OK_OPTION));
        // One row is the payroll from the setup and one was saved by the first panel.
        assertEquals(2L, TestDatabase.value("select count(*) from nomina"));
    }

    /** Switching to an employee without a post clears the payroll shown: accept then saves nothing. */
    @Test
    void anEmployeeWithoutAPostClearsThePreviousPayroll() throws Exception {
        TestDatabase.execute("INSERT INTO empleado(nombre, sueldo, puesto_id, activo) VALUES ('Beto', 100, NULL, true)");
        PayrollPanel panel = open("employee->payroll->payroll", PayrollPanel.class);
        choose(panel, 1);
        shows(panel, "calculateValue", "350.00");

        choose(panel, 2);
        shows(panel, "calculateValue", "");
        assertEquals(0, Program.<JTable>field(panel, "entryTable").getRowCount());
        Ui.click(panel, "accept");
        // The empty task runs after the events queued by accept, so the count is taken once they
        // are handled.
        Ui.onEdt(() -> { });
        // only Ana's payroll of a week ago
        assertEquals(1L, TestDatabase.value("select count(*) from nomina"));
    }

    /** The day's payrolls of the employee: one reprinted, then cancelled (and no longer reprinted). */
    @Test
    void aPayrollIsReprintedAndCancelled() throws Exception {
        // This payroll gets id 2, after the one from the setup, and is dated today, so the list
        // shows it.
        TestDatabase.execute("INSERT INTO nomina(fecha, empleado_id, fecha_inicio, fecha_fin, importe, estatus)"
                + " VALUES (current_date, 1, current_date - 6, current_date, 350, 'active');"
                + "INSERT INTO nomina_det(nomina_id, descripcion, tipo, importe) VALUES (2, 'salario', 'perception', 350)");
        PayrollListPanel list = open("employee->payroll->consult", PayrollListPanel.class);
        choose(list, 1);
        JTable table = Program.field(list, "table");
        for (int i = 0; i < 100 && table.getRowCount() == 0; i++) {
            Ui.sleep(100);
        }
        assertEquals(1, table.getRowCount());
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));

        // the reprint runs before the cancel, on the same event thread
        Ui.click(list, "print");
        Ui.click(list, "cancel");
        assertEquals("cancel was made", Ui.answer(JOptionPane.OK_OPTION));
        // The reprint wrote exactly one non-empty PDF.
        assertEquals(1, prints().length);
        assertTrue(prints()[0].length() > 0);
        assertEquals("canceled", TestDatabase.value("select estatus from nomina where id = 2"));
        // a cancelled payroll is not reprinted
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(list, "print");
        assertEquals("the document is not active", Ui.answer(JOptionPane.OK_OPTION));
        // No new file is written for the cancelled payroll.
        assertEquals(1, prints().length);
    }
}
