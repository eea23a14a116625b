/*
 * Drives the production screens end to end through the running program and checks their effects in
 * the database and in the print folder. Each test starts the program with a temporary print folder
 * and a bread whose recipe takes 0.5 flour and 0.1 sugar per piece. It then opens a screen from
 * the menu and waits for it with awaitFrame. Key presses and clicks go straight to the components'
 * listeners, and awaitRows, printed and Ui.answer wait for the table, the files or the message the
 * program produces. Results are read back with SQL, mostly as one joined string per assertion.
 */
package com.fenvolio.bspos.production;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.common.ProductionChooser;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.production2.ManufacturingProductionOrder;
import com.fenvolio.bspos.production2.ProductionOrderFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Productions and production orders: bread (PAN, manufacturing) made of 0.5 flour (HAR, 10 in stock, cost 20)
 * and 0.1 sugar (AZU, 2 in stock, cost 30) per piece. A production moves the stock, a cancelled one moves it
 * back, and production orders are kept, finished, printed and cancelled.
 */
class ProductionTest {

    /**
     * JUnit gives each test a new empty folder, and the print folder setting points at it, so
     * printed and the file counts see only that test's files.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        // Later rows and queries refer to PAN, HAR and AZU as ids 1, 2 and 3. PAN starts with no
        // inventory row, so it only appears in stock() once something creates one.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, descripcion, tipo) VALUES ('PAN', 'Pan', 'Pan', 'manufacturing'),"
                + " ('HAR', 'Harina', 'Harina', 'product'), ('AZU', 'Azucar', 'Azucar', 'product');"
                + " INSERT INTO producto_paquete(paquete_id, producto_id, cantidad) VALUES (1, 2, 0.5), (1, 3, 0.1);"
                + " INSERT INTO producto_precio(producto_id, precio_costo) VALUES (2, 20), (3, 30);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 2, 10), (1, 3, 2)");
    }

    @AfterEach
    void stop() {
        // The settings are program-wide state, so both are reset before the program stops. This
        // keeps the next test from printing into this test's folder or using its label type.
        AppContext.settings.put("print folder", null);
        AppContext.settings.put("label type", null);
        Program.stop();
    }

    /**
     * Polls the desktop up to 200 times, 100 ms apart (about 20 seconds), for a showing internal
     * frame of the given type. The lookup runs on the EDT and passes its result out through a
     * one-element array, because a lambda cannot assign a local. If no frame appears it fails with
     * an AssertionError naming the type.
     */
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** Types the code and the quantity in the product entry, each with Enter. */
    private static void add(ProductEntryPanel entry, String code, String quantity) {
        enter(entry.getCodeField(), code);
        enter(entry.getQuantityField(), quantity);
    }

    /**
     * Sets the text on the EDT, then queues the Enter with invokeLater instead of running it at
     * once. A modal message shown by the listener therefore does not hold up the test thread,
     * which answers it afterwards with Ui.answer. The KeyEvent is handed straight to each key
     * listener rather than posted to the event queue.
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

    /**
     * Selects the first row and hands a MOUSE_CLICKED event with a click count of 2 straight to
     * the table's mouse listeners, which opens that row's record in the order screens used here.
     */
    private static void doubleClickFirstRow(JInternalFrame frame) {
        JTable table = Ui.find(frame, JTable.class);
        Ui.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    /**
     * Waits up to about 10 seconds (100 polls of 100 ms) for the first table in the frame to reach
     * the given row count. It then asserts the count, so a timeout fails showing the actual number
     * of rows.
     */
    private static void awaitRows(JInternalFrame frame, int rows) {
        JTable table = Ui.find(frame, JTable.class);
        for (int i = 0; i < 100 && table.getRowCount() != rows; i++) {
            Ui.sleep(100);
        }
        assertEquals(rows, table.getRowCount());
    }

    /**
     * Returns one string of "code quantity" pairs ordered by product id, with quantities rounded
     * to one decimal. Products without an inventory row are left out, so before any production it
     * reads "HAR 10.0, AZU 2.0" with no PAN.
     */
    private static Object stock() throws Exception {
        return TestDatabase.value("select string_agg(p.clave || ' ' || round(i.cantidad, 1), ', ' order by p.id)"
                + " from inventario i join producto p on p.id = i.producto_id");
    }

    /**
     * Sleeps before each look and retries up to 100 times (about 10 seconds) until a file whose
     * name starts with the prefix appears. If none does it returns an empty array, and the
     * callers' length assertions then fail.
     */
    private File[] printed(String prefix) {
        File[] files = {};
        for (int i = 0; i < 100 && files.length == 0; i++) {
            Ui.sleep(100);
            files = printed.toFile().listFiles((dir, name) -> name.startsWith(prefix));
        }
        return files;
    }

    @Test
    void fourBreadsAreProducedTheirComponentsLeaveAndTheirBarcodesArePrinted() throws Exception {
        // The label type is set only for this test and is cleared again in stop.
        AppContext.settings.put("label type", "brother ql800");
        Program.menu("purchase->production->manufacturing");
        ManufacturingDetailFrame frame = awaitFrame(ManufacturingDetailFrame.class);
        add(Program.field(frame, "productEntry"), "PAN", "4");
        awaitRows(frame, 1);
        Program.type(frame, "loteField", "L1");
        DateField expiry = Program.field(frame, "expirationField");
        Ui.onEdt(() -> expiry.setValue(new Date()));
        JCheckBox barcodes = Program.field(frame, "printBarcodeCheck");
        Ui.onEdt(() -> barcodes.setSelected(true));
        Ui.click(frame, "produce");
        assertEquals("operation was made", Ui.answer(JOptionPane.OK_OPTION));
        // The unit cost is traced from the recipe: 0.5 × 20 + 0.1 × 30 = 10 + 3 = 13.00 per bread,
        // for a quantity of 4.
        assertEquals("manufacturing active L1 PAN 4 13.00", TestDatabase.value("select p.tipo || ' ' || p.estatus || ' ' || p.lote"
                + " || ' ' || x.clave || ' ' || d.cantidad::int || ' ' || round(d.costo, 2) from produccion p"
                + " join produccion_det d on d.produccion_id = p.id join producto x on x.id = d.producto_id"));
        // Stock after making 4: PAN 0 + 4 = 4, HAR 10 − 4 × 0.5 = 8, AZU 2 − 4 × 0.1 = 1.6.
        assertEquals("PAN 4.0, HAR 8.0, AZU 1.6", stock());
        assertEquals("L1", TestDatabase.value("select lote from inventario where producto_id = 1"));
        // The production's kardex rows carry the same moves with signs: +4 for PAN, −2 for flour
        // and −0.4 for sugar.
        assertEquals("1 4.0, 2 -2.0, 3 -0.4", TestDatabase.value("select string_agg(producto_id || ' ' || round(cantidad, 1), ', '"
                + " order by producto_id) from kardex where tipo = 'production'"));
        assertEquals(1, printed("barcode-PAN").length);
    }

    @Test
    void aProductionIsListedAndCancelledAndItsStockMovesBack() throws Exception {
        // The production is seeded as if 4 breads had already been made. It has 2 flour and 0.4
        // sugar as component lines and 4 PAN in stock, while flour and sugar keep their setup
        // stock of 10 and 2.
        TestDatabase.execute("INSERT INTO produccion(tipo, estatus, fecha, fecha_vencimiento, usuario_id, sucursal_id) VALUES ('manufacturing', 'active', now(), current_date, 1, 1);"
                + " INSERT INTO produccion_det(produccion_id, producto_id, cantidad, costo) VALUES (1, 1, 4, 13);"
                + " INSERT INTO produccion_det_comp(produccion_det_id, producto_id, cantidad, costo) VALUES (1, 2, 2, 20), (1, 3, 0.4, 30);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 4)");
        Program.menu("purchase->production->consult");
        ProductionListPanel list = awaitFrame(ProductionListPanel.class);
        // the filter's search button answers the mouse click
        AbstractButton search = Ui.findAll(list, AbstractButton.class).stream().filter(b -> "search".equals(b.getText())).findFirst().get();
        Ui.onEdt(() -> search.dispatchEvent(new MouseEvent(search, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        awaitRows(list, 1);
        Ui.onEdt(() -> Ui.find(list, JTable.class).setRowSelectionInterval(0, 0));
        Ui.click(list, "cancel");
        assertEquals("manufacturin has been canceled", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("canceled", TestDatabase.value("select estatus from produccion"));
        // Cancelling puts the components back on top of the untouched setup stock: HAR 10 + 2 =
        // 12, AZU 2 + 0.4 = 2.4, and PAN 4 − 4 = 0.
        assertEquals("PAN 0.0, HAR 12.0, AZU 2.4", stock());
        // The reversing kardex rows are found by an operation text that carries the production id,
        // 1.
        assertEquals("1 -4.0, 2 2.0, 3 0.4", TestDatabase.value("select string_agg(producto_id || ' ' || round(cantidad, 1), ', '"
                + " order by producto_id) from kardex where operacion = 'production cancel 1'"));
        // a cancelled production is not cancelled again
        Ui.onEdt(() -> Ui.find(list, JTable.class).setRowSelectionInterval(0, 0));
        Ui.click(list, "cancel");
        assertEquals("production is canceled", Ui.answer(JOptionPane.OK_OPTION));
    }

    @Test
    void aProductionOrderIsMadeFinishedPrintedAndAnotherCancelled() throws Exception {
        Program.menu("purchase->production->order->manufacturing");
        ProductionOrderFrame orders = awaitFrame(ProductionOrderFrame.class);
        // "new" adds an order row to the list, and the double click below opens it for editing.
        Ui.click(orders, "new");
        awaitRows(orders, 1);
        doubleClickFirstRow(orders);
        ManufacturingProductionOrder order = awaitFrame(ManufacturingProductionOrder.class);
        add(Program.field(order, "entryPanel"), "PAN", "3");
        awaitRows(order, 1);
        Program.type(order, "noteField", "para el lunes");
        Ui.click(order, "finish");
        // Finishing the order writes its printout at once, as a file named after order 1.
        assertEquals(1, printed("production-order-1").length);
        assertEquals("1 manufacturing active para el lunes PAN 3", TestDatabase.value("select o.folio || ' ' || o.tipo || ' '"
                + " || o.estatus || ' ' || o.observacion || ' ' || p.clave || ' ' || d.cantidad::int from produccion_orden o"
                + " join produccion_orden_det d on d.produccion_orden_id = o.id join producto p on p.id = d.producto_id"));
        // The component lines are worked out from the recipe for 3 breads: flour 3 × 0.5 = 1.5,
        // sugar 3 × 0.1 = 0.3.
        assertEquals("2 1.5, 3 0.3", TestDatabase.value("select string_agg(producto_id || ' ' || round(cantidad, 1), ', '"
                + " order by producto_id) from produccion_orden_det_comp"));
        Ui.click(orders, "search");
        awaitRows(orders, 1);
        Ui.onEdt(() -> Ui.find(orders, JTable.class).setRowSelectionInterval(0, 0));
        Ui.click(orders, "print");
        // Printing from the list writes a second file, so the folder count reaches 2, the finish
        // printout plus this one. The wait checks the folder count rather than a prefix.
        for (int i = 0; i < 100 && printed.toFile().list().length < 2; i++) {
            Ui.sleep(100);
        }
        assertEquals(2, printed.toFile().list().length);
        // A second order, folio 2, is added as row index 1 and cancelled. The list then falls back
        // to one row.
        Ui.click(orders, "new");
        awaitRows(orders, 2);
        Ui.onEdt(() -> Ui.find(orders, JTable.class).setRowSelectionInterval(1, 1));
        Ui.click(orders, "cancel");
        awaitRows(orders, 1);
        assertEquals("2 canceled", TestDatabase.value("select folio || ' ' || estatus from produccion_orden where id = 2"));
    }

    @Test
    void componentsShortOfStockAreRefusedAndNothingIsProduced() throws Exception {
        Program.menu("purchase->production->manufacturing");
        ManufacturingDetailFrame frame = awaitFrame(ManufacturingDetailFrame.class);
        // Thirty breads need 30 × 0.5 = 15 flour against 10 in stock. The entry is refused at
        // flour with the available amount in the message, and no detail line is written.
        add(Program.field(frame, "productEntry"), "PAN", "30");
        assertEquals("insufficient stock of HAR Harina, available 10.00", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from produccion_det"));
        // requestClose is run on the EDT, as when a user closes the window.
        Ui.onEdt(frame::requestClose);
        // the production begun without products is dropped when the window closes
        for (int i = 0; i < 50 && !Long.valueOf(0).equals(TestDatabase.value("select count(*) from produccion")); i++) {
            Ui.sleep(100);
        }
        assertEquals(0L, TestDatabase.value("select count(*) from produccion"));
        // Stock is unchanged, and still has no PAN row.
        assertEquals("HAR 10.0, AZU 2.0", stock());
    }

    @Test
    void anActiveOrderIsTakenOverByAProduction() throws Exception {
        // The seed is an active order, folio 1, for 2 breads with its component lines of 1 flour
        // and 0.2 sugar.
        TestDatabase.execute("INSERT INTO produccion_orden(fecha, folio, tipo, usuario_id, estatus, sucursal_id)"
                + " VALUES (now(), 1, 'manufacturing', 1, 'active', 1);"
                + " INSERT INTO produccion_orden_det(produccion_orden_id, producto_id, cantidad) VALUES (1, 1, 2);"
                + " INSERT INTO produccion_orden_det_comp(produccion_orden_det_id, producto_id, cantidad) VALUES (1, 2, 1), (1, 3, 0.2)");
        Program.menu("purchase->production->manufacturing");
        ManufacturingDetailFrame frame = awaitFrame(ManufacturingDetailFrame.class);
        // "order of" opens a chooser, and accepting it loads order 1 into the production.
        Ui.click(frame, "order of");
        Ui.click(Ui.await(ProductionChooser.class, d -> true), "accept");
        awaitRows(frame, 1);
        // The takeover is checked in both directions: the order's status becomes "production" and
        // it records production 1. That production is in "operation" status with a line of 2 PAN.
        assertEquals("production 1 operation PAN 2", TestDatabase.value("select o.estatus || ' ' || o.produccion_id || ' '"
                + " || p.estatus || ' ' || x.clave || ' ' || d.cantidad::int from produccion_orden o join produccion p"
                + " on p.produccion_orden_id = o.id join produccion_det d on d.produccion_id = p.id join producto x on x.id = d.producto_id"));
    }

    @Test
    void closingAnOrderKeepsItsNoteAndItsType() throws Exception {
        // The order is seeded as open and without a note.
        TestDatabase.execute("INSERT INTO produccion_orden(fecha, folio, tipo, usuario_id, estatus, sucursal_id)"
                + " VALUES (now(), 1, 'manufacturing', 1, 'open', 1)");
        Program.menu("purchase->production->order->manufacturing");
        ProductionOrderFrame orders = awaitFrame(ProductionOrderFrame.class);
        Ui.click(orders, "search");
        awaitRows(orders, 1);
        doubleClickFirstRow(orders);
        ManufacturingProductionOrder order = awaitFrame(ManufacturingProductionOrder.class);
        Program.type(order, "noteField", "sin azucar");
        // Closing the window is enough to store the typed note. No save or finish is clicked, and
        // the order stays "open".
        Ui.onEdt(order::requestClose);
        assertEquals("manufacturing sin azucar open", TestDatabase.value("select tipo || ' ' || observacion || ' ' || estatus"
                + " from produccion_orden"));
    }
}
