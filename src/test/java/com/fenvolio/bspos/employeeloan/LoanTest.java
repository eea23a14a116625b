/*
 * Tests the employee loan screens through the database, the print folder and the cash drawer log.
 * A loan saved at once is active, takes cash out and shows in the employee's account. An
 * authorised loan prints a PDF ticket, moves no cash and is granted later from the pending list. A
 * payment above the balance is refused. Setup points printing at a temporary folder, turns the
 * cash drawer on and seeds employee 1; the helpers open the loan form, pick the employee by typing
 * id 1, and press a button then wait for the dialog to close.
 */
package com.fenvolio.bspos.employeeloan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.pending.PendingLoanDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Loans to employees: granted (cash out, drawer) or authorised (ticket) and granted later; the account; payments. */
class LoanTest {

    /**
     * Receives the loan tickets and the cash-drawer log.
     */
    @TempDir
    Path temp;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", temp.toString());
        // With the drawer on, each drawer opening adds a line to cash-drawer.log in the print
        // folder, which the first test counts.
        AppContext.settings.put("open cash drawer", "true");
        // The pickers type id 1 and the payment test loads employee 1, so this row is expected to
        // get id 1.
        TestDatabase.execute("insert into empleado(nombre, activo, sucursal_id) values ('Juan Perez', true, 1)");
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("print folder", null);
        AppContext.settings.put("open cash drawer", null);
    }

    /** Types the employee number in the screen's picker and presses Enter. */
    private static void choose(Object screen, String pickerName) {
        EmployeePicker picker = Program.field(screen, pickerName);
        Ui.onEdt(() -> picker.getIdField().setText("1"));
        // postActionEvent fires the field's action listeners as Enter would, after the id text is
        // in place.
        Ui.onEdt(() -> picker.getIdField().postActionEvent());
    }

    /** Opens the loan form from the menu and fills employee, concept and amount. */
    private static LoanFormDialog openLoan(String amount) {
        Program.menu("employee->loan->loan");
        LoanFormDialog dialog = Ui.await(LoanFormDialog.class, d -> true);
        choose(dialog, "employeeField");
        Program.type(dialog, "observationField", "Adelanto");
        Program.type(dialog, "amountField", amount);
        return dialog;
    }

    private static void press(LoanFormDialog dialog, String button) {
        Ui.click(dialog, button);
        // The main frame is awaited only to poll until the dialog has closed.
        Ui.await(MainFrame.class, f -> !dialog.isShowing());
    }

    @Test
    void aGrantedLoanLeavesTheDrawerAndShowsInTheAccount() throws Exception {
        press(openLoan("500"), "save");

        // A loan saved directly is active, paid in cash ('Efectivo'), and records user 1 and
        // branch 1.
        assertEquals("active|500.0000|Efectivo|1|1", TestDatabase.value("select p.estatus || '|' || p.importe || '|' || f.nombre"
                + " || '|' || p.usuario_id || '|' || p.sucursal_id from prestamo_empleado p join forma_de_pago f on f.id = p.forma_de_pago_id"));
        // The cash movement is negative, money leaving the drawer, and refers to loan 1.
        assertEquals("employee loan|-500.0000|1", TestDatabase.value(
                "select tipo || '|' || importe || '|' || referencia_id from caja_det"));
        // One log line means the drawer opened once.
        assertEquals(1, Files.readAllLines(temp.resolve("cash-drawer.log")).size());

        Program.menu("employee->loan->account");
        JInternalFrame[] frame = new JInternalFrame[1];
        // The account frame appears on the desktop later, so the desktop is polled every 100 ms up
        // to 200 times, about 20 s; if it never appears, frame[0] stays null and the next step
        // fails.
        for (int i = 0; i < 200 && frame[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> frame[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof EmployeeAccountFrame).findFirst().orElse(null));
        }
        // Picking the employee loads that employee's ledger.
        choose(frame[0], "employeeField");
        JTable table = Program.field(frame[0], "ledgerTable");
        Ui.onEdt(() -> {
            // There are two ledger rows; row 1 holds the loan, with its concept in column 2 and
            // its amount in column 6 shown with two decimals.
            assertEquals(2, table.getRowCount());
            assertEquals("Adelanto", table.getValueAt(1, 2));
            assertEquals("500.00", table.getValueAt(1, 6).toString());
        });
    }

    @Test
    void anAuthorizedLoanIsPrintedAndGrantedLaterFromThePendingList() throws Exception {
        Ui.click(openLoan("300"), "authorize");
        assertEquals("loan has been authorize", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("authorized", TestDatabase.value("select estatus from prestamo_empleado"));
        // Authorising alone moves no cash.
        assertEquals(0L, TestDatabase.value("select count(*) from caja_det"));
        // The ticket's file name starts with 'employee-loan-' followed by the loan id 1.
        File[] tickets = temp.toFile().listFiles((dir, name) -> name.startsWith("employee-loan-1"));
        assertEquals(1, tickets.length);
        // Text of the ticket's first page, where the amount is formatted as $300.00.
        String text = new PdfTextExtractor(new PdfReader(Files.readAllBytes(tickets[0].toPath()))).getTextFromPage(1);
        assertTrue(text.contains("Juan Perez") && text.contains("Adelanto") && text.contains("$300.00"), text);

        Program.menu("employee->loan->loan");
        LoanFormDialog dialog = Ui.await(LoanFormDialog.class, d -> true);
        // 'open' shows the pending loans, and accepting loads the authorised loan into this form.
        Ui.click(dialog, "open");
        PendingLoanDialog pending = Ui.await(PendingLoanDialog.class, d -> true);
        Ui.click(pending, "accept");
        Ui.await(LoanFormDialog.class, d -> !pending.isShowing());
        // Saving the loaded loan grants it: its status becomes active and the 300 leaves the
        // drawer as a cash movement for loan 1.
        press(dialog, "save");
        assertEquals("active", TestDatabase.value("select estatus from prestamo_empleado"));
        // importe::text reads the amount back as a string in its four-decimal form.
        assertEquals("-300.0000", TestDatabase.value("select importe::text from caja_det where referencia_id = 1"));
    }

    @Test
    void aPaymentAboveTheBalanceIsRefused() throws Exception {
        // An active loan of 500 is inserted directly, so the balance is 500.
        TestDatabase.execute("insert into prestamo_empleado(fecha, empleado_id, sucursal_id, concepto, importe, estatus)"
                + " values (now(), 1, 1, 'Adelanto', 500, 'active')");
        Empleado employee = Empleado.findById(1);
        // The payment dialog is built and shown on the event thread with invokeLater rather than
        // from the menu, for the employee loaded above.
        SwingUtilities.invokeLater(() -> new LoanPaymentDialog(employee).setVisible(true));
        LoanPaymentDialog dialog = Ui.await(LoanPaymentDialog.class, d -> true);
        Program.type(dialog, "amountField", "600");
        Ui.click(dialog, "pay");
        // 600 against a 500 balance is refused, and no payment row is written.
        assertEquals("the amount exceeds the balance", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from pago_prestamo_empleado"));
        Program.type(dialog, "amountField", "500");
        Ui.click(dialog, "pay");
        Ui.onEdt(() -> { }); // the payment has run
        // Paying exactly the balance of 500 marks the loan paid.
        assertEquals("paid", TestDatabase.value("select estatus from prestamo_empleado"));
    }
}
