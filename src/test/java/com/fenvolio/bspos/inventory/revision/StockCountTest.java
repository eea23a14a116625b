/*
 * Each test starts the program with three products stocked in warehouse 1 and opens the revision
 * list; awaitFrame polls the desktop until a frame of the wanted class shows. The first test
 * creates a global count and opens it by double-click. It then counts one product by scan and
 * another by editing the table, and applies the count after confirming. Finally it checks the
 * stock, the kardex rows, the disabled apply button and the refused removal. The second test
 * checks that a location count is stored only once its location is saved, and that it holds only
 * that location's products.
 */
package com.fenvolio.bspos.inventory.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.location.LocationSearchDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The stock count (inventory->existence->revision): a count of the warehouse's products is created, opened,
 * counted by scan and by editing the quantity and applied, which sets the stock to what was counted.
 */
class StockCountTest {

    /**
     * The revision list opened in open; both tests click its buttons and the first test returns to
     * it.
     */
    private RevisionFrame revisions;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // A1 has 10 in warehouse General, B2 has 5, C3 has 4; each lot came in with its kardex row
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES"
                + " ('A1', 'Arroz', 'product', true), ('B2', 'Frijol', 'product', true), ('C3', 'Cafe', 'product', true);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10), (1, 2, 5), (1, 3, 4);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 10), (2, 5), (3, 4);"
                + " INSERT INTO kardex(almacen_id, producto_id, cantidad, fecha, tipo) VALUES"
                + " (1, 1, 10, now(), 'purchase'), (1, 2, 5, now(), 'purchase'), (1, 3, 4, now(), 'purchase')");
        Program.menu("inventory->existence->revision");
        revisions = (RevisionFrame) awaitFrame(RevisionFrame.class);
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    private static JInternalFrame awaitFrame(Class<?> type) {
        // Up to 200 tries 100 ms apart, about 20 seconds, before failing with the class name.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            // The desktop's frames are read on the event thread; the one-element array carries the
            // result out of the lambda.
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** Double-clicks the first revision of the list, as the user opens it. */
    private void openFirstRevision() {
        JTable table = Ui.find(revisions, JTable.class);
        Ui.onEdt(() -> {
            // Row 0 is selected before the click so the listeners open that revision.
            table.setRowSelectionInterval(0, 0);
            // A click count of 2 makes this a double-click; the listeners are called directly
            // instead of posting the event.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    /** Scans the code: types it in the code field and presses Enter. */
    private static void scan(InventoryRevisionWindow window, String code) {
        // The scan panel's code field is reached through the window's field by name.
        JTextField field = Program.<ScanRevisionDialog>field(window, "scanPanel").getCodeField();
        Ui.onEdt(() -> {
            field.setText(code);
            // Enter is handed straight to the field's key listeners, as a key press would deliver
            // it.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    private static Object stock(String code) throws Exception {
        // Sums every inventory row of the product, so the result holds across warehouses.
        return TestDatabase.value("select sum(i.cantidad) from inventario i join producto p on p.id = i.producto_id"
                + " where p.clave = '" + code + "'");
    }

    @Test
    void aGlobalCountIsCountedAndAppliedAndCannotBeRemovedAfterwards() throws Exception {
        Ui.click(revisions, "global");
        // Polls up to about 10 seconds until the count's detail rows exist.
        for (int i = 0; i < 100 && TestDatabase.value("select count(*) from inventario_revision_det").equals(0L); i++) {
            Ui.sleep(100);
        }
        // One revision of type global in status save, with a detail row for each of the three
        // products.
        assertEquals("global save 3", TestDatabase.value("select r.tipo || ' ' || r.estatus || ' ' || count(d.id)"
                + " from inventario_revision r join inventario_revision_det d on d.inventario_revision_id = r.id"
                + " group by r.id"));

        openFirstRevision();
        InventoryRevisionWindow window = (InventoryRevisionWindow) awaitFrame(InventoryRevisionWindow.class);
        // B2 is scanned once: one counted; A1's quantity is typed in the table: 12; C3 is not counted
        scan(window, "B2");
        JTable table = Program.field(window, "table");
        Ui.onEdt(() -> {
            // the products are counted in the order of their names
            assertEquals("A1 C3 B2", table.getValueAt(0, 0) + " " + table.getValueAt(1, 0) + " " + table.getValueAt(2, 0));
            // Column 3 holds the counted quantity; row 0 is A1, so A1 is counted as 12.
            table.setValueAt(new BigDecimal("12"), 0, 3);
        });
        Ui.click(window, "apply");
        // Answers yes to the confirmation the apply asks for.
        Ui.answer(JOptionPane.YES_OPTION);
        // Polls up to about 10 seconds until the revision's status reads finish.
        for (int i = 0; i < 100 && !"finish".equals(TestDatabase.value("select estatus from inventario_revision")); i++) {
            Ui.sleep(100);
        }

        // compareTo ignores scale, so 12 matches the stored value whatever its number of decimals.
        assertEquals(0, new BigDecimal("12").compareTo((BigDecimal) stock("A1")));
        // B2 had 5 and was scanned once, so its stock becomes 1.
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) stock("B2")));
        // C3 was not counted and keeps its 4.
        assertEquals(0, new BigDecimal("4").compareTo((BigDecimal) stock("C3")));
        // Each changed product gets one kardex row with the difference: A1 goes from 10 to 12 for
        // +2, B2 from 5 to 1 for -4, and C3, unchanged, gets none.
        assertEquals("A1 2.0000, B2 -4.0000", TestDatabase.value("select string_agg(p.clave || ' ' || k.cantidad, ', '"
                + " order by p.clave) from kardex k join producto p on p.id = k.producto_id where k.tipo = 'inventory revision'"));
        // Read on the event thread: once applied, the count's apply button is disabled.
        Ui.onEdt(() -> assertFalse(Program.<javax.swing.JButton>field(window, "applyButton").isEnabled()));

        // back in the list, the applied count is not removed
        Ui.onEdt(window::doDefaultCloseAction);
        awaitFrame(RevisionFrame.class);
        Ui.onEdt(() -> Ui.find(revisions, JTable.class).setRowSelectionInterval(0, 0));
        Ui.click(revisions, "remove");
        // The removal is refused with this message, and the revision keeps its finish status.
        assertEquals("the revision is already applied", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("finish", TestDatabase.value("select estatus from inventario_revision"));
    }

    @Test
    void aLocationCountStartsOnlyWhenTheLocationsAreSaved() throws Exception {
        // Product 2, B2, is the only product placed in the new location 1.
        TestDatabase.execute("INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Pasillo 1', true, 1);"
                + " INSERT INTO producto_ubicacion(producto_id, ubicacion_id) VALUES (2, 1)");
        Ui.click(revisions, "location");
        LocationSearchDialog dialog = Ui.await(LocationSearchDialog.class, d -> true);
        // The pause gives an early insert time to happen, so the count of zero shows that nothing
        // is stored while the dialog is open.
        Ui.sleep(300);
        assertEquals(0L, TestDatabase.value("select count(*) from inventario_revision"));
        Ui.onEdt(() -> Ui.find(dialog, JTable.class).setRowSelectionInterval(0, 0));
        // Saving the selected location is what creates the count.
        Ui.click(dialog, "save");
        for (int i = 0; i < 100 && TestDatabase.value("select count(*) from inventario_revision").equals(0L); i++) {
            Ui.sleep(100);
        }
        // The count is of type location and lists only B2, the product of the selected location.
        assertEquals("location B2", TestDatabase.value("select r.tipo || ' ' || string_agg(p.clave, ',')"
                + " from inventario_revision r join inventario_revision_det d on d.inventario_revision_id = r.id"
                + " join producto p on p.id = d.producto_id group by r.id"));
    }
}
