/*
 * Tests the restaurant front, both through its Swing frames and directly through
 * RestaurantService. The fixture creates two waiters with MD5-stored PINs, two tables, and two
 * orders on table 1: Tacos 3 × 50 = 150 by Ana and Refresco 2 × 20 = 40 by Luis. Most actions open
 * a PIN dialog that pin() fills in before the test goes on. Printed bills and kitchen tickets are
 * written as PDFs into the temporary print folder, where printedText() reads them back. The last
 * test calls the service directly to check that versions and statuses guard every change to a
 * bill.
 */
package com.fenvolio.bspos.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.restaurant.service.RestaurantException;
import com.fenvolio.propsbs.restaurant.service.RestaurantService;
import com.fenvolio.propsbs.restaurant.service.model.SelectedOrder;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The restaurant front: a table's orders billed, printed and paid; the kitchen ticket and moving the table;
 * takeout orders; the waiter's PIN; reprints and the bill's status changes.
 */
class RestaurantTest {

    /**
     * Each test gets a new directory, so printedText's count of files for a job prefix sees only
     * that test's output.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Points printing at the temporary directory; stop() clears the setting before shutting
        // down.
        AppContext.settings.put("print folder", printed.toString());
        // Ana (PIN 1234) may print bills, Luis (5678) may not; table 1 has two orders
        TestDatabase.execute("INSERT INTO mesero(nombre, activo, imprime_cuenta, pin, empresa_id) VALUES"
                + " ('Ana', true, true, md5('1234'), 1), ('Luis', true, false, md5('5678'), 1);"
                + " INSERT INTO mesa(nombre, sucursal_id) VALUES ('Mesa 1', 1), ('Mesa 2', 1);"
                + " INSERT INTO comanda(sucursal_id, mesa_id, mesero_id, numero, total) VALUES (1, 1, 1, 1, 150), (1, 1, 2, 2, 40);"
                + " INSERT INTO comanda_det(comanda_id, descripcion, cantidad, precio) VALUES (1, 'Tacos', 3, 50), (2, 'Refresco', 2, 20)");
    }

    @AfterEach
    void stop() {
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Polls the desktop on the event thread up to 200 times at 100 ms, about 20 seconds, for a
     * showing RestaurantFrame, and fails with an AssertionError if none appears.
     */
    private static RestaurantFrame openFrame(String path) {
        Program.menu(path);
        for (int i = 0; i < 200; i++) {
            RestaurantFrame[] found = new RestaurantFrame[1];
            Ui.onEdt(() -> found[0] = (RestaurantFrame) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof RestaurantFrame && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no restaurant frame");
    }

    /** Types the waiter's PIN on the keypad dialog and waits until the screen has gone on. */
    private static void pin(String pin) {
        WaiterPinDialog dialog = Ui.await(WaiterPinDialog.class, d -> true);
        assertEquals("Waiter PIN", dialog.getTitle());
        Ui.type(dialog, 0, pin);
        // After the dialog closes, an empty task is run on the event thread so that work queued
        // before it has been handled before the test checks the result.
        Ui.await(MainFrame.class, f -> !dialog.isShowing());
        Ui.onEdt(() -> { });
    }

    private static JTable orders(RestaurantFrame frame) {
        // The orders table is nested in the frame's summary panel and its order list.
        return Program.field(Program.field(Program.field(frame, "summary"), "orderList"), "table");
    }

    private String printedText(String job) throws Exception {
        // Exactly one file must start with the job prefix; the text of its first page is extracted
        // with PdfTextExtractor.
        File[] files = printed.toFile().listFiles((dir, name) -> name.startsWith(job));
        assertEquals(1, files.length, job);
        return new PdfTextExtractor(new PdfReader(Files.readAllBytes(files[0].toPath()))).getTextFromPage(1);
    }

    @Test
    void aTablesOrdersAreBilledPrintedAndPaid() throws Exception {
        RestaurantFrame frame = openFrame("sales->restaurant->tables");
        JTable orders = orders(frame);
        Ui.onEdt(() -> {
            // Column 0 is the selection checkbox; both of table 1's orders are selected for one
            // bill.
            orders.setValueAt(true, 0, 0);
            orders.setValueAt(true, 1, 0);
        });
        Ui.click(frame, "Make bill");
        pin("1234");
        JComponent bills = Program.field(frame, "billPanel");
        Ui.onEdt(() -> assertEquals("Bills for Mesa 1|Bill #1  ·  Draft", Program.<JLabel>field(bills, "accountsLabel").getText()
                + "|" + Program.<JLabel>field(bills, "detailHeader").getText()));
        // Making the bill with Ana's PIN creates a DRAFT bill of 150 + 40 = 190 for waiter 1,
        // links both orders to it, and removes them from the orders table.
        assertEquals("DRAFT 190.0000 1", TestDatabase.value("select estatus || ' ' || total || ' ' || mesero_id from cuenta"));
        assertEquals(2L, TestDatabase.value("select count(*) from comanda where cuenta_id = 1"));
        assertEquals(0, orders.getRowCount());

        Ui.click(frame, "Print");
        pin("1234");
        // Printing changes the status to PRINTED and writes one restaurant-bill-1- PDF that names
        // both items and the waiter.
        assertEquals("PRINTED", TestDatabase.value("select estatus from cuenta"));
        String ticket = printedText("restaurant-bill-1-");
        assertTrue(ticket.contains("Tacos") && ticket.contains("Refresco") && ticket.contains("Ana"), ticket);

        Program.type(Program.field(Program.field(frame, "billPanel"), "paymentPanel"), "amountField", "200");
        Ui.click(frame, "Pay");
        Ui.onEdt(() -> { });
        // Paying 200 against the 190 total marks the bill PAID and records the 200 paid.
        assertEquals("PAID 200.0000", TestDatabase.value("select estatus || ' ' || pago from cuenta"));
    }

    @Test
    void theKitchenTicketIsReprintedAndTheTableMoved() throws Exception {
        RestaurantFrame frame = openFrame("sales->restaurant->tables");
        // Reprinting the kitchen ticket asks for no PIN; the next steps run once the event thread
        // has caught up.
        Ui.click(frame, "Reimprimir comanda");
        Ui.onEdt(() -> { });
        String ticket = printedText("kitchen-1-");
        assertTrue(ticket.contains("Comanda Mesa 1") && ticket.contains("Tacos") && ticket.contains("Refresco"), ticket);

        // Index 1 of the target box is expected to be Mesa 2, which the assertions below check.
        Ui.onEdt(() -> Program.<JComboBox<?>>field(frame, "targetBox").setSelectedIndex(1));
        Ui.click(frame, "Move table");
        Ui.onEdt(() -> { });
        // Both of table 1's orders move to table 2, and the frame switches to Mesa 2 and still
        // lists the 2 orders.
        assertEquals(2L, TestDatabase.value("select count(*) from comanda where mesa_id = 2"));
        assertEquals(2, orders(frame).getRowCount());
        assertEquals("Mesa 2", Program.<JComboBox<?>>field(frame, "tableBox").getSelectedItem());
    }

    @Test
    void aNewTakeoutOrderIsOpenedWithItsBill() throws Exception {
        RestaurantFrame frame = openFrame("sales->restaurant->takeout");
        Ui.click(frame, "New order");
        pin("5678");
        // The new takeout order has no table, number 1, and waiter 2 (Luis), taken from the PIN.
        assertEquals("1 2", TestDatabase.value("select numero || ' ' || mesero_id from comanda where mesa_id is null"));

        Ui.click(frame, "Open order");
        pin("5678");
        // Opening the takeout order creates bill 1 as a DRAFT for Luis and links the new order (id
        // 3) to it.
        assertEquals("DRAFT 2", TestDatabase.value("select estatus || ' ' || mesero_id from cuenta"));
        assertEquals(1, TestDatabase.value("select cuenta_id from comanda where id = 3"));
        assertEquals(1, Program.<javax.swing.JList<?>>field(Program.field(frame, "billPanel"), "accountsList").getModel().getSize());
    }

    @Test
    void anUnknownPinOrAWaiterWhoMayNotPrintGetsNothing() throws Exception {
        RestaurantFrame frame = openFrame("sales->restaurant->tables");
        Ui.onEdt(() -> orders(frame).setValueAt(true, 0, 0));
        Ui.click(frame, "Make bill");
        pin("9999");
        // An unknown PIN shows this message and creates no bill.
        assertEquals("Unknown waiter PIN", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from cuenta"));

        Ui.click(frame, "Make bill");
        // Luis may make a bill; only printing is refused for him.
        pin("5678");
        Ui.click(frame, "Print");
        pin("5678");
        assertEquals("Waiter Luis can not print bills", Ui.answer(JOptionPane.OK_OPTION));
        // The refused print leaves the bill as a DRAFT and writes no file.
        assertEquals("DRAFT", TestDatabase.value("select estatus from cuenta"));
        assertEquals(0, printed.toFile().list().length);
    }

    @Test
    void aPrintedBillIsReprintedAndCancelledGivingItsOrdersBack() throws Exception {
        // Starts from bill 1 already PRINTED and holding both orders.
        TestDatabase.execute("INSERT INTO cuenta(mesa_id, mesero_id, estatus, total) VALUES (1, 1, 'PRINTED', 190);"
                + " UPDATE comanda SET cuenta_id = 1");
        RestaurantFrame frame = openFrame("sales->restaurant->tables");
        Ui.click(frame, "Bills");
        Ui.onEdt(() -> { });
        Ui.click(frame, "Reprint");
        pin("1234");
        assertTrue(printedText("restaurant-bill-1-").contains("Tacos"));
        // A reprint writes the PDF again and leaves the status at PRINTED.
        assertEquals("PRINTED", TestDatabase.value("select estatus from cuenta"));

        Ui.click(frame, "Cancel");
        // Cancelling asks for confirmation; answering yes cancels the bill and gives both orders
        // back to the table's list.
        assertEquals("Cancel bill #1?", Ui.answer(JOptionPane.YES_OPTION));
        Ui.onEdt(() -> { });
        assertEquals("CANCELED", TestDatabase.value("select estatus from cuenta"));
        assertEquals(2, orders(frame).getRowCount());
    }

    @Test
    void aBillChangesOnlyFromItsReadVersionAndOpenStatus() throws Exception {
        RestaurantService service = new RestaurantService();
        // The last argument of each call is the version read. A successful change raises it by
        // one, so after creation, markPrinted and cancelBill the bill ends at version 2.
        long bill = service.createBill(1, List.of(new SelectedOrder(1)));
        // Order 1 already belongs to the first bill, so this call is refused, and the count below
        // shows no second bill was saved.
        assertThrows(RestaurantException.class, () -> service.createBill(1, List.of(new SelectedOrder(2), new SelectedOrder(1))));
        assertEquals(1L, TestDatabase.value("select count(*) from cuenta"));
        // Refused while the bill is still a draft at version 0.
        assertThrows(RestaurantException.class, () -> service.payBill(bill, 1, BigDecimal.TEN));
        service.markPrinted(bill, 0);
        // The version is 1 and matches, so this refusal comes from the bill already being printed.
        assertThrows(RestaurantException.class, () -> service.markPrinted(bill, 1));
        service.cancelBill(bill, 1);
        // The version is 2 and matches, but a canceled bill can not be paid.
        assertThrows(RestaurantException.class, () -> service.payBill(bill, 2, BigDecimal.TEN));
        assertEquals("CANCELED 2", TestDatabase.value("select estatus || ' ' || version from cuenta"));
        // Cancelling cleared cuenta_id on every order, and the refused createBill left none
        // linked.
        assertEquals(0L, TestDatabase.value("select count(*) from comanda where cuenta_id is not null"));
    }
}
