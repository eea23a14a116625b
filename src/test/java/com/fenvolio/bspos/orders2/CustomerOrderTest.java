/*
 * Drives the customer order windows against a database built by start, which adds a client, a
 * department, two products with prices and print settings, then starts the program and logs in.
 * Printed tickets land in a temporary folder, and each test checks both the files there and the
 * saved rows. The helpers start, awaitWindow, add and printed are public and static and do not
 * depend on this class's state. One test saves a request and checks its rows and its order, bar
 * and kitchen tickets; the other checks that a cancelled discount asks for no authorisation and an
 * authorised one changes every price.
 */
package com.fenvolio.bspos.orders2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.Main;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Customer orders taken in the order windows: the order rows, its ticket and the bar and kitchen tickets; the
 * discount of the whole order, authorised by a supervisor only once the discount is accepted.
 */
public class CustomerOrderTest {

    /**
     * The setting keys that start writes and stop clears; start's values array must list its
     * values in this same order and with the same length.
     */
    private static final String[] SETTINGS = {"print folder", "bar department", "bar printer", "kitchen printer", "counter customer"};

    @TempDir
    Path printed;

    /**
     * New database where the company prints comandas and prices from the lists, Ana is the counter customer, C1 (20)
     * is a drink of department 1 and T1 (50) goes to the kitchen; the program signed in as the user.
     */
    public static void start(String user, String sql, Path printed) throws Exception {
        TestDatabase.create();
        // The caller's sql is appended after the fixture, so its rows get ids that follow the
        // fixture's, such as user group 2.
        TestDatabase.execute("UPDATE empresa SET genera_comanda = true, tipo_precio = 'average';"
                + " INSERT INTO cliente(nombre, activo) VALUES ('Ana', true);"
                + " INSERT INTO departamento(nombre) VALUES ('Bebidas');"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus, departamento_id) VALUES"
                + " ('C1', 'Cafe', 'Cafe', 'product', true, 1), ('T1', 'Torta', 'Torta', 'product', true, null);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 5, 20), (2, 20, 50);" + sql);
        // Paired with SETTINGS by index: the print folder, bar department 1 (the department of
        // C1), the bar and kitchen printers, and counter customer id 1.
        String[] values = {printed.toString(), "1", "barra", "cocina", "1"};
        for (int i = 0; i < SETTINGS.length; i++) {
            AppContext.settings.put(SETTINGS[i], values[i]);
        }
        AppContext.server = false;
        new Main().startApplication();
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        // The user name is typed as both login and password.
        Ui.type(dialog, 0, user);
        Ui.type(dialog, 1, user);
        Ui.click(dialog, "accept");
        Ui.await(MainFrame.class, f -> true);
    }

    @AfterEach
    public void stop() {
        for (String key : SETTINGS) {
            AppContext.settings.put(key, null);
        }
        Program.stop();
    }

    public static BaseSaleWindow awaitWindow() {
        // Checks the desktop up to 200 times, 100 ms apart, for about 20 s. The one-element array
        // carries the frame out of the lambda, which cannot assign a local, and the frames are
        // read on the EDT.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof BaseSaleWindow && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return (BaseSaleWindow) found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no order window");
    }

    /** Types the text in the field and presses Enter, as the user does. */
    static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            // Enter is queued with invokeLater and not waited for, so the test thread stays free
            // even if a listener opens a modal dialog.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    public static void add(BaseSaleWindow window, String code, String quantity) {
        // The product entry belongs to the window's form, a SaleDialogView; each call adds one row
        // with its code and quantity.
        ProductEntryPanel entry = ((SaleDialogView) Program.field(window, "form")).getSearcher();
        enter(entry.getCodeField(), code);
        enter(entry.getQuantityField(), quantity);
    }

    /** How many files were printed with the prefix, waiting up to 10 s for the expected count. */
    public static int printed(Path folder, String prefix, int expected) {
        // Starting from an empty array means an expected count of 0 returns 0 without looking at
        // the folder. Otherwise the folder is listed every 100 ms until expected files match or
        // 100 tries pass. For example, expecting 2 when only one file is printed returns 1 after
        // about 10 s, and the assertion shows 1.
        File[] files = {};
        for (int i = 0; i < 100 && files.length < expected; i++) {
            Ui.sleep(100);
            files = folder.toFile().listFiles((dir, name) -> name.startsWith(prefix));
        }
        return files.length;
    }

    /**
     * The fixed 500 ms wait gives the window time to store a price change, since nothing is
     * polled. The prices come back in row id order, rounded and space-separated, for example
     * "20.00 50.00".
     */
    static Object prices() throws Exception {
        Ui.sleep(500);
        return TestDatabase.value("select string_agg(round(precio, 2)::text, ' ' order by id) from pedido_det");
    }

    @Test
    void aRequestIsSavedWithItsRowsAndItsBarAndKitchenTickets() throws Exception {
        // The empty extra sql keeps the fixture as it is, with the admin user.
        start("admin", "", printed);
        Program.menu("sales->order->request");
        BaseSaleWindow window = awaitWindow();
        SaleDialogView form = Program.field(window, "form");
        Ui.onEdt(() -> form.getDateField().setText("24/12/2030"));
        add(window, "C1", "2");
        add(window, "T1", "1");
        Ui.click(window, "save");
        // One bar ticket for request 1, because C1 belongs to the bar department.
        assertEquals(1, printed(printed, "bar-1-", 1));
        // Checks the status, the delivery date typed above, number 1, creator uid 1, and each row
        // as code:quantity:price at the list prices.
        assertEquals("request Ana 2030-12-24 1 1 C1:2:20.00 T1:1:50.00", TestDatabase.value("select p.estatus || ' ' || c.nombre"
                + " || ' ' || p.fecha_entrega::date || ' ' || p.numero || ' ' || p.crea_uid || ' ' || string_agg(pr.clave || ':'"
                + " || d.cantidad::int || ':' || round(d.precio, 2), ' ' order by d.id) from pedido p join cliente c on c.id = p.cliente_id"
                + " join pedido_det d on d.pedido_id = p.id join producto pr on pr.id = d.producto_id group by p.id, c.nombre"));
        // the order's ticket, and the whole order again on the split printer: it has bar and kitchen products
        assertEquals(2, printed(printed, "order-1-", 2));
        // T1 has no department, so it goes to the kitchen ticket.
        assertEquals(1, printed(printed, "kitchen-1-", 1));
        // The bar product is also recorded as a drink of order 1.
        assertEquals(1L, TestDatabase.value("select count(*) from bebida where pedido_id = 1"));
    }

    @Test
    void aCancelledDiscountAsksNoSupervisorAndAnAuthorisedOneLowersEveryPrice() throws Exception {
        // the waiter may discount up to 20% but needs a supervisor's authorisation for it
        start("mesero", "INSERT INTO grupo_de_usuario(nombre) VALUES ('Meseros');"
                + " INSERT INTO grupo_de_usuario_programa(grupo_de_usuario_id, programa_id)"
                + " SELECT 2, id FROM programa WHERE nombre = 'sales->order->order';"
                + " INSERT INTO usuario(usuario, nombre, contrasena, grupo_de_usuario_id, sucursal_id, descuento)"
                + " VALUES ('mesero', 'Mesero', md5('mesero'), 2, 1, 20)", printed);
        Program.menu("sales->order->order");
        BaseSaleWindow window = awaitWindow();
        add(window, "C1", "2");
        add(window, "T1", "1");
        // The list prices before any discount.
        assertEquals("20.00 50.00", prices());
        // The first item of the first menu opens the discount dialog; it is clicked through
        // invokeLater so the modal dialog does not block the test thread.
        SwingUtilities.invokeLater(() -> window.getJMenuBar().getMenu(0).getItem(0).doClick());
        Ui.click(Ui.await(DiscountDialog.class, d -> true), "cancel");
        Ui.sleep(1000);
        // After the cancel no dialog is showing, so no supervisor login was asked for.
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        SwingUtilities.invokeLater(() -> window.getJMenuBar().getMenu(0).getItem(0).doClick());
        DiscountDialog discount = Ui.await(DiscountDialog.class, d -> true);
        // An amount of 10 is expected to turn 20.00 into 18.00 and 50.00 into 45.00, ten percent
        // off each row.
        Program.type(discount, "amountField", "10");
        Ui.click(discount, "accept");
        // Only after the discount is accepted does a supervisor login appear, and admin authorises
        // it.
        LoginDialog supervisor = Ui.await(LoginDialog.class, d -> true);
        Ui.type(supervisor, 0, "admin");
        Ui.type(supervisor, 1, "admin");
        Ui.click(supervisor, "accept");
        assertEquals("18.00 45.00", prices());
        // taking the discount off brings back the list prices
        SwingUtilities.invokeLater(() -> window.getJMenuBar().getMenu(0).getItem(1).doClick());
        // The second item of the first menu removes the discount.
        assertEquals("20.00 50.00", prices());
    }
}
