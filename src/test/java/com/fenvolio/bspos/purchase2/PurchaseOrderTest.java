/*
 * Exercises purchase orders through their windows and their controller. One test receives an order
 * from the list of active orders: it sets the supplier, enters a line through the cost dialog,
 * sets batch and expiration by double-clicking cells and adds an expense, and finishing stocks the
 * goods and leaves the order supplied. Another seeds supplied orders, returns one to active,
 * justifies the other into purchases and opens it read-only from the consult screen. The last two
 * check the line price arithmetic in the controller and the serial capture a serial product needs.
 * The helpers poll with short sleeps because the windows react later on the EDT.
 */
package com.fenvolio.bspos.purchase2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.expense.PurchaseExpenseForm;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.purchaseorder.NewPurchaseOrderDialog;
import com.fenvolio.bspos.purchaseorder.PurchaseOrderFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.purchase.DetailEntry;
import com.fenvolio.propsbs.purchase.PurchaseOrderController;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.Rows;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Purchase orders received (supplier, lines with cost, batch, expiration, an expense; finished: goods in), justified
 * (one purchase per supplier and condition), returned and consulted; the rules of the order's lines.
 */
class PurchaseOrderTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // A1 pays IVA, S1 is sold by serial number
        TestDatabase.execute("INSERT INTO proveedor(nombre, activo) VALUES ('Lala', true), ('Bimbo', true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, gravado) VALUES ('A1', 'Leche', 'product', true, true),"
                + " ('B2', 'Pan', 'product', true, false), ('S1', 'Celular', 'serial', true, false)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Polls the desktop's internal frames on the EDT, up to 200 times with 100 ms between, and
     * returns the first showing frame of the type; the AssertionError names the type that never
     * showed.
     */
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        for (int i = 0; i < 200; i++) {
            Object[] found = new Object[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /**
     * Text is set on the EDT, then each key listener is called directly with an Enter press later
     * on the EDT.
     */
    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** Clicks (later, on the EDT) the component the times given, on the cell of the table when it is one. */
    private static void click(Component target, int clicks, int row, int column) {
        // The cell is selected synchronously first, so a listener that reads the selected row sees
        // the wanted one when the click arrives.
        if (target instanceof JTable) {
            Ui.onEdt(() -> ((JTable) target).changeSelection(row, column, false, false));
        }
        SwingUtilities.invokeLater(() -> {
            // The click count tells single from double clicks; listeners are called directly
            // rather than through the event queue.
            MouseEvent click = new MouseEvent(target, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, clicks, false);
            for (MouseListener l : target.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    /** Scans the product and its quantity and gives its cost (and factor) in the cost dialog. */
    private static void addLine(PurchaseOrderForm form, String code, String quantity, String cost, String factor) {
        ProductEntryPanel entry = Program.field(form, "productPanel");
        enter(entry.getCodeField(), code);
        enter(entry.getQuantityField(), quantity);
        // Awaited because the dialog opens only after the queued Enter presses are handled.
        ProductCostDialog dialog = Ui.await(ProductCostDialog.class, d -> true);
        Program.type(dialog, "costField", cost);
        Program.type(dialog, "factorField", factor);
        Ui.click(dialog, "accept");
    }

    /** Presses "finish" and waits for the order to close. */
    private static void finish(PurchaseOrderForm form) {
        Ui.click(form, "finish");
        // Waits up to 100 × 100 ms for the form to close.
        for (int i = 0; i < 100 && form.isShowing(); i++) {
            Ui.sleep(100);
        }
    }

    /** Opens the list of orders to receive (active) or to justify (supply) from its menu item. */
    private static PurchaseOrderFrame list(String menu) {
        Program.menu("purchase->order->" + menu);
        return awaitFrame(PurchaseOrderFrame.class);
    }

    private static void awaitRows(JTable table, int rows) {
        // Polls up to 100 × 100 ms, then asserts so that a wrong count fails with both numbers.
        for (int i = 0; i < 100 && table.getRowCount() != rows; i++) {
            Ui.sleep(100);
        }
        assertEquals(rows, table.getRowCount());
    }

    /** Whether a window of the type shows once the events queued so far are done. */
    private static boolean showing(Class<? extends Window> type) {
        // An empty task run on the EDT waits for the events queued before it, so a dialog that a
        // click would open has had its chance to show.
        Ui.onEdt(() -> { });
        return Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing());
    }

    @Test
    void aReceivedOrderTakesItsGoodsInWithTheirBatchAndExpirationAndIsLeftToJustify() throws Exception {
        PurchaseOrderFrame orders = list("receiv");
        Ui.click(orders, "new");
        NewPurchaseOrderDialog created = Ui.await(NewPurchaseOrderDialog.class, d -> true);
        Program.type(created, "descriptionField", "Semanal");
        Ui.click(created, "save");
        // The id at the end of the message is stripped so the text can be compared.
        assertEquals("order id is", Ui.answer(JOptionPane.OK_OPTION).replaceAll(" *\\d+$", ""));
        JTable table = Program.field(orders, "table");
        // A double click on the new order, the only row, opens its form.
        click(table, 2, 0, 0);
        PurchaseOrderForm form = awaitFrame(PurchaseOrderForm.class);
        enter(Program.<ProviderField>field(form, "providerField").getCodeField(), "1");
        // a box of 12 for 120: 10 each
        addLine(form, "A1", "6", "120", "12");
        JTable lines = Program.field(form, "itemsTable");
        awaitRows(lines, 1);
        // Double-clicking column 4 of the line opens the batch dialog, and column 6 the expiration
        // dialog.
        click(lines, 2, 0, 4);
        BatchEntryDialog batch = Ui.await(BatchEntryDialog.class, d -> true);
        Program.type(batch, "batchField", "L7");
        Ui.click(batch, "accept");
        click(lines, 2, 0, 6);
        ExpirationDateDialog expiration = Ui.await(ExpirationDateDialog.class, d -> true);
        Ui.onEdt(() -> Program.<JFormattedTextField>field(expiration, "dateField").setValue(Rows.date(12, 31)));
        Ui.click(expiration, "accept");
        Ui.click(form, "expense");
        PurchaseExpenseForm expense = Ui.await(PurchaseExpenseForm.class, d -> true);
        Program.type(expense, "descriptionField", "Flete");
        Program.type(expense, "amountField", "50");
        Ui.click(expense, "save");
        assertEquals("expense has been recorded", Ui.answer(JOptionPane.OK_OPTION));
        finish(form);
        // Supplier 1 is stored on both the order and its line, with quantity 6, price 10.0000,
        // batch L7 and the chosen expiration.
        assertEquals("supply Semanal 1 A1 6 10.0000 1 L7 2026-12-31", TestDatabase.value("select p.estatus || ' ' || p.descripcion"
                + " || ' ' || p.proveedor_id || ' ' || r.clave || ' ' || d.cantidad::int || ' ' || d.precio || ' ' || d.proveedor_id"
                + " || ' ' || d.lote || ' ' || d.caducidad from pedido_de_compra p"
                + " join pedido_de_compra_det d on d.pedido_de_compra_id = p.id"
                + " join producto r on r.id = d.producto_id"));
        assertEquals("6 1 L7 2026-12-31", TestDatabase.value("select cantidad::int || ' ' || pedido_de_compra_id || ' ' || lote"
                + " || ' ' || caducidad from inventario where producto_id = 1 and almacen_id = 1"));
        assertEquals(6, TestDatabase.value("select cantidad::int from kardex where tipo = 'order purchase' and producto_id = 1"));
        assertEquals("Flete 1", TestDatabase.value("select descripcion || ' ' || pedido_de_compra_id from gasto_pedido_de_compra"));
        // A finished order leaves the list of orders to receive.
        awaitRows(table, 0);
    }

    /** Supplied orders 1 (A1 6 at 10, B2 2 at 5 and 4 at 5, from Lala) and 2, ready to be justified. */
    private static void supplied() throws Exception {
        // Order 1 has three lines, A1 6 × 10 = 60, B2 2 × 5 = 10 and B2 4 × 5 = 20; order 2 has
        // one A1 line of 10.
        TestDatabase.execute("INSERT INTO pedido_de_compra(fecha, tipo, estatus, descripcion, usuario_id, proveedor_id, sucursal_id)"
                + " VALUES (now(), 'blank', 'supply', 'Semanal', 1, 1, 1), (now(), 'blank', 'supply', 'Extra', 1, 1, 1);"
                + " INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id, cantidad, precio, costo, factor) VALUES"
                + " (1, 1, 6, 10, 120, 12), (1, 2, 2, 5, 5, 1), (1, 2, 4, 5, 5, 1), (2, 1, 1, 10, 10, 1)");
    }

    @Test
    void aJustifiedOrderMakesOnePurchasePerSupplierAndConditionAndIsConsulted() throws Exception {
        supplied();
        PurchaseOrderFrame orders = list("justify");
        JTable table = Program.field(orders, "table");
        assertEquals(2, table.getRowCount());
        // the most recent (2) goes back to the orders to receive
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(orders, "return");
        awaitRows(table, 1);
        assertEquals("active", TestDatabase.value("select estatus from pedido_de_compra where id = 2"));

        click(table, 2, 0, 0);
        PurchaseOrderEditor editor = awaitFrame(PurchaseOrderEditor.class);
        JTable lines = Program.field(editor, "detailTable");
        Ui.onEdt(() -> {
            // Column 0 of the first line is checked and column 1 of the third line set to 2; with
            // these edits the three lines are expected to end up in three separate purchases.
            lines.setValueAt(Boolean.TRUE, 0, 0);
            lines.editCellAt(2, 1);
            ((JTextField) lines.getEditorComponent()).setText("2");
            lines.getCellEditor().stopCellEditing();
        });
        Ui.click(editor, "generate");
        awaitRows(table, 0);
        // Purchases ordered by supplier, then condition descending: supplier 1 on credit 60
        // unpaid, supplier 1 counted 10 paid, supplier 2 counted 20 paid, each with one line; the
        // totals match order 1's lines of 60, 10 and 20.
        assertEquals("1 1 credit 60 0 1, 2 1 counted 10 10 1, 3 2 counted 20 20 1", TestDatabase.value("select string_agg(c.ticket || ' ' || c.proveedor_id"
                + " || ' ' || c.condicion_pago || ' ' || c.total::int || ' ' || c.pagado::int || ' '"
                + " || (select count(*) from compra_det d where d.compra_id = c.id), ', '"
                + " order by c.proveedor_id, c.condicion_pago desc) from compra c where c.estatus = 'active'"));
        assertEquals("justify", TestDatabase.value("select estatus from pedido_de_compra where id = 1"));

        // the justified orders of today, one opened to be seen only
        Program.menu("purchase->order->consult");
        PurchaseOrderConsultDialog consult = awaitFrame(PurchaseOrderConsultDialog.class);
        // The search button sits inside the searchCriteria component, so it is reached through two
        // field lookups.
        click(Program.field(Program.field(consult, "searchCriteria"), "searchButton"), 1, 0, 0);
        JTable found = Program.field(consult, "orderTable");
        awaitRows(found, 1);
        // Columns 1 and 2 show the order id and its description.
        assertEquals("1 Semanal", found.getValueAt(0, 1) + " " + found.getValueAt(0, 2));
        click(found, 2, 0, 0);
        PurchaseOrderForm form = awaitFrame(PurchaseOrderForm.class);
        assertEquals(3, Program.<JTable>field(form, "itemsTable").getRowCount());
        // A justified order opens with its three lines but without the finish button.
        assertFalse(Program.<Component>field(form, "finishButton").isShowing());
    }

    @Test
    void theLinePriceIsTheUnitCostWithoutTheIncludedIvaLessTheDiscount() throws Exception {
        TestDatabase.execute("INSERT INTO pedido_de_compra(fecha, tipo, estatus, sucursal_id) VALUES (now(), 'blank', 'active', 1)");
        // The single active order inserted just above.
        PurchaseOrderController controller = new PurchaseOrderController(PedidoDeCompra.findByStatus("active",
                AppContext.current.branch).get(0), AppContext.current);
        // For A1, 139.20 over 12 gives a price of 11.6000 before any IVA or discount.
        controller.addDetail(new DetailEntry(null, null, new BigDecimal("12"), new BigDecimal("139.20"), BigDecimal.ONE,
                Producto.findByCode("A1")));
        controller.addDetail(new DetailEntry(null, null, null, new BigDecimal("5"), BigDecimal.ONE, Producto.findByCode("B2")));
        String prices = "select string_agg(precio::text, ' ' order by id) from pedido_de_compra_det";
        assertEquals("11.6000 5.0000", TestDatabase.value(prices));
        // IVA only comes off the product that pays it
        controller.setIvaIncluded(true);
        // With IVA included, 11.60 / 1.16 = 10 for the taxed A1, while the untaxed B2 stays at 5.
        assertEquals("10.0000 5.0000", TestDatabase.value(prices));
        controller.setDiscount(new BigDecimal("10"));
        // The discount of 10 acts as a percentage: 10 × 0.9 = 9 and 5 × 0.9 = 4.5.
        assertEquals("9.0000 4.5000", TestDatabase.value(prices));
    }

    @Test
    void aSerialProductNeedsItsSerialsAndTheCostDetailOpensOnADoubleClick() throws Exception {
        TestDatabase.execute("INSERT INTO pedido_de_compra(fecha, tipo, estatus, usuario_id, sucursal_id)"
                + " VALUES (now(), 'blank', 'active', 1, 1)");
        click(Program.field(list("receiv"), "table"), 2, 0, 0);
        PurchaseOrderForm form = awaitFrame(PurchaseOrderForm.class);
        addLine(form, "S1", "1", "500", "");
        Ui.click(Ui.await(SerialCaptureDialog.class, d -> true), "accept");
        // Accepting with no serial is refused, and no line is written.
        assertEquals("there are not serial captured", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from pedido_de_compra_det"));
        addLine(form, "S1", "1", "500", "");
        SerialCaptureDialog capture = Ui.await(SerialCaptureDialog.class, d -> true);
        JTextField serial = Ui.find(capture, JTextField.class);
        Ui.onEdt(() -> {
            serial.setText("SN-1");
            // postActionEvent fires the field's action listeners as Enter would, which captures
            // the serial and completes the line.
            serial.postActionEvent();
        });
        JTable lines = Program.field(form, "itemsTable");
        awaitRows(lines, 1);
        Component total = Program.field(form, "totalValue");
        // A single click on the total must not open the cost detail, but a double click does; the
        // dialog is then disposed so finish can go on.
        click(total, 1, 0, 0);
        assertFalse(showing(CostDetailDialog.class));
        click(total, 2, 0, 0);
        Ui.onEdt(Ui.await(CostDetailDialog.class, d -> true)::dispose);
        finish(form);
        // Finishing stores the serial SN-1 linked to a kardex row of quantity 1.
        assertEquals("SN-1 1 order purchase", TestDatabase.value("select n.numero || ' ' || k.cantidad::int || ' ' || k.tipo"
                + " from kardex_serial s join numero_serie n on n.id = s.numero_serie_id join kardex k on k.id = s.kardex_id"));
    }
}
