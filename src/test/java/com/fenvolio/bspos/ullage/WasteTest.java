/*
 * Exercises waste documents. One recorded from the waste screen lowers stock, writes a negative
 * kardex entry and prints a document, and is then cancelled by its number, putting the stock back;
 * a waste of another branch is not found by the cancel screen. Each test starts the program, sends
 * printing to a temporary folder and seeds A1 with 10 in warehouse 1, and stop clears the folder
 * setting again. Stock here is summed over all warehouses, so Norte's inventory counts too.
 */
package com.fenvolio.bspos.ullage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Waste: recorded (stock out, document printed) and cancelled by its number (stock back). */
class WasteTest {

    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Set after start, so the printed document lands in the folder the test searches.
        AppContext.settings.put("print folder", printed.toString());
        // A1 has 10 in warehouse General; branch Norte has its own warehouse
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Norte', true, true, 2);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A1', 'Arroz', 'product', true);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 10);"
                + " INSERT INTO kardex(almacen_id, producto_id, cantidad, fecha, tipo) VALUES (1, 1, 10, now(), 'purchase')");
    }

    @AfterEach
    void stop() {
        // Cleared so nothing later prints into this test's removed temporary folder.
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Polls the main desktop on the event thread up to 200 times, 100 ms apart, for a showing
     * internal frame of the type, and fails after about 20 seconds.
     */
    private static JInternalFrame awaitFrame(Class<?> type) {
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /**
     * Sets the text on the event thread, then queues an Enter press handed straight to each key
     * listener, returning without waiting for it.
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

    private static Object stock() throws Exception {
        // No warehouse filter: the other-branch test adds 5 in warehouse 2, so the sum there is 10
        // + 5 = 15.
        return TestDatabase.value("select sum(cantidad)::int from inventario where producto_id = 1");
    }

    /** Types the number in the cancel screen and presses cancel. */
    private static SaleCancelFrame cancel(Object id) {
        // Opens a new cancel screen on each call; its confirmation and result messages are left
        // for the caller to answer.
        Program.menu("inventory->ullage->cancel");
        SaleCancelFrame cancel = (SaleCancelFrame) awaitFrame(SaleCancelFrame.class);
        Program.type(cancel, "idField", String.valueOf(id));
        Ui.click(cancel, "cancel");
        return cancel;
    }

    @Test
    void aWasteIsRecordedAndCancelledByItsNumber() throws Exception {
        Program.menu("inventory->ullage->ullage");
        SaleFrame waste = (SaleFrame) awaitFrame(SaleFrame.class);
        Program.type(waste, "descriptionField", "roto");
        ProductEntryPanel entry = Program.field(waste, "codeInput");
        enter(entry.getCodeField(), "A1");
        // Code then quantity, each with Enter, puts 3 of A1 on the waste.
        enter(entry.getQuantityField(), "3");
        Ui.click(waste, "save");
        // The test cannot tell when saving ends, so it polls up to about 10 seconds for an active
        // waste.
        for (int i = 0; i < 100 && !"active".equals(TestDatabase.value("select estatus from merma")); i++) {
            Ui.sleep(100);
        }
        // Only an active waste of branch 1 matches.
        assertEquals("roto A1 3", TestDatabase.value("select m.descripcion || ' ' || p.clave || ' ' || d.cantidad::int"
                + " from merma m join merma_det d on d.merma_id = m.id join producto p on p.id = d.producto_id"
                + " where m.estatus = 'active' and m.sucursal_id = 1"));
        // 10 less the 3 wasted leaves 7.
        assertEquals(7, stock());
        // The waste's kardex entry is -3.
        assertEquals(-3, TestDatabase.value("select cantidad::int from kardex where tipo = 'ullage'"));
        File[] documents = {};
        // The document may print after the save, so the folder is polled for a file with the
        // ullage- prefix.
        for (int i = 0; i < 100 && documents.length == 0; i++) {
            Ui.sleep(100);
            documents = printed.toFile().listFiles((dir, name) -> name.startsWith("ullage-"));
        }
        assertEquals(1, documents.length);

        // The waste's id is the number typed in the cancel screen.
        Object id = TestDatabase.value("select id from merma");
        cancel(id);
        // Two messages in order: the confirmation, answered YES, then the result, answered OK.
        assertEquals("sure you want to cancel", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("document has been canceled", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("canceled", TestDatabase.value("select estatus from merma"));
        // The 3 return: 7 + 3 = 10.
        assertEquals(10, stock());
    }

    @Test
    void aWasteOfAnotherBranchIsNotCancelled() throws Exception {
        // An active waste of 2 by branch 2 from warehouse 2, where 5 are in stock; inventory row 2
        // is the one just inserted.
        TestDatabase.execute("INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (2, 1, 5);"
                + " INSERT INTO merma(sucursal_id, usuario_id, fecha, estatus) VALUES (2, 1, now(), 'active');"
                + " INSERT INTO merma_det(merma_id, producto_id, cantidad, precio_unitario, almacen_id, inventario_id)"
                + " VALUES (1, 1, 2, 0, 2, 2)");
        cancel(1);
        // Another branch's waste is reported as not existing; status stays active and stock stays
        // at 10 + 5 = 15.
        assertEquals("document not exist", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("active", TestDatabase.value("select estatus from merma"));
        assertEquals(15, stock());
    }
}
