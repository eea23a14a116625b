package com.fenvolio.bspos.order.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The workshop of the process-order tests: its processes (start 1, end 4), a client, a product, orders, and the boards' clicks. */
public final class Workshop {

    private Workshop() {
    }

    /** Processes Recepcion (start), Corte, Pulido (supervised), Entrega (end); client Ana; product V1 at 100. */
    public static void open() throws Exception {
        // Processes get ids 1 to 4, client Ana and product V1 get id 1, in insertion order. The
        // settings below and the tests rely on these ids.
        TestDatabase.execute("insert into proceso(nombre, prioridad, costo, supervisado, tipo_cobro) values"
                + " ('Recepcion', 0, 0, false, 'PER_SERVICE'), ('Corte', 10, 20, false, 'PER_UNIT'),"
                + " ('Pulido', 20, 15, true, 'PER_SERVICE'), ('Entrega', 100, 0, false, 'PER_SERVICE');"
                + "insert into cliente(nombre, activo) values ('Ana', true);"
                + "insert into producto(clave, nombre, descripcion, tipo, estatus) values ('V1', 'Vidrio', 'Vidrio', 'product', true);"
                + "insert into lista_de_precio_det(lista_de_precio_id, producto_id, precio_fijo) values (2, 1, 100)");
        // Recepcion is the start process and Entrega the end one.
        AppContext.settings.setInteger("process start", 1);
        AppContext.settings.setInteger("process end", 4);
    }

    public static void close() {
        // A null setting clears it for the next test.
        AppContext.settings.setInteger("process start", null);
        AppContext.settings.setInteger("process end", null);
    }

    /** An order of Ana in that status with one item (1.2 x 0.8) in the stage, going through the processes. */
    public static void order(String status, int stage, int... processes) throws Exception {
        // The status is concatenated into the SQL as given. currval refers to the order and the
        // item inserted just before in this same script, so all rows must go in one execute call.
        StringBuilder sql = new StringBuilder("insert into orden_proceso(fecha, fecha_entrega, cliente_id, crea_uid, sucursal_id,"
                + " estatus, total) values (now(), now() + interval '2 day', 1, 1, 1, '" + status + "', 100);"
                + "insert into orden_proceso_det(orden_proceso_id, producto_id, proceso_id, cantidad, precio, ancho, alto)"
                + " values (currval('orden_proceso_id_seq'), 1, " + stage + ", 1, 100, 1.2, 0.8);");
        // These are the item's own processes between start and end, each of quantity 1 and cost 0.
        for (int p : processes) {
            sql.append("insert into orden_proceso_det_proceso(orden_proceso_det_id, proceso_id, cantidad, costo)"
                    + " values (currval('orden_proceso_det_id_seq'), ").append(p).append(", 1, 0);");
        }
        TestDatabase.execute(sql.toString());
    }

    /** The screen of that type open on the main window's desktop. */
    public static <T extends JInternalFrame> T frame(Class<T> type) {
        // A one-element array, because the lambda cannot assign a local variable. Polls every 100
        // ms for up to 20 s; returns null on timeout.
        Object[] found = new Object[1];
        for (long end = System.currentTimeMillis() + 20_000; found[0] == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames()).filter(type::isInstance).findFirst().orElse(null));
        }
        return type.cast(found[0]);
    }

    /** Presses the mouse button (1 or 3) on the component, later on the EDT (it may open a modal dialog). */
    public static void press(Component c, int button) {
        // The event goes through dispatchEvent, so every mouse listener of the component sees it.
        // Any button other than 3 gets the button 1 mask but keeps its own button number.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, button)));
    }

    /** Clicks the component that many times, later on the EDT (it may open a modal dialog). */
    public static void click(Component c, int count) {
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                0, 5, 5, count, false, MouseEvent.BUTTON1)));
    }

    /** Chooses the item of the popup menu that is showing. */
    public static void choose(String text) {
        // Looks through every window for up to 20 s. Hidden menus also hold items, so only a
        // showing item counts. Throws AssertionError when none appears.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Ui.sleep(100)) {
            for (Window w : Window.getWindows()) {
                for (JMenuItem item : Ui.findAll(w, JMenuItem.class)) {
                    if (text.equals(item.getText()) && item.isShowing()) {
                        Ui.onEdt(item::doClick);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
