/*
 * Drives the process-order screens through the running program and checks the results in the test
 * database and in a print folder. Before each test the program and the workshop fixture are
 * started and the "print folder" setting is pointed at a fresh temporary directory; after it, all
 * three are undone. Helpers type text and fire Enter at a field's key listeners, poll a query or
 * the print folder for up to 20 seconds, and open an order from a card on the board. The tests
 * take a new order with an item, its process, a photo and a payment; print and cancel an existing
 * order; and list orders and open one read-only.
 */
package com.fenvolio.bspos.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.bspos.order.ui.ImagePanel;
import com.fenvolio.bspos.order.ui.ProcessOrderPanel;
import com.fenvolio.bspos.order.ui.ProcessOrderPanel2;
import com.fenvolio.bspos.order.ui.Workshop;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Process orders: taken from the board (client, items with processes and sizes, photos, payment), billed, cancelled and listed. */
class ProcessOrderTest {

    /**
     * JUnit gives each test a new directory; it receives every printed file and also the test
     * photo, which printedFile never matches because it looks only at name prefixes.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        Workshop.open();
        // Points all printing at the temporary directory, where printedFile looks for the output.
        AppContext.settings.put("print folder", printed.toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        Workshop.close();
        // The setting is cleared so a later test does not print into a directory JUnit has already
        // removed.
        AppContext.settings.put("print folder", null);
    }

    /** Types the text and presses Enter in the field (later, on the EDT: it may open a modal dialog). */
    private static void enter(JTextComponent field, String text) {
        Ui.onEdt(() -> field.setText(text));
        // The Enter is queued with invokeLater and not waited for, so the test thread stays free
        // to find the dialog with Ui.await.
        SwingUtilities.invokeLater(() -> {
            // The event goes straight to each key listener instead of the event queue, so the
            // field does not need focus; the listeners see a KEY_PRESSED for VK_ENTER with no
            // character.
            KeyEvent event = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(event);
            }
        });
    }

    /**
     * Runs the query every 100 ms for up to 20 s and returns as soon as its value equals expected;
     * on timeout it asserts once more, so the failure shows the last value read. The expected
     * value must have the type the driver returns, such as 1L for count(*), because Integer 1 does
     * not equal Long 1.
     */
    private static void until(String sql, Object expected) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Ui.sleep(100)) {
            if (expected.equals(TestDatabase.value(sql))) {
                return;
            }
        }
        assertEquals(expected, TestDatabase.value(sql));
    }

    /** Waits for a printed file whose name starts so. */
    private void printedFile(String prefix) {
        // Lists the folder every 100 ms for up to 20 s; on timeout the error names every file that
        // was printed.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Ui.sleep(100)) {
            if (Arrays.stream(printed.toFile().list()).anyMatch(n -> n.startsWith(prefix))) {
                return;
            }
        }
        throw new AssertionError("not printed: " + prefix + " in " + Arrays.toString(printed.toFile().list()));
    }

    /**
     * Opens the board and takes the card-th ProcessOrderPanel2 found in it, so 0 is the first
     * card. Clicking its userLabel opens that order, and the first OrderFrame shown is returned.
     */
    private static OrderFrame openFromCard(int card) {
        Program.menu("sales->process order->board");
        ProcessOrderPanel2 panel = Ui.findAll(Workshop.frame(ProcessOrderPanel.class), ProcessOrderPanel2.class).get(card);
        Workshop.click(Program.field(panel, "userLabel"), 1);
        return Ui.await(OrderFrame.class, d -> true);
    }

    @Test
    void anOrderIsTakenWithAnItemItsProcessAPhotoAndAPayment() throws Exception {
        Program.menu("sales->process order->board");
        ProcessOrderPanel board = Workshop.frame(ProcessOrderPanel.class);
        // The button is looked up by its label, spaces included.
        Ui.click(board, "  +  ");
        OrderFrame frame = Ui.await(OrderFrame.class, d -> true);
        // Client id 1 is entered first; its name is what the order check below expects.
        enter(Program.<ClientPanel>field(frame, "clientField").getIdField(), "1");
        InventoryLookup product = Program.field(frame, "productField");
        enter(product.getCodeField(), "V1");
        // Enter on the quantity, after the product code, is what opens the item dialog where the
        // process and the sizes are chosen.
        enter(product.getQuantityField(), "2");
        OrderItemDialog item = Ui.await(OrderItemDialog.class, d -> true);
        JTable processes = Program.field(item, "processTable");
        Ui.onEdt(() -> {
            processes.setRowSelectionInterval(1, 1); // Recepcion, Corte (20 per unit), Pulido, Entrega
            Program.<JCheckBox>field(item, "processCombo").setSelected(true);
        });
        // The width 1.5 marks the saved detail line; the wait below looks for ancho = 1.5.
        Program.type(item, "widthField", "1.5");
        Program.type(item, "heightField", "1");
        Ui.click(item, "accept");
        until("select count(*) from orden_proceso_det where ancho = 1.5", 1L);
        // One concatenated row pins the status, client name, quantity 2, process id 1 and total
        // together; the query expects exactly one order with one detail line.
        assertEquals("PENDING|Ana|2|1|240.00", TestDatabase.value("select o.estatus || '|' || c.nombre || '|' || d.cantidad::int || '|'"
                + " || d.proceso_id || '|' || o.total::numeric(8,2) from orden_proceso o join cliente c on c.id = o.cliente_id"
                + " join orden_proceso_det d on d.orden_proceso_id = o.id"));
        // Only the selected process is recorded for the item, carrying the item's quantity of 2.
        assertEquals("Corte|2", TestDatabase.value("select p.nombre || '|' || s.cantidad::int from orden_proceso_det_proceso s"
                + " join proceso p on p.id = s.proceso_id"));

        Ui.click(frame, "image");
        ImagePanel photos = Ui.await(ImagePanel.class, d -> true);
        File photo = printed.resolve("photo.png").toFile();
        // A real 4 by 3 PNG is written so the stored image has a nonzero length, which the wait on
        // length(imagen) > 0 needs.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
        Ui.click(photos, "add");
        // The chooser is shown inside a JDialog, so the dialog that contains one is awaited first
        // and the chooser is then taken from it.
        JFileChooser chooser = Ui.find(Ui.await(JDialog.class, d -> Ui.find(d, JFileChooser.class) != null), JFileChooser.class);
        Ui.onEdt(() -> {
            chooser.setSelectedFile(photo);
            chooser.approveSelection();
        });
        until("select count(*) from orden_proceso_imagen where length(imagen) > 0", 1L);
        // The photo panel is closed before the payment is opened from the order frame.
        Ui.onEdt(photos::dispose);

        Ui.click(frame, "payment");
        PaymentDialog payment = Ui.await(PaymentDialog.class, d -> true);
        JTable lines = Program.field(payment, "table");
        JTextComponent cash = Program.field(payment, "cashField");
        Ui.onEdt(() -> {
            // A single copy of the payment ticket is printed.
            Program.<JSpinner>field(payment, "paymentCopiesSpinner").setValue(1);
            // Cell (0, 1) is selected and put into editing before the cash is typed;
            // stopCellEditing then commits the 240, and without it the amount would stay in the
            // editor.
            lines.changeSelection(0, 1, false, false);
            lines.editCellAt(0, 1);
            cash.setText("240");
            lines.getCellEditor().stopCellEditing();
        });
        Ui.click(payment, "accept");
        until("select count(*) from caja_det where tipo = 'process order' and importe = 240", 1L);
        // The payment row holds the type, folio 1, the amount and client 1.
        assertEquals("process order|1|240.00|1", TestDatabase.value("select tipo || '|' || folio || '|' || total::numeric(8,2)"
                + " || '|' || cliente_id from pago"));
        // The order's paid amount now equals its 240.00 total.
        assertEquals("240.00", TestDatabase.value("select pagado::numeric(8,2)::text from orden_proceso"));
        printedFile("payment-");
        // Waits up to 20 s for at least one order card to appear on the board.
        for (long end = System.currentTimeMillis() + 20_000; Ui.findAll(board, ProcessOrderPanel2.class).isEmpty()
                && System.currentTimeMillis() < end; Ui.sleep(100)) {
            // the board shows the new order
        }
    }

    @Test
    void theBillIsPrintedFromTheOrderAndAnOrderIsCancelled() throws Exception {
        // Creates a PENDING order through the workshop fixture, which becomes card 0 on the board.
        Workshop.order("PENDING", 1, 2);
        OrderFrame frame = openFromCard(0);
        Ui.click(frame, "print");
        // The bill's file name carries the order number 1.
        printedFile("process-order-1-");
        OrderFrame again = openFromCard(0);
        Ui.click(again, "cancel");
        // Ui.answer presses Yes on the confirmation and returns its message, which is compared to
        // the expected question.
        assertEquals("sure you cancel this document", Ui.answer(JOptionPane.YES_OPTION));
        // The status is polled because the cancel does not finish within the click.
        until("select estatus from orden_proceso", "CANCELLED");
    }

    @Test
    void theListShowsPrintsAndOpensOrdersReadOnly() throws Exception {
        Workshop.order("PENDING", 1, 2);
        // A second order with another status, so the list shows more than pending orders.
        Workshop.order("DELIVERED", 4, 2);
        Program.menu("sales->process order->consult");
        OrderListPanel list = Workshop.frame(OrderListPanel.class);
        // The search button is found by its text among every button in the panel.
        JButton search = Ui.findAll(list, JButton.class).stream().filter(b -> "search".equals(b.getText())).findFirst().get();
        Workshop.click(search, 1);
        JTable table = Program.field(list, "table");
        // The search fills the table later, so the row count is polled for up to 20 s before it is
        // asserted.
        for (long end = System.currentTimeMillis() + 20_000; table.getRowCount() < 2 && System.currentTimeMillis() < end; Ui.sleep(100)) {
            // the orders are read
        }
        assertEquals(2, table.getRowCount());
        Ui.click(list, "print");
        printedFile("process-orders-");

        Ui.onEdt(() -> table.setRowSelectionInterval(1, 1));
        // Selecting the second row and clicking with a count of 2 opens that order.
        Workshop.click(table, 2);
        OrderFrame order = Ui.await(OrderFrame.class, d -> true);
        // The opened frame shows order 2, the DELIVERED one, and hides the payment toolbar because
        // it is read-only.
        assertEquals("2", Program.<javax.swing.JLabel>field(order, "idField").getText());
        assertFalse(Program.<java.awt.Component>field(order, "paymentToolBar").isVisible());
    }
}
