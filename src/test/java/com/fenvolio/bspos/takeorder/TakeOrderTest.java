/*
 * Tests the order calls screen, reusing CustomerOrderTest's setup and helpers. Setup seeds one
 * active call list with detail rows for client 1 (Ana) and client 2 (Beto), with printed orders
 * going to a JUnit temp directory. One test takes Ana's call, adds an item in the sale window and
 * saves, then checks the printout, the detail rows and the order. The other skips both calls
 * across two openings of the screen. It checks that an already-called row is refused and that the
 * list closes once every row is called. calls() renders each detail row as taken:user:order in id
 * order.
 */
package com.fenvolio.bspos.takeorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.orders2.BaseSaleWindow;
import com.fenvolio.bspos.orders2.CustomerOrderTest;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Order calls: today's clients called one by one; a taken one gets its order, a skipped one none, and the calls close. */
class TakeOrderTest {

    /**
     * JUnit creates and removes this directory; the saved order's printout is looked for here.
     */
    @TempDir
    Path printed;

    /**
     * Only its stop is used; the start is a static call.
     */
    private final CustomerOrderTest orders = new CustomerOrderTest();

    @BeforeEach
    void open() throws Exception {
        // today's calls: Ana (the counter customer) and Beto
        CustomerOrderTest.start("admin", "INSERT INTO cliente(nombre, activo) VALUES ('Beto', true);"
                + " INSERT INTO toma_pedido(fecha, sucursal_id, usuario_id, estatus) VALUES (now(), 1, 1, 'active');"
                + " INSERT INTO toma_pedido_det(toma_pedido_id, cliente_id) VALUES (1, 1), (1, 2)", printed);
    }

    @AfterEach
    void stop() {
        orders.stop();
    }

    /**
     * Polls the main desktop up to 200 times, 100 ms apart, for the showing call list.
     */
    private static TakeOrderDialog openCalls() {
        Program.menu("sales->order->take order");
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof TakeOrderDialog && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return (TakeOrderDialog) found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no order calls");
    }

    private static int selected(TakeOrderDialog calls) {
        int[] row = new int[1];
        Ui.onEdt(() -> row[0] = Program.<JTable>field(calls, "table").getSelectedRow());
        return row[0];
    }

    private static Object calls() throws Exception {
        // For example, "true:1:1" means taken by user 1 with order 1; a missing user or order
        // shows as 0, because a null inside || would make the whole row null.
        return TestDatabase.value("select string_agg(tomado || ':' || coalesce(usuario_id, 0) || ':' || coalesce(pedido_id, 0), ' '"
                + " order by id) from toma_pedido_det");
    }

    @Test
    void aTakenCallOpensTheTouchOrderWindowForItsClientAndKeepsItsOrder() throws Exception {
        TakeOrderDialog calls = openCalls();
        Ui.click(calls, "take");
        BaseSaleWindow window = CustomerOrderTest.awaitWindow();
        Ui.onEdt(() -> assertEquals("Ana", Program.<ClientPanel>field(window, "clientSelector").getClient().getName()));
        // Taking Ana's call moves the selection on to row 1, Beto.
        assertEquals(1, selected(calls));
        CustomerOrderTest.add(window, "T1", "1");
        Ui.click(window, "save");
        // The save prints the order, and CustomerOrderTest.printed must report 1 for the order-1-
        // prefix.
        assertEquals(1, CustomerOrderTest.printed(printed, "order-1-", 1));
        // Ana's row is taken by user 1 with order 1; Beto's row is untouched.
        assertEquals("true:1:1 false:0:0", calls());
        assertEquals("active Ana", TestDatabase.value("select p.estatus || ' ' || c.nombre from pedido p join cliente c on c.id = p.cliente_id"));
        // the call's window closes with its order saved
        Ui.onEdt(() -> assertFalse(window.isShowing()));
    }

    @Test
    void aSkippedCallHasNoOrderACalledOneIsNotTakenAgainAndTheCallsCloseWhenAllAreMade() throws Exception {
        TakeOrderDialog calls = openCalls();
        Ui.click(calls, "skip");
        // A skip opens no window to wait for, so a fixed 500 ms pause comes before reading the
        // database.
        Ui.sleep(500);
        // Ana's row is marked called by user 1 with no order.
        assertEquals("true:1:0 false:0:0", calls());
        assertEquals(1, selected(calls));
        // Beto is still to be called: the calls stay open
        Ui.onEdt(calls::requestClose);
        // The list stays active because Beto's row has not been called yet.
        assertEquals("active", TestDatabase.value("select estatus from toma_pedido"));

        calls = openCalls();
        Ui.click(calls, "take");
        // The reopened list selects Ana's row again, which is already called, so taking it is
        // refused with this message.
        assertEquals("already take order", Ui.answer(JOptionPane.OK_OPTION));
        JTable table = Program.field(calls, "table");
        // Selects only Beto's row, clearing any other selection.
        Ui.onEdt(() -> table.changeSelection(1, 0, false, false));
        Ui.click(calls, "skip");
        Ui.sleep(500);
        assertEquals("true:1:0 true:1:0", calls());
        Ui.onEdt(calls::requestClose);
        // With both rows called, closing sets the list to closed, and no skip has created an
        // order.
        assertEquals("closed", TestDatabase.value("select estatus from toma_pedido"));
        assertEquals(0L, TestDatabase.value("select count(*) from pedido"));
    }
}
