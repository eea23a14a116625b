/*
 * Runs a touch sale end to end. Setup seeds a counter customer and one product with 10 in stock,
 * points the print folder to a temporary directory and turns on the drawer pulse. The test touches
 * the product, types its price on the keypad, pays cash in the payment dialog, then polls the
 * database and the folder. The waits poll with sleeps because the screens open and the rows appear
 * asynchronously to the test thread.
 */
package com.fenvolio.bspos.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.sale.SaleDialogFactory;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The touch sale of the menu: a product touched on the panel, its price typed on the keypad (the company's
 * prices are manual), paid in cash: the sale's rows, the stock that leaves, the ticket and the drawer pulse.
 */
class TouchSaleTest {

    /**
     * The temporary folder given as the print folder; the ticket PDF and the drawer log are looked
     * for here.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        AppContext.settings.put("open cash drawer", "true");
        // Product A1 has base price 10, cost 8 and 10 units in its inventory and inventory detail
        // rows, so selling one unit leaves 9.
        TestDatabase.execute("INSERT INTO cliente_estatus(nombre, contado, credito, activo) VALUES ('Normal', true, true, true);"
                + " INSERT INTO cliente(nombre, activo, cliente_estatus_id) VALUES ('Mostrador', true, 1);"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('A1', 'Arroz', 'Arroz 1 kg', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 10)");
        // the counter customer, as the login reads it from the setting "counter customer"
        AppContext.current.defaultClient = Cliente.findById(1);
    }

    @AfterEach
    void stop() {
        // Both settings are cleared so the print folder and the drawer pulse do not carry into
        // later tests.
        AppContext.settings.put("print folder", null);
        AppContext.settings.put("open cash drawer", null);
        Program.stop();
    }

    /**
     * Polls the desktop's internal frames on the EDT up to 200 times, 100 ms apart (about 20 s),
     * for a showing SaleDialogFactory. The one-element array carries the result out of the lambda.
     */
    private static SaleDialogFactory awaitSale() {
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof SaleDialogFactory && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return (SaleDialogFactory) found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no touch sale");
    }

    @Test
    void aTouchedProductIsPaidAndLeavesTheStockWithItsTicket() throws Exception {
        Program.menu("sales->sale->touch sale");
        SaleDialogFactory sale = awaitSale();
        AbstractButton product = Ui.findAll(sale, AbstractButton.class).stream().filter(b -> "A1".equals(b.getName()))
                .findFirst().get();
        // Clicked later on the EDT so the test thread stays free to await the keypad that the
        // click opens.
        SwingUtilities.invokeLater(product::doClick);
        QuantityDialog keypad = Ui.await(QuantityDialog.class, d -> true);
        // The typed 15 replaces the base price of 10, so the subtotal and the sale's unit price
        // are 15.00.
        Program.type(keypad, "entryField", "15");
        Ui.click(keypad, "accept");
        JTable lines = ((TicketPanel) Program.field(sale, "form")).getDetailsTable();
        // The detail row may appear after the keypad closes, so this waits up to 50 × 100 ms for
        // it.
        for (int i = 0; i < 50 && lines.getRowCount() == 0; i++) {
            Ui.sleep(100);
        }
        assertEquals(1, lines.getRowCount());
        assertTrue(SessionStarter.customerDisplay.getText().contains("SUBTOTAL $     15.00"),
                SessionStarter.customerDisplay.getText());

        Ui.click(sale, "payment");
        PaymentDialog payment = Ui.await(PaymentDialog.class, d -> true);
        JTable table = Program.field(payment, "table");
        JTextComponent cash = Program.field(payment, "cashField");
        // Row 0, column 1 is put in edit and the 20 is typed into the cash editor. stopCellEditing
        // commits it to the table; without it the amount would stay in the editor.
        Ui.onEdt(() -> {
            table.changeSelection(0, 1, false, false);
            table.editCellAt(0, 1);
            cash.setText("20");
            table.getCellEditor().stopCellEditing();
        });
        Ui.click(payment, "accept");

        // Waits for the active sale: quantity 1, with the unit price and the total both 15.00.
        assertEquals("1 15.00 15.00", awaitValue("select d.cantidad::int || ' ' || d.precio_unitario::numeric(8,2) || ' '"
                + " || v.total::numeric(8,2) from venta v join venta_det d on d.venta_id = v.id where v.estatus = 'active'"));
        assertEquals(9, TestDatabase.value("select sum(cantidad)::int from inventario where producto_id = 1"));
        File[] tickets = {};
        // The ticket may be written after the sale is stored, so the folder is checked up to 100
        // times, 100 ms apart, for a .pdf.
        for (int i = 0; i < 100 && tickets.length == 0; i++) {
            Ui.sleep(100);
            tickets = printed.toFile().listFiles((dir, name) -> name.endsWith(".pdf"));
        }
        assertEquals(1, tickets.length);
        assertTrue(new File(printed.toFile(), "cash-drawer.log").isFile());
    }

    /**
     * Sleeps before each query and stops at the first non-null value or after 100 tries (about 10
     * s). It then returns null, which the caller's assertEquals reports.
     */
    private static Object awaitValue(String sql) throws Exception {
        Object value = null;
        for (int i = 0; i < 100 && value == null; i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return value;
    }
}
