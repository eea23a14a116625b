/*
 * Drives the purchase order window opened from purchase->order->generate and checks the orders it
 * writes through the LINES query. The fixture gives four products in two categories with known
 * existence, stock limits and cost prices, so each expected quantity can be worked out by hand.
 * Orders are made by category from minimum, maximum or refill-point levels, from a projection
 * dialog, or blank and then filled in a detail window. One test prints and reads an order's
 * report, then deletes one order and receives the other. The static helpers poll the UI until a
 * value appears.
 */
package com.fenvolio.bspos.purchaseorder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.category.CategorySelectionDialog;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.purchaseorder.stock.ReorderDialog;
import com.fenvolio.bspos.reports.PurchaseOrderReport;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;

/**
 * Purchase orders generated from purchase->order->generate: from the stock levels of the chosen categories, from a
 * projection of sales and client orders, or blank and filled line by line; the order's report; receiving and deleting.
 */
class PurchaseOrderGenerateTest {

    /** Lines of the orders: product code, quantity and price, in order. */
    private static final String LINES = "select string_agg(p.clave || ' ' || d.cantidad::int || ' ' || d.precio::int, ', '"
            + " order by d.id) from pedido_de_compra_det d join producto p on p.id = d.producto_id";

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // existence A1 4, B2 8, C3 0, D4 9; C3 is the only one of category Limpieza
        TestDatabase.execute("INSERT INTO categoria(codigo, nombre, activo) VALUES ('C1', 'Abarrotes', true), ('C2', 'Limpieza', true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, categoria_id) VALUES ('A1', 'Arroz', 'product', true, 1),"
                + " ('B2', 'Frijol', 'product', true, 1), ('C3', 'Jabon', 'product', true, 2), ('D4', 'Azucar', 'product', true, 1);"
                + " INSERT INTO producto_precio(producto_id, precio_costo) VALUES (1, 20), (2, 30), (3, 10), (4, 15);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 4), (1, 2, 8), (1, 4, 9);"
                + " INSERT INTO stock(producto_id, sucursal_id, minimo, maximo, punto_reorden, cantidad_pedido, pedido_minimo) VALUES"
                + " (1, 1, 10, 30, 5, 12, null), (2, 1, 5, 20, 8, 10, null), (3, 1, 10, 10, 0, 5, null), (4, 1, 10, 15, null, null, 5)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private static PurchaseOrderFrame openGenerate() {
        Program.menu("purchase->order->generate");
        return awaitFrame(PurchaseOrderFrame.class);
    }

    /**
     * Polls the main desktop for a showing internal frame of the type; the lambda returns null
     * until one exists, which keeps await looping, and the first match is returned.
     */
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        return await(() -> Arrays.stream(MainFrame.desktop.getAllFrames())
                .filter(f -> type.isInstance(f) && f.isShowing()).map(type::cast).findFirst().orElse(null));
    }

    /** Waits (on the EDT) for a non-null value. */
    private static <T> T await(Callable<T> value) {
        // Up to 200 tries with a pause between them, then the test fails with an AssertionError.
        for (int i = 0; i < 200; i++) {
            // A lambda can't assign a local variable, so a one-element array carries the value out
            // of it.
            Object[] found = new Object[1];
            Ui.onEdt(() -> {
                try {
                    found[0] = value.call();
                } catch (Exception ex) {
                    // call() may throw a checked exception, which the Runnable can't, so it is
                    // wrapped in an unchecked one.
                    throw new IllegalStateException(ex);
                }
            });
            // Null means not yet; any non-null value ends the wait, which is why awaitRows returns
            // Boolean.TRUE and never false.
            if (found[0] != null) {
                @SuppressWarnings("unchecked") T result = (T) found[0];
                return result;
            }
            Ui.sleep(100);
        }
        throw new AssertionError("nothing came");
    }

    private static void awaitRows(JTable table, int rows) {
        await(() -> table.getRowCount() == rows ? Boolean.TRUE : null);
    }

    /** Presses the level's button and chooses the categories (rows of the category dialog; none: all). */
    private static void generate(PurchaseOrderFrame frame, String button, int... categories) {
        Ui.click(frame, button);
        CategorySelectionDialog dialog = Ui.await(CategorySelectionDialog.class, d -> true);
        JTable table = Ui.find(dialog, JTable.class);
        // addRowSelectionInterval adds to the current selection, so several category rows can be
        // chosen together.
        Ui.onEdt(() -> Arrays.stream(categories).forEach(row -> table.addRowSelectionInterval(row, row)));
        Ui.click(dialog, "accept");
    }

    /** Double-clicks the cell of the table. */
    private static void doubleClick(JTable table, int row, int column) {
        // The cell is selected first, so the listeners find the target row and column as the
        // table's selection.
        Ui.onEdt(() -> table.changeSelection(row, column, false, false));
        // Not awaited: the test moves on at once and then waits for whatever the click opens.
        SwingUtilities.invokeLater(() -> {
            // A two-click MOUSE_CLICKED at (5, 5), passed straight to each registered
            // MouseListener instead of going through the event queue.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    private static void enter(JTextField field, String text) {
        // The text is set and then a KEY_PRESSED Enter is delivered to every key listener of the
        // field, both within one onEdt call.
        Ui.onEdt(() -> {
            field.setText(text);
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    @Test
    void theMinStockOrderHasTheCategoryProductsBelowTheirMinimumForWhatTheyLack() throws Exception {
        PurchaseOrderFrame frame = openGenerate();
        // Only row 0 of the category dialog is chosen.
        generate(frame, "min stock", 0);
        awaitRows(Program.field(frame, "table"), 1);
        assertEquals("minimum order 1 1", TestDatabase.value("select tipo || ' ' || estatus || ' ' || usuario_id || ' ' || sucursal_id"
                + " from pedido_de_compra"));
        // A1 lacks 6; D4 lacks 1 but is ordered at its minimum order 5; B2 is above, C3 is of another category
        assertEquals("A1 6 20, D4 5 15", TestDatabase.value(LINES));
        // Closing and reopening the window must show the same single order again, read back from
        // the database.
        Ui.onEdt(frame::doDefaultCloseAction);
        awaitRows(Program.field(openGenerate(), "table"), 1);
    }

    @Test
    void maxStockOrdersUpToTheMaximumAndTheRefillPointItsOrderQuantity() throws Exception {
        PurchaseOrderFrame frame = openGenerate();
        // No category rows are chosen, so all four products take part.
        generate(frame, "max stock");
        awaitRows(Program.field(frame, "table"), 1);
        generate(frame, "refill point");
        awaitRows(Program.field(frame, "table"), 2);
        // Up to each maximum less the existence: A1 30 - 4 = 26, B2 20 - 8 = 12, C3 10 - 0 = 10
        // (it has no inventario row), D4 15 - 9 = 6; the prices are the cost prices.
        assertEquals("A1 26 20, B2 12 30, C3 10 10, D4 6 15", TestDatabase.value(LINES + " where d.pedido_de_compra_id = 1"));
        // Each line is the product's cantidad_pedido (A1 12, B2 10, C3 5), and each of these
        // stands at or below its punto_reorden (4 of 5, 8 of 8, 0 of 0); D4, with both values
        // null, gets no line.
        assertEquals("A1 12 20, B2 10 30, C3 5 10", TestDatabase.value(LINES + " where d.pedido_de_compra_id = 2"));
    }

    @Test
    void theProjectionOrderHasWhatIsLeftToRequest() throws Exception {
        // today A1 sold 5 (to request 5 - 4 = 1), B2 has 10 on a pending client order (10 - 8 = 2)
        TestDatabase.execute("INSERT INTO venta(fecha, estatus, sucursal_id) VALUES (now(), 'active', 1);"
                + " INSERT INTO venta_det(venta_id, producto_id, cantidad) VALUES (1, 1, 5);"
                + " INSERT INTO pedido(fecha, estatus, sucursal_id) VALUES (now(), 'active', 1);"
                + " INSERT INTO pedido_det(pedido_id, producto_id, cantidad) VALUES (1, 2, 10)");
        PurchaseOrderFrame frame = openGenerate();
        Ui.click(frame, "projection");
        ReorderDialog dialog = Ui.await(ReorderDialog.class, d -> true);
        Ui.click(dialog, "project");
        JTable table = Ui.find(dialog, JTable.class);
        // Only the two products with something left to request are listed.
        awaitRows(table, 2);
        Ui.onEdt(() -> {
            // Column 8 holds the quantities from the comment above, shown with two decimals.
            assertEquals("1.00", table.getValueAt(0, 8).toString());
            assertEquals("2.00", table.getValueAt(1, 8).toString());
            // A1's 1 is overwritten with 7, which must carry into the saved line.
            table.setValueAt(new BigDecimal("7"), 0, 8);
        });
        Ui.click(dialog, "accept");
        awaitRows(Program.field(frame, "table"), 1);
        assertEquals("by projection order", TestDatabase.value("select tipo || ' ' || estatus from pedido_de_compra"));
        // A1 at the edited 7 and B2 at the projected 2, both at cost price.
        assertEquals("A1 7 20, B2 2 30", TestDatabase.value(LINES));
    }

    @Test
    void aBlankOrderIsFilledLineByLine() throws Exception {
        PurchaseOrderFrame frame = openGenerate();
        Ui.click(frame, "blank");
        JTable orders = Program.field(frame, "table");
        awaitRows(orders, 1);
        // Double-clicking the order's row opens its detail window.
        doubleClick(orders, 0, 0);
        PurchaseOrderDetailFrame detail = awaitFrame(PurchaseOrderDetailFrame.class);
        ProductEntryPanel entry = Program.field(detail, "productSelector");
        enter(entry.getCodeField(), "A1");
        enter(entry.getQuantityField(), "3");
        enter(entry.getCodeField(), "D4");
        enter(entry.getQuantityField(), "1");
        // A1 is entered a second time: 3 and 2 are expected to merge into one line of 5, so the
        // table ends with two rows.
        enter(entry.getCodeField(), "A1");
        enter(entry.getQuantityField(), "2");
        JTable lines = Program.field(detail, "table");
        awaitRows(lines, 2);
        assertEquals("A1 5 20, D4 1 15", TestDatabase.value(LINES));
        // Double-clicking column 2 of the D4 row opens the quantity dialog, where 4 replaces 1.
        doubleClick(lines, 1, 2);
        AmountInputDialog quantity = Ui.await(AmountInputDialog.class, d -> true);
        Program.type(quantity, "amountField", "4");
        Ui.click(quantity, "accept");
        // Double-clicking column 0 of the A1 row removes that line, leaving one row.
        doubleClick(lines, 0, 0);
        awaitRows(lines, 1);
        assertEquals("D4 4 15", TestDatabase.value(LINES));
        // The budget covers what remains: 4 × 15 = 60.00.
        assertEquals("60.00", Program.<javax.swing.JLabel>field(detail, "budgetValueLabel").getText());
        Ui.onEdt(detail::doDefaultCloseAction);
        // Closing the detail brings the order list back, still holding the one order.
        await(() -> frame.isVisible() ? Boolean.TRUE : null);
        assertEquals(1, orders.getRowCount());
    }

    @Test
    void theReportListsTheOrderAndTheReceivedOrderLeavesTheList() throws Exception {
        PurchaseOrderFrame frame = openGenerate();
        // A min stock order first (id 1: A1 6 × 20 and D4 5 × 15), then a blank one (id 2).
        generate(frame, "min stock", 0);
        Ui.click(frame, "blank");
        JTable orders = Program.field(frame, "table");
        awaitRows(orders, 2);
        Ui.onEdt(() -> orders.setRowSelectionInterval(0, 0));
        Ui.click(frame, "visualize");
        PurchaseOrderReport report = awaitFrame(PurchaseOrderReport.class);
        Ui.click(report, "consult");
        JDesktopPane desktop = Program.field(report, "desktop");
        // The report's output is the first internal frame of the report's own desktop; null keeps
        // the wait going until it appears.
        PrintJob job = await(() -> desktop.getAllFrames().length == 0 ? null : (PrintJob) desktop.getAllFrames()[0]);
        StringBuilder text = new StringBuilder();
        // Joins every text element of page 1 with '|', so neighbouring cells can be matched in
        // sequence.
        for (JRPrintElement e : job.getJasperPrint().getPages().get(0).getElements()) {
            text.append(e instanceof JRPrintText ? ((JRPrintText) e).getFullText() + "|" : "");
        }
        // The A1 line is 6 × 20 = 120.00, and the total is 120 + 75 (D4 5 × 15) = 195.00.
        assertTrue(text.toString().contains("Pedido de compra 1|") && text.toString().contains("A1|Arroz|6.00|20.00|120.00|")
                && text.toString().contains("Total|195.00|"), text.toString());

        // the blank one is deleted, the other is received with its observation
        Ui.onEdt(() -> orders.setRowSelectionInterval(1, 1));
        Ui.click(frame, "remove");
        awaitRows(orders, 1);
        Ui.onEdt(() -> orders.setRowSelectionInterval(0, 0));
        // Receiving asks for an observation in an input message.
        Ui.click(frame, "recieve");
        JOptionPane pane = Ui.find(Ui.awaitMessage(), JOptionPane.class);
        // The input value is set before the value that closes the pane, so the typed text is what
        // the pane hands back.
        SwingUtilities.invokeLater(() -> {
            pane.setInputValue("Proveedor Norte");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        awaitRows(orders, 0);
        // min() over the one remaining order: id 1, its status, the typed observation as
        // descripcion, and the count of detail lines; 2 are expected, the blank order having had
        // none.
        assertEquals("1 active Proveedor Norte 2", TestDatabase.value("select min(p.id) || ' ' || min(p.estatus) || ' '"
                + " || min(p.descripcion) || ' ' || (select count(*) from pedido_de_compra_det) from pedido_de_compra p"));
    }
}
