/*
 * Runs the supplier purchase screen through three payment paths, then the cancel screen, and
 * afterwards checks the purchase, payment, stock, kardex and cash rows. open first snapshots the
 * preferences node, starts the program, seeds a supplier and a taxed product with a fixed cost,
 * and saves that supplier as the terminal's through the settings screen. stop resets the settings
 * and the session flag that single tests change, and restores the snapshot. Printed files land in
 * a temporary folder and are awaited by their name prefix. The cancel tests seed a paid purchase
 * directly in SQL.
 */
package com.fenvolio.bspos.purchase3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.pending.PurchaseSelectDialog;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.settings.SettingsFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Buying from a supplier: paid at once (goods in, payment, ticket), paid later at the cash register (pending, then
 * reopened and paid there), on credit; and cancelling a purchase by its id (goods out, payment cancelled).
 */
class PurchaseTest {

    @TempDir
    Path printed;

    /** The settings store, as it was before the test (the terminal's save writes every key of its screen). */
    private final Preferences store = Preferences.userRoot().node("com/fenvolio/bspos");
    /**
     * Key-value copy of the node, filled in open and restored in stop.
     */
    private final Map<String, String> before = new HashMap<>();

    @BeforeEach
    void open() throws Exception {
        // Taken before Program.start so the copy holds the values from before the test.
        for (String key : store.keys()) {
            before.put(key, store.get(key, null));
        }
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        // A1 costs 10 (fixed cost, no cost dialog) and pays IVA
        TestDatabase.execute("INSERT INTO proveedor(nombre, activo) VALUES ('Lala', true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, costo_fijo, gravado) VALUES ('A1', 'Leche', 'product', true, 10, true)");
        // Lala is the terminal's supplier: administration->settings->terminal saves it and logs in again
        Program.menu("administration->settings->terminal");
        SettingsFrame settings = Ui.await(SettingsFrame.class, d -> true);
        Proveedor lala = Proveedor.findById(1);
        // The supplier is set on the EDT, and then save stores it.
        Ui.onEdt(() -> Program.<ProviderField>field(settings, "providerField").setProvider(lala));
        Ui.click(settings, "save");
        // An empty EDT task waits until the events the save queued are handled before the test
        // begins.
        Ui.onEdt(() -> { });
    }

    @AfterEach
    void stop() throws Exception {
        AppContext.settings.put("print folder", null);
        // Cancel days and payAtCashRegister are changed by single tests, so they are reset here
        // for the rest.
        AppContext.settings.put("cancel days", null);
        AppContext.session.payAtCashRegister = false;
        Program.stop();
        // The node is cleared and then refilled from the snapshot, so keys added by the terminal
        // save go away; flush writes the result to the backing store.
        store.clear();
        before.forEach(store::put);
        store.flush();
    }

    /**
     * Polls up to 200 × 100 ms for a showing internal frame of the type on the main desktop.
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

    /** Opens the purchase screen and scans the product with its quantity, each with Enter. */
    private static PurchaseFrame buy(String quantity) {
        Program.menu("purchase->provider->purchase");
        PurchaseFrame frame = awaitFrame(PurchaseFrame.class);
        ProductEntryPanel entry = Program.field(frame, "productPanel");
        enter(entry.getCodeField(), "A1");
        enter(entry.getQuantityField(), quantity);
        return frame;
    }

    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** Presses "payment" and pays the amount in cash in the payment dialog. */
    private static void pay(PurchaseFrame frame, String amount) {
        Ui.click(frame, "payment");
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        JTable table = Program.field(dialog, "table");
        JTextComponent editor = Program.field(dialog, "cashField");
        // The cash cell (row 0, column 1) is selected, edited, given the amount through the cash
        // editor and committed with stopCellEditing before accept reads it.
        Ui.onEdt(() -> {
            table.changeSelection(0, 1, false, false);
            table.editCellAt(0, 1);
            editor.setText(amount);
            table.getCellEditor().stopCellEditing();
        });
        Ui.click(dialog, "accept");
    }

    private File[] awaitPrinted(String prefix) {
        File[] files = {};
        // Polls up to 100 × 100 ms; an empty array means nothing was printed.
        for (int i = 0; i < 100 && files.length == 0; i++) {
            Ui.sleep(100);
            files = printed.toFile().listFiles((dir, name) -> name.startsWith(prefix));
        }
        return files;
    }

    private static Object value(String sql) throws Exception {
        return TestDatabase.value(sql);
    }

    @Test
    void aPurchasePaidAtOnceTakesTheGoodsInPaysTheSupplierAndPrintsTheTicket() throws Exception {
        // 3 units at the fixed cost 10 make 30, paid in full.
        pay(buy("3"), "30");
        assertEquals(1, awaitPrinted("purchase-1-").length);
        assertEquals("active counted 30 30 1 A1 3", value("select c.estatus || ' ' || c.condicion_pago || ' ' || c.total::int"
                + " || ' ' || c.pagado::int || ' ' || c.proveedor_id || ' ' || p.clave || ' ' || d.cantidad::int"
                + " from compra c join compra_det d on d.compra_id = c.id join producto p on p.id = d.producto_id"));
        assertEquals("purchase 30 30", value("select g.tipo || ' ' || g.total::int || ' ' || a.importe::int"
                + " from pago_proveedor g join compra_pago_proveedor a on a.pago_proveedor_id = g.id where a.compra_id = 1"));
        assertEquals(3, value("select sum(cantidad)::int from inventario where producto_id = 1 and almacen_id = 1"));
        assertEquals(3, value("select cantidad::int from kardex where tipo = 'purchase'"));
        // Cash paid to the supplier is stored as a negative amount.
        assertEquals(-30, value("select importe::int from caja_det where tipo = 'purchase' and referencia_id = 1"));
    }

    @Test
    void aPurchasePaidAtTheCashRegisterWaitsThereAndIsReopenedAndPaid() throws Exception {
        AppContext.session.payAtCashRegister = true;
        PurchaseFrame frame = buy("2");
        Ui.click(frame, "payment");
        // The trailing number is stripped before the message is compared.
        assertEquals("go to cash register", Ui.answer(0).replaceAll(" *\\d+$", ""));
        assertEquals(1, awaitPrinted("cash-register-purchase-1-").length);
        assertEquals("pending 20", value("select estatus || ' ' || total::int from compra"));
        // Nothing is stocked while the purchase is pending, and the sum over no rows is null.
        assertEquals(null, value("select sum(cantidad) from inventario"));

        // the cashier opens it and pays it
        AppContext.session.payAtCashRegister = false;
        JMenuItem open = Program.field(frame, "openItem");
        // Clicked later on the EDT so the test thread can go on to await the selection dialog.
        SwingUtilities.invokeLater(open::doClick);
        PurchaseSelectDialog pending = Ui.await(PurchaseSelectDialog.class, d -> true);
        Ui.click(pending, "accept");
        // 2 × 10 = 20 pays the reopened purchase.
        pay(frame, "20");
        assertEquals(1, awaitPrinted("purchase-1-").length);
        assertEquals("active 20", value("select estatus || ' ' || pagado::int from compra"));
        // Paying records a notification that carries the screen's menu path and purchase id 1.
        assertEquals("purchase->provider->purchase 1", value("select nombre_menu || ' ' || transaccion_id from notificacion"));
        assertEquals(2, value("select sum(cantidad)::int from inventario"));
    }

    @Test
    void aCreditPurchaseWithCostsWithoutIvaIsOwedInFull() throws Exception {
        PurchaseFrame frame = buy("1");
        Ui.onEdt(() -> ((AbstractButton) Program.field(frame, "creditRadio")).setSelected(true));
        // With the check off, the cost 10 is taken without IVA, so the credit total becomes 10 ×
        // 1.16 = 11.60.
        Ui.onEdt(() -> ((AbstractButton) Program.field(frame, "ivaCheck")).setSelected(false));
        pay(frame, "0");
        assertEquals(1, awaitPrinted("purchase-1-").length);
        assertEquals("active credit 11.60 0", value("select estatus || ' ' || condicion_pago || ' ' || round(total, 2)"
                + " || ' ' || pagado::int from compra"));
        assertEquals(0L, value("select count(*) from pago_proveedor"));
        assertEquals(1, value("select sum(cantidad)::int from inventario"));
    }

    /** An active purchase of 3 A1 paid with payment 1 (30 in cash), made the given days ago. */
    private static void purchased(int daysAgo) throws Exception {
        // daysAgo goes straight into the interval to backdate the purchase; the rows mirror a paid
        // purchase of 3 × 10 with its payment and cash line.
        TestDatabase.execute("INSERT INTO compra(fecha, estatus, condicion_pago, total, pagado, proveedor_id, empresa_id, sucursal_id)"
                + " VALUES (now() - interval '" + daysAgo + " days', 'active', 'counted', 30, 30, 1, 1, 1);"
                + " INSERT INTO compra_det(compra_id, producto_id, cantidad, precio, total) VALUES (1, 1, 3, 10, 30);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 3);"
                + " INSERT INTO pago_proveedor(fecha, tipo, total, proveedor_id, empresa_id, forma_de_pago_id, sucursal_id, usuario_id)"
                + " VALUES (now(), 'purchase', 30, 1, 1, 1, 1, 1);"
                + " INSERT INTO compra_pago_proveedor(compra_id, pago_proveedor_id, importe) VALUES (1, 1, 30);"
                + " INSERT INTO caja_det(fecha, tipo, forma_de_pago_id, importe, referencia_id, usuario_id, sucursal_id)"
                + " VALUES (now(), 'purchase', 1, -30, 1, 1, 1)");
    }

    /** Types the id (without Enter) in the cancel screen and presses "cancel". */
    private static void cancelPurchase(String id) {
        Program.menu("purchase->provider->cancel purchase");
        PurchaseCancelFrame frame = awaitFrame(PurchaseCancelFrame.class);
        Program.type(frame, "idField", id);
        Ui.click(frame, "cancel");
    }

    @Test
    void aCancelledPurchaseTakesItsGoodsOutAndItsPaymentBack() throws Exception {
        purchased(0);
        cancelPurchase("1");
        // The first dialog asks for confirmation, and the second reports the cancellation with the
        // id at its end.
        assertEquals("sure cancel document", Ui.answer(0));
        assertEquals("document has been canceled", Ui.answer(0).replaceAll(" *\\d+$", ""));
        // Stock goes back from 3 to 0, and a kardex row of -3 reverses the purchase.
        assertEquals("canceled 0", value("select c.estatus || ' ' || i.cantidad::int from compra c, inventario i"));
        assertEquals(-3, value("select cantidad::int from kardex where tipo = 'purchase'"));
        assertEquals(true, value("select fecha_cancelacion is not null from pago_proveedor"));
        // The cancellation cash row of +30 offsets the -30 that was paid.
        assertEquals(30, value("select importe::int from caja_det where tipo = 'cancellation'"));
    }

    @Test
    void aPurchaseOlderThanTheCancelDaysIsNotCancelled() throws Exception {
        // Only 2 days are allowed, while the purchase is 5 days old.
        AppContext.settings.put("cancel days", "2");
        purchased(5);
        cancelPurchase("1");
        assertEquals("exceed the days for a cancellation", Ui.answer(0));
        // Gives any work after the refusal time to run before the test checks that nothing
        // changed.
        Ui.sleep(500);
        assertEquals("active 3", value("select c.estatus || ' ' || i.cantidad::int from compra c, inventario i"));
        assertEquals(null, value("select fecha_cancelacion from pago_proveedor"));
    }
}
