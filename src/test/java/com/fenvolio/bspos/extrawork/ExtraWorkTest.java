/*
 * Drives the extra-work dialog from end to end. Before each test the program starts, one employee
 * row is inserted, the dialog is opened from the menu and that employee is picked by id. Each test
 * then fills the note and the amount and saves. One test reads the saved row back as one
 * pipe-joined string; the other checks the validation messages and that no row is stored.
 */
package com.fenvolio.bspos.extrawork;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Extra work paid in the payroll: an employee, an amount and a note. */
class ExtraWorkTest {

    /**
     * Set in start before each test; both tests type into and click this same dialog.
     */
    private ExtraWorkDialog dialog;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("insert into empleado(nombre, activo, sucursal_id) values ('Juan Perez', true, 1)");
        Program.menu("employee->payroll->extra work");
        dialog = Ui.await(ExtraWorkDialog.class, d -> true);
        EmployeePicker picker = Program.field(dialog, "employeePicker");
        // The id is typed and then an action event is posted, as pressing Enter would, so the
        // picker loads employee 1 before a test types.
        Ui.onEdt(() -> picker.getIdField().setText("1"));
        Ui.onEdt(() -> picker.getIdField().postActionEvent());
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void extraWorkIsRecordedForTheEmployee() throws Exception {
        Program.type(dialog, "observationField", "Inventario sabado");
        Program.type(dialog, "amountField", "250");
        Ui.click(dialog, "save");
        // Waits until the dialog has closed before the row is read back.
        Ui.await(MainFrame.class, f -> !dialog.isShowing());
        // One query checks the employee, the note, the amount with four decimals, user 1, and that
        // the date is today.
        assertEquals("1|Inventario sabado|250.0000|1|true", TestDatabase.value("select empleado_id || '|' || descripcion"
                + " || '|' || importe || '|' || usuario_id || '|' || (fecha = current_date) from empleado_trabajo"));
    }

    @Test
    void extraWorkNeedsANoteAndAPositiveAmount() throws Exception {
        Program.type(dialog, "amountField", "250");
        Ui.click(dialog, "save");
        // This first save has no note; answering OK dismisses the message and returns its text.
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(dialog, "observationField", "Inventario sabado");
        Program.type(dialog, "amountField", "0");
        Ui.click(dialog, "save");
        assertEquals("invalid amount", Ui.answer(JOptionPane.OK_OPTION));
        // Neither rejected save stores a row; count(*) comes back as a long.
        assertEquals(0L, TestDatabase.value("select count(*) from empleado_trabajo"));
    }
}
