/*
 * Drives the purchase expense form end to end and checks the rows it leaves in the database and
 * the PDFs it prints. Each test starts the program with the print folder set to a fresh temporary
 * directory, so printed files can be counted by name, and teardown stops the program and clears
 * that setting. One test pays an expense tied to an existing purchase order and checks its cash
 * movement. The other authorises a general expense with printing on, confirms nothing reaches the
 * cash yet, then reopens it from the pending list and pays it.
 */
package com.fenvolio.bspos.purchaseorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.expense.PurchaseExpenseForm;
import com.fenvolio.bspos.pending.PendingExpenseSelector;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Purchase expenses: one paid for a purchase order, and a general one authorised (ticket) and paid later. */
class PurchaseExpenseTest {

    /**
     * Fresh for each test; it receives the PDFs printed while the setting below points at it.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        // Cleared after the stop so no later test prints into this directory, which JUnit removes
        // after the test.
        AppContext.settings.put("print folder", null);
    }

    private static void fill(PurchaseExpenseForm form, String description, String amount) {
        Program.type(form, "descriptionField", description);
        Program.type(form, "amountField", amount);
    }

    @Test
    void anOrderExpenseIsPaidFromTheCash() throws Exception {
        // The order row must exist before the form is built, since the form takes a loaded
        // PedidoDeCompra; findByStatus then looks it up by this 'active' status in the current
        // branch.
        TestDatabase.execute("INSERT INTO pedido_de_compra(fecha, tipo, estatus, sucursal_id, usuario_id) VALUES (now(), 'blank', 'active', 1, 1)");
        PedidoDeCompra order = PedidoDeCompra.findByStatus("active", AppContext.current.branch).get(0);
        // The form is created and shown from the event queue without waiting; the test picks it up
        // by type on the next line.
        SwingUtilities.invokeLater(() -> new PurchaseExpenseForm(order).setVisible(true));
        PurchaseExpenseForm form = Ui.await(PurchaseExpenseForm.class, d -> true);
        fill(form, "Flete", "250");
        Ui.click(form, "save");
        assertEquals("expense has been recorded", Ui.answer(JOptionPane.OK_OPTION));
        // Expected row: description, the amount with four decimals, status, then the ids of the
        // order, branch and user, all 1 in this fresh database.
        assertEquals("Flete 250.0000 active 1 1 1", TestDatabase.value("select descripcion || ' ' || importe || ' ' || estatus"
                + " || ' ' || pedido_de_compra_id || ' ' || sucursal_id || ' ' || usuario_id from gasto_pedido_de_compra"));
        // The payment leaves the cash as a negative 'expense' movement (250 becomes -250.0000),
        // with referencia_id pointing at the expense row and the Efectivo payment form.
        assertEquals("expense -250.0000 1 Efectivo", TestDatabase.value("select c.tipo || ' ' || c.importe || ' ' || c.referencia_id"
                + " || ' ' || f.nombre from caja_det c join forma_de_pago f on f.id = c.forma_de_pago_id"));
    }

    @Test
    void anAuthorizedExpenseIsPrintedAndPaidLater() throws Exception {
        Program.menu("purchase->expense->general");
        PurchaseExpenseForm form = Ui.await(PurchaseExpenseForm.class, d -> true);
        fill(form, "Luz", "480");
        // Printing is turned on before authorising, so the authorisation prints its PDF.
        Ui.onEdt(() -> Program.<javax.swing.JCheckBox>field(form, "printCheckBox").setSelected(true));
        Ui.click(form, "authorize");
        assertEquals("expense has been authorize", Ui.answer(JOptionPane.OK_OPTION));
        // Authorising only: status 'authorize', no caja_det row yet, and one notificacion tied to
        // the expense by transaccion_id.
        assertEquals("authorize 0 1", TestDatabase.value("select g.estatus || ' ' || (select count(*) from caja_det)"
                + " || ' ' || (select count(*) from notificacion where transaccion_id = g.id) from gasto_general g"));
        // Printed files of expense 1 share the 'expense-1-' prefix; the test checks how many there
        // are, not the rest of the name.
        File[] tickets = printed.toFile().listFiles((dir, name) -> name.startsWith("expense-1-"));
        assertEquals(1, tickets.length);
        // Reads the text of the PDF's first page to check the heading, the description and 480
        // formatted as $480.00.
        String text = new PdfTextExtractor(new PdfReader(Files.readAllBytes(tickets[0].toPath()))).getTextFromPage(1);
        assertTrue(text.contains("Autorizacion de gasto 1") && text.contains("Luz") && text.contains("$480.00"), text);

        Program.menu("purchase->expense->general");
        // d != form skips the first form, so the test works on the newly opened one.
        PurchaseExpenseForm later = Ui.await(PurchaseExpenseForm.class, d -> d != form);
        Ui.click(later, "open");
        PendingExpenseSelector pending = Ui.await(PendingExpenseSelector.class, d -> true);
        Ui.onEdt(() -> Ui.find(pending, javax.swing.JTable.class).setRowSelectionInterval(0, 0));
        Ui.click(pending, "accept");
        // Waits until the selector has closed and the chosen expense is back in that same form.
        Ui.await(PurchaseExpenseForm.class, d -> d == later && !pending.isShowing());
        Ui.onEdt(() -> Program.<javax.swing.JCheckBox>field(later, "printCheckBox").setSelected(true));
        Ui.click(later, "save");
        assertEquals("expense has been recorded", Ui.answer(JOptionPane.OK_OPTION));
        // Paying moves the expense to 'active' and adds the -480.0000 expense movement, joined to
        // it by referencia_id.
        assertEquals("active -480.0000", TestDatabase.value("select g.estatus || ' ' || c.importe from gasto_general g"
                + " join caja_det c on c.referencia_id = g.id and c.tipo = 'expense'"));
        // The payment prints again under the same prefix, making two files.
        assertEquals(2, printed.toFile().listFiles((dir, name) -> name.startsWith("expense-1-")).length);
    }
}
