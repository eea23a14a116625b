/*
 * Drives the order windows end to end through the Swing UI and checks the database behind them.
 * Each test starts the program with three orders loaded by open, and stop closes the monitor and
 * clears the settings the tests change. Clicks and Enter presses are queued on the event thread,
 * so a modal dialog they open leaves the test thread free to answer it. The helpers then poll the
 * desktop, the database or the print folder with short sleeps until the expected state shows up or
 * a bounded wait runs out.
 */
package com.fenvolio.bspos.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.order.ui2.OrderDetailFrame;
import com.fenvolio.bspos.order.ui2.OrderSelectionFrame;
import com.fenvolio.bspos.order.ui2.OrderViewFrame;
import com.fenvolio.bspos.orderpanel.OrderListPanel;
import com.fenvolio.bspos.orderpanel.OrderPanel;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Customer orders: the kitchen monitor (pending orders by age, a click finishes one, a click on the text edits
 * it), the pending orders picked for billing (view, print, end, pick) and the check of the picked order.
 */
class OrderTest {

    /**
     * Temporary folder that open makes the print folder, so printedOrders can count the files a
     * print writes.
     */
    @TempDir
    Path printed;

    /**
     * The monitor frame found by openMonitor; null until then, and stop closes it only when a test
     * opened it.
     */
    private OrderListPanel monitor;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        // order 1 (30 min, Ana) has B2 unchecked; order 2 (5 min, Beto, his only one) is all checked; order 3 (Ana) is
        // already assorted. Beto is the first client.
        TestDatabase.execute("INSERT INTO cliente(nombre) VALUES ('Beto'), ('Ana');"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES"
                + " ('A1', 'Arroz', 'Arroz 1 kg', 'product', true), ('B2', 'Frijol', 'Frijol 1 kg', 'product', true);"
                + " INSERT INTO pedido(fecha, numero, cliente_id, sucursal_id, crea_uid, estatus) VALUES"
                + " (now() - interval '30 minutes', 1, 2, 1, 1, 'request'), (now() - interval '5 minutes', 2, 1, 1, 1, 'active'),"
                + " (now(), 3, 2, 1, 1, 'assortment');"
                + " INSERT INTO pedido_det(pedido_id, producto_id, cantidad, precio, surtido) VALUES"
                + " (1, 1, 2, 10, true), (1, 2, 1, 20, false), (2, 1, 3, 10, true), (3, 2, 1, 20, false)");
    }

    @AfterEach
    void stop() {
        if (monitor != null) {
            // Closed on the EDT before the program stops.
            Ui.onEdt(monitor::requestClose);
        }
        // Both settings are cleared so that a value set here, such as edit orders turned on by one
        // test, does not reach the next test.
        AppContext.settings.put("print folder", null);
        AppContext.settings.put("edit orders", null);
        Program.stop();
    }

    /**
     * Opens the monitor from the menu and polls every 100 ms, up to 200 times or about 20 s, until
     * its frame is on the desktop and shows at least the given number of order panels; on timeout
     * it returns null or a frame with fewer panels, and the callers' assertions then fail.
     */
    private OrderListPanel openMonitor(int panels) {
        Program.menu("sales->order->monitor");
        for (int i = 0; i < 200 && (monitor == null || panels(monitor).size() < panels); i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> monitor = (OrderListPanel) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof OrderListPanel).findFirst().orElse(null));
        }
        return monitor;
    }

    /**
     * Order ids of the panels in the frame, read on the EDT in the order findAll yields them; the
     * tests compare this list with List.of(1, 2) to check that the oldest order comes first.
     */
    private static List<Object> panels(JInternalFrame monitor) {
        List<Object> ids = new ArrayList<>();
        Ui.onEdt(() -> Ui.findAll(monitor, OrderPanel.class).forEach(p -> ids.add(p.getOrder().getId())));
        return ids;
    }

    /**
     * The order panel whose order id matches; get throws NoSuchElementException when no panel
     * shows that order.
     */
    private static OrderPanel panel(JInternalFrame monitor, int order) {
        return Ui.findAll(monitor, OrderPanel.class).stream().filter(p -> p.getOrder().getId() == order).findFirst().get();
    }

    /** Clicks the component (later, on the EDT), clickCount times. */
    private static void click(Component c, int clickCount) {
        // Queued rather than run and waited for, because the listener may open a modal
        // confirmation that the test thread must then answer with Ui.answer.
        SwingUtilities.invokeLater(() -> {
            // The event goes straight to the registered mouse listeners at point (5, 5) instead of
            // through the event queue, so only listeners added with addMouseListener see it.
            MouseEvent click = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, clickCount, false);
            for (MouseListener l : c.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    /** Double-clicks the cell of the detail's table. */
    private static void editCell(OrderDetailFrame detail, int row, int column) {
        JTable table = Program.field(detail, "table");
        // The cell is selected first, so when the double-click arrives that row and column are
        // already selected.
        Ui.onEdt(() -> table.changeSelection(row, column, false, false));
        click(table, 2);
    }

    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        // Same queued delivery as click: the Enter handler may open a dialog, such as the keypad,
        // that the test waits for next.
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** Types the amount on the keypad dialog and accepts it. */
    private static void keypad(String amount) {
        // Takes the first keypad dialog that shows, whichever field opened it.
        QuantityDialog keypad = Ui.await(QuantityDialog.class, d -> true);
        Program.type(keypad, "entryField", amount);
        Ui.click(keypad, "accept");
    }

    private static Object status(int order) throws Exception {
        return TestDatabase.value("select estatus from pedido where id = " + order);
    }

    /** The query's value once it is the expected one (or its value after 5 s). */
    private static Object awaitValue(Object expected, String sql) throws Exception {
        Object value = TestDatabase.value(sql);
        // Up to 50 more reads 100 ms apart, about 5 s; Objects.equals lets a null expected value
        // match a null result.
        for (int i = 0; i < 50 && !Objects.equals(expected, value); i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return value;
    }

    /**
     * Polls the print folder every 100 ms, up to 100 times or about 10 s; returns the number of
     * files for the order the first time any exist, or 0 if none appear.
     */
    private int printedOrders(int order) {
        for (int i = 0; i < 100; i++) {
            // The trailing dash keeps order 1's prefix order-1- from also matching files of order
            // 10 or 11.
            String[] files = printed.toFile().list((dir, name) -> name.startsWith("order-" + order + "-"));
            if (files.length > 0) {
                return files.length;
            }
            Ui.sleep(100);
        }
        return 0;
    }

    @Test
    void theMonitorShowsPendingOrdersOldestFirstAndAClickFinishesOne() throws Exception {
        // Order 3 is already assorted, so two panels are expected: order 1, 30 minutes old, ahead
        // of order 2, 5 minutes old.
        openMonitor(2);
        assertEquals(List.of(1, 2), panels(monitor));
        click(panel(monitor, 1), 1);
        // Order 1 has its B2 line unchecked, so the click asks for confirmation; the text that
        // Ui.answer gives back is compared with the message key.
        assertEquals("sure end order", Ui.answer(JOptionPane.OK_OPTION));
        // The panel leaves after the answer, so its removal is polled for up to about 5 s.
        for (int i = 0; i < 50 && panels(monitor).size() > 1; i++) {
            Ui.sleep(100);
        }
        assertEquals(List.of(2), panels(monitor));
        // Finishing sets the status to assortment and fills fecha_surtido; the query yields
        // 'assortment true' only when both hold.
        assertEquals("assortment true", TestDatabase.value("select estatus || ' ' || (fecha_surtido is not null) from pedido where id = 1"));
    }

    @Test
    void theMonitorAsksBeforeFinishingAnOrderWithUncheckedLines() throws Exception {
        openMonitor(2);
        click(panel(monitor, 1), 1);
        // Cancelling the confirmation leaves order 1 in its request status.
        assertEquals("sure end order", Ui.answer(JOptionPane.CANCEL_OPTION));
        assertEquals("request", status(1));
        // all its lines are checked: finished without asking
        click(panel(monitor, 2), 1);
        assertEquals("assortment", awaitValue("assortment", "select estatus from pedido where id = 2"));
        // Order 1 stays listed because its finish was cancelled.
        assertEquals(List.of(1), panels(monitor));
    }

    /** The node of the order (its text is "#id") in the selection's tree. */
    private static TreePath node(JTree tree, int order) {
        // Walks every node of the tree depth first from the root; null is returned when no node
        // prints as #id, which the test uses to check that an ended order is gone.
        Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
            if (("#" + order).equals(String.valueOf(n.getUserObject()))) {
                return new TreePath(n.getPath());
            }
        }
        return null;
    }

    private static void select(JTree tree, int order) {
        Ui.onEdt(() -> tree.setSelectionPath(node(tree, order)));
    }

    @Test
    void pendingOrdersAreViewedPrintedEndedAndOneIsTakenToTheSale() throws Exception {
        // as the sale window opens it: pick an order, check it, and take it if both dialogs were accepted
        AtomicReference<Pedido> taken = new AtomicReference<>();
        // Runs the pick-and-check flow later on the EDT, as the sale window would; each frame's
        // result is read right after setVisible returns, so the test thread drives both frames
        // while that call waits.
        SwingUtilities.invokeLater(() -> {
            try {
                OrderSelectionFrame selection = new OrderSelectionFrame();
                selection.setVisible(true);
                // The order is taken only when the selection was accepted with an order picked and
                // its client is Ana, which is what the steps below set up.
                if (selection.isAccepted() && selection.getOrder() != null && "Ana".equals(selection.getClient().toString())) {
                    OrderDetailFrame frame = new OrderDetailFrame(false, selection.getOrder());
                    frame.setVisible(true);
                    // Only an accepted check hands the order to the test through taken.
                    if (frame.isAccepted()) {
                        taken.set(frame.getOrder());
                    }
                }
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        OrderSelectionFrame selection = Ui.await(OrderSelectionFrame.class, d -> true);
        JTree tree = Program.field(selection, "orderTree");
        // Order 3, though already assorted, is listed among the orders to pick, unlike on the
        // monitor, and order 2 is there before it is ended.
        assertTrue(node(tree, 3) != null && node(tree, 2) != null);
        // view: the order's read-only panel is not finished by a click
        select(tree, 1);
        Ui.click(selection, "see");
        OrderViewFrame view = Ui.await(OrderViewFrame.class, d -> true);
        // A click on the read-only panel must not finish the order; the 500 ms wait gives any
        // finish the click started time to reach the database before the status is read.
        click(Ui.find(view, OrderPanel.class), 1);
        Ui.sleep(500);
        Ui.onEdt(view::dispose);
        assertEquals("request", status(1));
        // Order 1 is still selected, so its ticket lands in the print folder.
        Ui.click(selection, "print");
        assertEquals(1, printedOrders(1));
        // end order 2 (the administrator may): Beto, listed first, is left without orders
        select(tree, 2);
        // The cancel button ends the selected order, setting its status to canceled, and its node
        // leaves the tree.
        Ui.click(selection, "cancel");
        assertEquals("canceled", awaitValue("canceled", "select estatus from pedido where id = 2"));
        assertEquals(null, node(tree, 2));
        // check order 1 (after Beto) and accept
        Ui.onEdt(() -> tree.startEditingAtPath(node(tree, 1)));
        Ui.onEdt(() -> Ui.find(tree, JCheckBox.class).doClick());
        Ui.click(selection, "accept");
        // its check: a quantity changed in the table goes to the sale, not to the order
        OrderDetailFrame detail = Ui.await(OrderDetailFrame.class, d -> true);
        JTable table = Program.field(detail, "table");
        // Column 2 holds the quantity; the first row's 2 becomes 4.
        Ui.onEdt(() -> table.setValueAt(new BigDecimal("4"), 0, 2));
        Ui.click(detail, "accept");
        // The EDT flow sets taken only after the check frame closes, so it is polled for up to
        // about 5 s.
        for (int i = 0; i < 50 && taken.get() == null; i++) {
            Ui.sleep(100);
        }
        PedidoDet first = taken.get().getDetails().get(0);
        // The taken order carries the new quantity 4, scaled to two decimals for the text
        // comparison.
        assertEquals("1 A1 4.00", taken.get().getId() + " " + first.getProduct().getCode() + " " + first.getQuantity().setScale(2));
        // The stored line keeps its quantity of 2, so the change lives only in the taken order.
        assertEquals(2, TestDatabase.value("select cantidad::int from pedido_det where id = 1"));
    }

    @Test
    void anOrderIsEditedFromTheMonitorAndPrinted() throws Exception {
        // Editing from the monitor is turned on for this test only; stop clears it.
        AppContext.settings.put("edit orders", "true");
        openMonitor(2);
        // A click on the panel's text pane, not on the panel itself, opens the detail frame
        // instead of finishing the order.
        click(Program.field(panel(monitor, 1), "textPane"), 1);
        OrderDetailFrame detail = Ui.await(OrderDetailFrame.class, d -> true);
        // The employee is entered first, as admin, in the id field nested inside the employee
        // field.
        enter(Program.field(Program.field(detail, "employeeField"), "idField"), "admin");
        // B2 x 2 at the price asked for (manual prices)
        ProductEntryPanel entry = Program.field(detail, "productField");
        enter(entry.getCodeField(), "B2");
        enter(entry.getQuantityField(), "2");
        // The keypad that follows the quantity asks for the price; 15 is typed for the 2 pieces.
        keypad("15");
        // A1 from 2 to 5
        editCell(detail, 0, 2);
        keypad("5");
        // The new quantity is stored while the frame is still open, before accept.
        assertEquals(5, awaitValue(5, "select cantidad::int from pedido_det where id = 1"));
        Ui.click(detail, "print");
        assertEquals(1, printedOrders(1));
        Ui.click(detail, "accept");
        for (int i = 0; i < 50 && detail.isShowing(); i++) {
            Ui.sleep(100);
        }
        // Lines ordered by id: the two original lines of order 1, with A1 now at 5, then a new B2
        // line at 2 × 15 that stays apart from the existing B2 line at 20.
        assertEquals("A1 5 10, B2 1 20, B2 2 15", TestDatabase.value("select string_agg(p.clave || ' ' || d.cantidad::int || ' '"
                + " || d.precio::int, ', ' order by d.id) from pedido_det d join producto p on p.id = d.producto_id where d.pedido_id = 1"));
        // The order records the employee entered, expected as id 1.
        assertEquals(1, TestDatabase.value("select empleado_id from pedido where id = 1"));
    }

    @Test
    void aLineNoteIsSavedOnlyWhenAccepted() throws Exception {
        SwingUtilities.invokeLater(() -> {
            try {
                // Opens order 1's detail frame later on the EDT, so the test can drive it while it
                // shows.
                new OrderDetailFrame(true, Pedido.find("A.id = 1").get(0)).setVisible(true);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        OrderDetailFrame detail = Ui.await(OrderDetailFrame.class, d -> true);
        enter(Program.field(Program.field(detail, "employeeField"), "idField"), "admin");
        // Column 1 of the first row opens the note dialog.
        editCell(detail, 0, 1);
        Ui.click(Ui.await(LabelInputDialog.class, d -> true), "cancel");
        // With no change to wait for, a fixed 500 ms pause comes before checking that the note is
        // still null.
        Ui.sleep(500);
        assertEquals(null, TestDatabase.value("select observacion from pedido_det where id = 1"));
        editCell(detail, 0, 1);
        LabelInputDialog note = Ui.await(LabelInputDialog.class, d -> true);
        Program.type(note, "valueField", "sin sal");
        Ui.click(note, "accept");
        // The accepted note is stored right away, before the frame's own accept.
        assertEquals("sin sal", awaitValue("sin sal", "select observacion from pedido_det where id = 1"));
        Ui.click(detail, "accept");
    }
}
