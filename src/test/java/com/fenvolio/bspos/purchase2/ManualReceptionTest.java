/*
 * Covers receiving goods without a prior order through the manual reception window. A product code
 * and a quantity, each entered with Enter, create an order of type manual with its line, the stock
 * and kardex rows, and a barcode label file. Labels go to a temporary folder that open sets as the
 * print folder and stop clears. Closing the window is what moves the order on to supply.
 */
package com.fenvolio.bspos.purchase2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Goods received without an order: stock in on an order of type "manual", its kardex and the barcode labels. */
class ManualReceptionTest {

    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        TestDatabase.execute("INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('A1', 'Arroz', 'Arroz 1 kg', 'product', true)");
    }

    @AfterEach
    void stop() {
        // Cleared so the setting does not keep pointing at this test's temporary folder.
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Sets the text on the EDT, then later on the EDT calls each key listener directly with an
     * Enter press, so the field reacts without focus or dispatch through the event queue.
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

    @Test
    void receivedGoodsEnterTheWarehouseWithTheirKardexAndLabels() throws Exception {
        Program.menu("purchase->order->manual");
        ManualReceptionFrame reception = Ui.await(ManualReceptionFrame.class, d -> true);
        JCheckBox print = Program.field(reception, "printBarcodeCheckBox");
        Ui.onEdt(() -> print.setSelected(true));
        ProductEntryPanel entry = Program.field(reception, "productSearch");
        enter(entry.getCodeField(), "A1");
        enter(entry.getQuantityField(), "5");
        File[] labels = {};
        // Labels are written later, so this polls up to 100 × 100 ms for a file whose name starts
        // with barcode-A1.
        for (int i = 0; i < 100 && labels.length == 0; i++) {
            Ui.sleep(100);
            labels = printed.toFile().listFiles((dir, name) -> name.startsWith("barcode-A1"));
        }
        assertEquals(1, labels.length);
        assertEquals("manual active A1 5", TestDatabase.value("select p.tipo || ' ' || p.estatus || ' ' || r.clave || ' '"
                + " || d.cantidad::int from pedido_de_compra p join pedido_de_compra_det d on d.pedido_de_compra_id = p.id"
                + " join producto r on r.id = d.producto_id"));
        // The stock row for product 1 in warehouse 1 holds the 5 units and points back to order 1.
        assertEquals("5 1", TestDatabase.value("select cantidad::int || ' ' || pedido_de_compra_id from inventario"
                + " where producto_id = 1 and almacen_id = 1"));
        assertEquals(5, TestDatabase.value("select cantidad::int from kardex where tipo = 'order purchase' and producto_id = 1"));
        // closing the window leaves the order supplied, ready to be justified
        Ui.onEdt(() -> reception.dispatchEvent(new WindowEvent(reception, WindowEvent.WINDOW_CLOSING)));
        assertEquals("supply", TestDatabase.value("select estatus from pedido_de_compra"));
    }
}
