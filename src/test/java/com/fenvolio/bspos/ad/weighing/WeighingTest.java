/*
 * End-to-end tests of the weighing screens, driven through the running program against a test
 * database. Each test sets a scale file that reads 12.5 and seeds a client, a by-weight product
 * with a 0.5 kg box priced 10, and an unpriced product. It then opens a weighing from the board,
 * picks the client and presses product buttons. Results are checked by polling the weighing rows
 * and the desktop's frames, since the screens save and open windows asynchronously.
 */
package com.fenvolio.bspos.ad.weighing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.sale.SaleDialogFactory;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Weighings: a client's goods weighed on the scale (its weight read from the scale file), saved part-way,
 * continued from the board and finished into a touch sale; a cancelled tare or missing price changes nothing.
 */
class WeighingTest {

    @TempDir
    Path folder;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        Path scale = folder.resolve("scale");
        // The scale reading comes from this file, so every weighed line gets a gross weight of
        // 12.5.
        Files.writeString(scale, "12.5");
        AppContext.settings.put("scale file", scale.toString());
        // Tomate (by weight, in a box of 0.5 kg tare) costs 10 in the retail list; Papa has no price
        TestDatabase.execute("INSERT INTO cliente_estatus(nombre, contado, credito, activo) VALUES ('Normal', true, true, true);"
                + " INSERT INTO cliente(nombre, activo, cliente_estatus_id) VALUES ('Ana', true, 1);"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus, granel) VALUES"
                + " ('T1', 'Tomate', 'Tomate', 'product', true, true), ('CJ', 'Caja', 'Caja', 'product', true, false),"
                + " ('P2', 'Papa', 'Papa', 'product', true, true);"
                + " INSERT INTO envase_relacion(producto_id, envase_id, tara, por_caja) VALUES (1, 2, 0.5, false);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10);"
                + " INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, porcentaje) VALUES (2, 1, 0);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 50), (1, 2, 50);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 50), (2, 50)");
        // the counter customer, as the login reads it from the setting "counter customer"
        AppContext.current.defaultClient = Cliente.findById(1);
    }

    @AfterEach
    void stop() {
        // Settings are shared between tests, so these are cleared here and the next test starts
        // without them.
        AppContext.settings.put("scale file", null);
        AppContext.settings.put("ask missing price", null);
        Program.stop();
    }

    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        // Polls up to 200 times at 100 ms, about 20 s, for a showing frame of the type, reading
        // the desktop on the event thread. Fails the test if none appears.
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

    /** Opens a new weighing from the board of the menu and chooses the client. */
    private static WeighingWindow newWeighing() {
        Program.menu("sales->sale->weighing");
        // The board's add button, whose label has spaces around the plus, opens a new weighing
        // window.
        Ui.click(awaitFrame(WeighingBoard.class), "  +  ");
        WeighingWindow window = Ui.await(WeighingWindow.class, w -> true);
        JTextField id = ((ClientPanel) Program.field(window, "clientField")).getIdField();
        Ui.onEdt(() -> id.setText("1"));
        // Enter is fed straight to the id field's key listeners, later on the event thread, so the
        // test thread does not wait on the lookup it starts.
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(id, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : id.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        return window;
    }

    /** Presses (later) the button with that name: a product of the touch panel or a card of the board. */
    private static void press(java.awt.Container root, String name) {
        AbstractButton button = Ui.findAll(root, AbstractButton.class).stream().filter(b -> name.equals(b.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + name));
        // The click is posted instead of waited on, because it can open the modal keypad that the
        // caller answers next.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static Object awaitValue(String sql) throws Exception {
        Object value = null;
        // Up to 100 tries at 100 ms; returns null if the query still yields nothing after about 10
        // s.
        for (int i = 0; i < 100 && value == null; i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return value;
    }

    /**
     * One weighing line as containers, gross, clean and price. For the tomato that is 1 box, gross
     * 12.50 from the scale, clean 12.00 after the 0.5 tare, and price 10.00.
     */
    private static final String LINE = "select d.envases::int || ' ' || d.bruto::numeric(8,2) || ' ' || d.limpio::numeric(8,2)"
            + " || ' ' || d.precio::numeric(8,2) from peso_det d";

    /** Answers the keypad with the value, or cancels it when the value is null. */
    private static void keypad(String value) {
        QuantityDialog keypad = Ui.await(QuantityDialog.class, d -> true);
        // Even a cancel types 2 first, so the test shows that a typed but unaccepted value is
        // dropped.
        Program.type(keypad, "entryField", value == null ? "2" : value);
        if (value == null) {
            // Closing the window stands for the user cancelling the keypad.
            Ui.onEdt(() -> keypad.dispatchEvent(new WindowEvent(keypad, WindowEvent.WINDOW_CLOSING)));
        } else {
            Ui.click(keypad, "accept");
        }
        // Gives the window time to act on the answer before the caller checks the database.
        Ui.sleep(500);
    }

    @Test
    void aWeighingIsSavedContinuedAndFinishedIntoATouchSale() throws Exception {
        WeighingWindow window = newWeighing();
        press(window, "T1");
        // The first press saves the weighing. The client's name and the open status then confirm
        // its header.
        assertEquals("1 12.50 12.00 10.00", awaitValue(LINE));
        assertEquals("Ana open", TestDatabase.value("select c.nombre || ' ' || p.estatus from peso p join cliente c on c.id = p.cliente_id"
                + " where p.sucursal_id = 1"));
        // Saving part-way returns to the board, where the weighing shows as a card.
        Ui.click(window, "partial");

        WeighingBoard board = awaitFrame(WeighingBoard.class);
        // The board needs a moment to rebuild its cards before the saved one can be pressed.
        Ui.sleep(500);
        press(board, "weighing 1");
        // The card reopens the weighing in a new window, told apart from the first by identity.
        WeighingWindow again = Ui.await(WeighingWindow.class, w -> w != window);
        Ui.click(again, "finish");
        // Finishing asks for confirmation. Answering yes closes the weighing and opens the touch
        // sale with its one line.
        assertEquals("sure end weight", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("closed", awaitValue("select estatus from peso where estatus = 'closed'"));
        SaleDialogFactory sale = awaitFrame(SaleDialogFactory.class);
        Ui.onEdt(() -> assertEquals(1, ((BaseTableModel) Program.field(sale, "lines")).getRowCount()));
        Ui.sleep(500);
        // After finishing, the weighing's card stays on the board but is disabled.
        Ui.onEdt(() -> assertFalse(Ui.findAll(board, AbstractButton.class).stream()
                .filter(b -> "weighing 1".equals(b.getName())).findFirst().get().isEnabled()));
    }

    @Test
    void aCancelledMissingPriceAddsNothingAndACancelledTareKeepsTheLine() throws Exception {
        AppContext.settings.put("ask missing price", "true");
        WeighingWindow window = newWeighing();
        // With asking enabled, the unpriced product opens the keypad for a price, and cancelling
        // it saves no line.
        press(window, "P2");
        keypad(null);
        assertEquals(0L, TestDatabase.value("select count(*) from peso_det"));

        press(window, "T1");
        assertEquals("1 12.50 12.00 10.00", awaitValue(LINE));
        // A cancelled tare leaves the clean weight at 12.00. Entering 1 sets it to 11.50, which is
        // 12.50 less 1, while the containers and price stay the same.
        Ui.click(window, "tare");
        keypad(null);
        assertEquals("1 12.50 12.00 10.00", TestDatabase.value(LINE));
        Ui.click(window, "tare");
        keypad("1");
        assertEquals("1 12.50 11.50 10.00", TestDatabase.value(LINE));
    }
}
