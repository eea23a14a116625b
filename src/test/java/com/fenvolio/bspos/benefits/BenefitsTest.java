/*
 * Tests the Christmas bonus screens for one employee inserted in start(). bonus() opens the bonus
 * dialog through the menu, picks employee 1 with a weekly salary of 700, and clicks calculate. One
 * test accepts the bonus and checks the saved benefit row, then finds it again in the benefits
 * frame. The other inserts a bonus for the same period first and expects the second one to be
 * refused.
 */
package com.fenvolio.bspos.benefits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The Christmas bonus: calculated from the weekly salary, saved and listed among the benefits; paid once a period. */
class BenefitsTest {

    /**
     * Read when the test instance is created; it gives the expected period of January 1 to
     * December 31 of the current year.
     */
    private final int year = LocalDate.now().getYear();

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // In the fresh database this employee is expected to get id 1, which pickEmployee types
        // into the picker.
        TestDatabase.execute("insert into empleado(nombre, activo, fecha_ingreso, sucursal_id) values ('Ana Ruiz', true, '2020-03-01', 1)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Chooses employee 1 in the screen's employee picker (its number and Enter). */
    private static void pickEmployee(Container screen) {
        EmployeePicker picker = Program.field(screen, "employeeSelector");
        Ui.onEdt(() -> {
            // Setting the id and posting an action event acts like typing the number and pressing
            // Enter, which makes the picker load the employee.
            picker.getIdField().setText("1");
            picker.getIdField().postActionEvent();
        });
    }

    /** Opens the bonus dialog, chooses the employee and a weekly salary of 700. */
    private static BonusDialog bonus() {
        Program.menu("employee->benefits->christmas bonus");
        // The predicate accepts the first BonusDialog that appears.
        BonusDialog dialog = Ui.await(BonusDialog.class, d -> true);
        pickEmployee(dialog);
        Program.type(dialog, "salaryField", "700");
        Ui.click(dialog, "calc");
        return dialog;
    }

    @Test
    void aChristmasBonusIsCalculatedSavedAndListed() throws Exception {
        BonusDialog dialog = bonus();
        // 15 days of 100 a day, for the days of this year
        String amount = BigDecimal.valueOf(1500L * LocalDate.now().lengthOfYear()).divide(BigDecimal.valueOf(365), 2,
                RoundingMode.HALF_UP).toString();
        // The amount is 1500 × days in the year / 365, rounded half up to 2 decimals: 1500.00 in a
        // 365-day year, and 549000 / 365 = 1504.11 in a leap year.
        JLabel shown = Program.field(dialog, "christmasBonusField");
        Ui.onEdt(() -> assertEquals(amount, shown.getText()));
        Ui.click(dialog, "accept");
        // Waits until accepting has closed the dialog, so the save is done before the database is
        // queried.
        Ui.await(MainFrame.class, f -> !dialog.isShowing());
        // One benefit row is expected for employee 1, showing its type, the calendar-year period,
        // the rounded amount and the user who saved it.
        assertEquals("christmas bonus " + year + "-01-01 " + year + "-12-31 " + amount + " admin", TestDatabase.value(
                "select p.tipo || ' ' || fecha_inicio || ' ' || fecha_fin || ' ' || round(importe, 2) || ' ' || u.usuario"
                        + " from empleado_prestacion p join usuario u on u.id = p.usuario_id where empleado_id = 1"));

        Program.menu("employee->benefits->benefits");
        BenefitsFrame list = null;
        // The benefits frame opens as an internal frame, so the desktop is polled every 100 ms for
        // up to 20 seconds; once a BenefitsFrame is found, list keeps it.
        for (long end = System.currentTimeMillis() + 20_000; list == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            for (JInternalFrame f : MainFrame.desktop.getAllFrames()) {
                list = f instanceof BenefitsFrame ? (BenefitsFrame) f : list;
            }
        }
        pickEmployee(list);
        JTable table = Program.field(list, "table");
        Ui.onEdt(() -> {
            // Column 1 holds the employee's name and column 6 the bonus amount.
            assertEquals(1, table.getRowCount());
            assertEquals("Ana Ruiz", table.getValueAt(0, 1));
            assertEquals(amount, table.getValueAt(0, 6).toString());
        });
    }

    @Test
    void aPeriodAlreadyPaidIsRefused() throws Exception {
        // A bonus already recorded for this year's full period makes the one accepted below a
        // duplicate.
        TestDatabase.execute("insert into empleado_prestacion(empleado_id, tipo, fecha_alta, fecha_inicio, fecha_fin, importe)"
                + " values (1, 'christmas bonus', now(), '" + year + "-01-01', '" + year + "-12-31', 1500)");
        BonusDialog dialog = bonus();
        Ui.click(dialog, "accept");
        // The refusal message must be shown, the dialog stays open, and the benefit count stays at
        // the single pre-inserted row.
        assertEquals("the benefit of the period was already paid", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(dialog.isShowing());
        assertEquals(1L, TestDatabase.value("select count(*) from empleado_prestacion"));
    }
}
