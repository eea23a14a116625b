/*
 * Drives the counter sale window, which start opens for each test. Products are entered by setting
 * the code and quantity fields and handing Enter to their key listeners, and payment goes through
 * the cash cell of the payment dialog. Outcomes are read from the sale's lines table, from
 * messages answered with Ui.answer, from the database and from files printed into a temporary
 * folder. Polling helpers wait for the lines table to fill or empty and for a query to return a
 * value, because the window's work finishes only after the calls that start it have returned.
 */
package com.fenvolio.bspos.sale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.product.buttons.ProductButton;
import com.fenvolio.bspos.product.buttons.SelectComponentsDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The counter sale (sales->sale->sale): a product scanned with its quantity at its list price (10), paid in cash, with its
 * ticket, the drawer pulse and its delivery order; then the rules it rests on: stock that does not reach, a client's credit limit, a discount.
 */
class SaleCounterTest {

    /**
     * A temporary folder for each test, used as the print folder; the ticket, the delivery order
     * and the drawer log are looked for here.
     */
    @TempDir
    Path printed;

    /**
     * The sale window opened in start, used by the helpers and by each test.
     */
    private SaleDocumentController sale;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        // With this setting on, the first test expects cash-drawer.log to appear in the print
        // folder after the cash payment.
        AppContext.settings.put("open cash drawer", "true");
        TestDatabase.execute("INSERT INTO cliente_estatus(nombre, contado, credito, activo) VALUES ('Normal', true, true, true);"
                + " INSERT INTO cliente(nombre, activo, cliente_estatus_id) VALUES ('Mostrador', true, 1);"
                + " INSERT INTO cliente(nombre, activo, cliente_estatus_id, limite_credito, saldo, plazo_credito) VALUES ('Ana', true, 1, 50, 30, 30);"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('A1', 'Arroz', 'Arroz 1 kg', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10)");
        // Client 1, Mostrador, becomes the default customer; the delivery order is expected to
        // show that name.
        AppContext.current.defaultClient = Cliente.findById(1);
        AppContext.current.priceMode = "average";
        Program.menu("sales->sale->sale");
        // Uses the awaitFrame of SaleCancelTest in the same package.
        sale = (SaleDocumentController) SaleCancelTest.awaitFrame(SaleDocumentController.class);
    }

    @AfterEach
    void stop() {
        AppContext.settings.put("print folder", null);
        AppContext.settings.put("open cash drawer", null);
        // Both settings are cleared because they are static and would carry into the next test.
        Program.stop();
    }

    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            // The KEY_PRESSED Enter is built by hand and passed to each key listener rather than
            // dispatched, so the field needs no focus. It is queued after the setText above.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** Scans the product code and its quantity, as the user adds a product. */
    private void scan(String code, String quantity) {
        // The code is entered first, then the quantity, each followed by Enter.
        InventoryLookup searcher = Program.field(sale, "searcher");
        enter(searcher.getCodeField(), code);
        enter(searcher.getQuantityField(), quantity);
    }

    private JTable lines(int rows) {
        // Polls up to 100 × 100 ms until the table has at least rows rows, and returns the table
        // either way; callers check the count themselves. lines(0) returns at once.
        JTable table = ((SaleDialogView) Program.field(sale, "form")).getDetailsTable();
        for (int i = 0; i < 100 && table.getRowCount() < rows; i++) {
            Ui.sleep(100);
        }
        return table;
    }

    /** Pays with the cash typed in the payment dialog's first row. */
    private void pay(String cash) {
        Ui.click(sale, "payment");
        PaymentDialog payment = Ui.await(PaymentDialog.class, d -> true);
        JTable table = Program.field(payment, "table");
        JTextComponent field = Program.field(payment, "cashField");
        Ui.onEdt(() -> {
            // Cell (0, 1) is selected and put into editing. The text is then set on cashField
            // while the edit is open, and stopCellEditing commits it before accept is clicked.
            table.changeSelection(0, 1, false, false);
            table.editCellAt(0, 1);
            field.setText(cash);
            table.getCellEditor().stopCellEditing();
        });
        Ui.click(payment, "accept");
    }

    /** Waits until the window is ready for another sale. */
    private void awaitCleared() {
        // lines(0) only fetches the table. The loop then waits up to about 10 s for its rows to
        // go, which is taken as the sale being finished.
        JTable lines = lines(0);
        for (int i = 0; i < 100 && lines.getRowCount() > 0; i++) {
            Ui.sleep(100);
        }
    }

    private static Object awaitValue(String sql) throws Exception {
        Object value = null;
        // Sleeps before each query, so the first read comes after 100 ms. If nothing appears
        // within 100 tries, it returns null and the caller's assertEquals fails.
        for (int i = 0; i < 100 && value == null; i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return value;
    }

    /** The company registers the delivery of its sales: the delivery order is asked for after the payment. */
    @Test
    void aScannedProductIsPaidInCashWithItsTicketAndTheDrawerOpens() throws Exception {
        // A company-wide flag on AppContext; with it on, the delivery dialog follows the payment.
        AppContext.current.company.setGenerateDeliveryOrder(true);
        scan("A1", "3");
        assertEquals(1, lines(1).getRowCount());
        // 50 is paid for a sale of 3 × 10 = 30, yet the stored amount paid below is still 30.00.
        pay("50");
        DeliverOrderDialog delivery = Ui.await(DeliverOrderDialog.class, d -> true);
        // the delivery order shows the sale's client, the counter customer
        ClientPanel client = Program.field(delivery, "infoPanel");
        Ui.onEdt(() -> assertEquals("Mostrador", Program.<JLabel>field(client, "nameLabel").getText()));
        Program.type(delivery, "noteField", "leave at the door");
        Ui.click(delivery, "accept");
        awaitCleared();

        assertEquals("active counted 30.00 30.00", awaitValue("select estatus || ' ' || condicion || ' ' || total::numeric(8,2)"
                + " || ' ' || monto_pagado::numeric(8,2) from venta where estatus = 'active'"));
        assertEquals("3 10.00 30.00", TestDatabase.value("select cantidad::int || ' ' || precio_unitario::numeric(8,2) || ' '"
                + " || total::numeric(8,2) from venta_det"));
        // The 10 in stock less the 3 sold leaves 7; the kardex row for sale 1 records the -3.
        assertEquals(7, TestDatabase.value("select cantidad::int from inventario"));
        assertEquals(-3, TestDatabase.value("select cantidad::int from kardex where operacion = 'sale 1'"));
        assertEquals("30.00 sale", TestDatabase.value("select c.importe::numeric(8,2) || ' ' || c.tipo from caja_det c"
                + " join pago p on p.id = c.referencia_id join venta_pago vp on vp.pago_id = p.id"));
        File[] tickets = {};
        // The ticket is polled for because it may be written after the database rows. The prefix
        // sale-1- ties it to sale 1.
        for (int i = 0; i < 100 && tickets.length == 0; i++) {
            Ui.sleep(100);
            tickets = printed.toFile().listFiles((dir, name) -> name.startsWith("sale-1-"));
        }
        assertEquals(1, tickets.length);
        assertTrue(new File(printed.toFile(), "cash-drawer.log").isFile());
        assertEquals("leave at the door", TestDatabase.value("select nota from embarque where venta_id = 1"));
        assertEquals(1, printed.toFile().listFiles((dir, name) -> name.startsWith("delivery-order-1-")).length);
    }

    @Test
    void aQuantityBeyondTheStockIsNotAdded() throws Exception {
        scan("A1", "12");
        // 12 is asked for against 10 in stock. Ui.answer closes the message with OK and its return
        // value is compared with the expected text.
        assertEquals("insufficient stock of A1 Arroz, requested 12.00", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0, lines(0).getRowCount());
        // count(*) comes back as a Long, hence 0L.
        assertEquals(0L, TestDatabase.value("select count(*) from venta_det"));
    }

    /** Ana owes 30 of her 50 of credit: a credit sale of 30 is refused and nothing is sold. */
    @Test
    void aCreditSaleBeyondTheClientsLimitIsRefused() throws Exception {
        Cliente ana = Cliente.findById(2);
        Ui.onEdt(() -> ((com.fenvolio.bspos.clientselect.ClientPanel) Program.field(sale, "clientSelector")).setClient(ana));
        scan("A1", "3");
        lines(1);
        Ui.onEdt(() -> ((SaleDialogView) Program.field(sale, "form")).getClientAddressField().setSelected(true));
        // 3 × 10 = 30 on top of the 30 already owed would reach 60, which is over the limit of 50.
        Ui.click(sale, "payment");
        assertEquals("not enough credit", Ui.answer(JOptionPane.OK_OPTION));
        // The sale stays in its 'operation' status and the stock stays at 10, so the refusal
        // changed neither.
        assertEquals("operation", TestDatabase.value("select estatus from venta"));
        assertEquals(10, TestDatabase.value("select cantidad::int from inventario"));
    }

    /** The user may discount up to 15 %: 20 % on the sale (operations->discount) is refused, 10 % lowers what is paid. */
    @Test
    void aDiscountWithinTheUsersAllowanceLowersTheSale() throws Exception {
        // The allowance is changed in the table, then the user is reloaded into AppContext so the
        // discount dialog checks against 15.
        TestDatabase.execute("update usuario set descuento = 15");
        AppContext.current.setUser(Usuario.findAll().get(0));
        scan("A1", "2");
        lines(1);
        discount("20");
        assertEquals("have not allowed this percentage", Ui.answer(JOptionPane.OK_OPTION));
        discount("10");
        // Waits for the 10 % discount to reach the stored total: 2 × 10 = 20, less 2.00, gives
        // 18.00. The comparison is by text because the query casts to text.
        for (int i = 0; i < 100 && !"18.00".equals(TestDatabase.value("select total::numeric(8,2)::text from venta")); i++) {
            Ui.sleep(100);
        }
        // The cash paid equals the discounted total.
        pay("18");
        awaitCleared();
        assertEquals("18.00 2.00", awaitValue("select total::numeric(8,2) || ' ' || descuento::numeric(8,2) from venta where estatus = 'active'"));
    }

    /** A kit whose component is chosen from a group: closing "select components" is refused with a message; choosing adds the kit. */
    @Test
    void aKitIsAddedWithTheComponentChosenFromItsGroup() throws Exception {
        // K1 becomes product id 2, and the producto_paquete row gives it A1 as a component in
        // group 1.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('K1', 'Kit', 'Kit arroz', 'package', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (2, 8, 12);"
                + " INSERT INTO producto_paquete(paquete_id, producto_id, cantidad, grupo, solo_uno) VALUES (2, 1, 1, 1, true)");
        scan("K1", "1");
        SelectComponentsDialog closed = Ui.await(SelectComponentsDialog.class, d -> true);
        // Queued with invokeLater so this thread can go on to Ui.answer while the close runs.
        SwingUtilities.invokeLater(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        assertEquals("the component was not selected", Ui.answer(JOptionPane.OK_OPTION));
        scan("K1", "1");
        // The predicate skips the instance closed before, so the new dialog is taken.
        ProductButton component = Ui.find(Ui.await(SelectComponentsDialog.class, d -> d != closed), ProductButton.class);
        // A MOUSE_PRESSED with button 1 is dispatched straight to the component's button; the
        // lines table is then expected to hold the kit as one row.
        SwingUtilities.invokeLater(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        assertEquals(1, lines(1).getRowCount());
        assertEquals("K1", TestDatabase.value("select p.clave from venta_det d join producto p on p.id = d.producto_id"));
    }

    private void discount(String percent) {
        // The discount item is found by position, the first menu's fourth item, so a change in the
        // menu's order would click something else.
        SwingUtilities.invokeLater(() -> sale.getJMenuBar().getMenu(0).getItem(3).doClick());
        DiscountDialog dialog = Ui.await(DiscountDialog.class, d -> true);
        Program.type(dialog, "amountField", percent);
        Ui.click(dialog, "accept");
    }
}
