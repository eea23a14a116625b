/*
 * Each test starts the program with one product and one undelivered delivery of 3 units, sold and
 * handed over at branch 1, then opens the deliveries list from the menu. The list has a thread
 * named "delivery refresh", which the tests find by name and interrupt so it refreshes at once or,
 * after closing, ends. One test opens a row's detail with a double click and marks the delivery
 * handed over. Another checks that an already delivered one is refused, and a third sees a new
 * delivery appear and the thread end once the list closes.
 */
package com.fenvolio.bspos.delivery2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Deliveries to hand over at this branch: seen in detail, marked delivered, refreshed while the list is open. */
class DeliveryTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // a sale of Matriz to be handed over at Matriz: 3 of A1
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo) VALUES ('A1', 'Arroz', 'product');"
                + " INSERT INTO entrega(fecha, entregado, sucursal_id, sucursal_entrega_id, usuario_id) VALUES (now(), false, 1, 1, 1);"
                + " INSERT INTO entrega_det(entrega_id, producto_id, cantidad) VALUES (1, 1, 3)");
    }

    @AfterEach
    void stop() {
        // a closed list stops its refresh thread, woken here
        for (JInternalFrame f : MainFrame.desktop.getAllFrames()) {
            // The cast expects every desktop frame to be a delivery list, as these tests open no
            // other internal frame.
            Ui.onEdt(((DeliveryListPanel) f)::requestClose);
        }
        Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("delivery refresh")).forEach(Thread::interrupt);
        Program.stop();
    }

    /** Presses the list's "delivered" button (the filter's check box has the same text). */
    private static void markDelivered(DeliveryListPanel list) {
        // invokeLater returns at once, so the test thread is free to answer any message the click
        // shows.
        SwingUtilities.invokeLater(Program.<AbstractButton>field(list, "deliveredButton")::doClick);
    }

    private static DeliveryListPanel openList() {
        Program.menu("sales->sale->deliveries");
        // Polls the desktop up to 200 times at 100 ms for a showing list.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof DeliveryListPanel && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return (DeliveryListPanel) found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no delivery list");
    }

    private static int rows(DeliveryListPanel list) {
        int[] n = new int[1];
        // The row count is read on the event thread and passed out through a one-element array.
        Ui.onEdt(() -> n[0] = Program.<JTable>field(list, "table").getRowCount());
        return n[0];
    }

    @Test
    void aDeliveryIsSeenAndHandedOver() throws Exception {
        DeliveryListPanel list = openList();
        JTable table = Program.field(list, "table");
        assertEquals(1, rows(list));
        SwingUtilities.invokeLater(() -> { // the detail is a modal dialog
            table.setRowSelectionInterval(0, 0);
            // A MOUSE_CLICKED at (5,5) with a click count of 2, a double click, is handed straight
            // to each mouse listener of the table.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        DeliveryDetailDialog detail = Ui.await(DeliveryDetailDialog.class, d -> true);
        JTable lines = Program.field(detail, "detailTable");
        // The detail row reads code, name and a quantity with two decimals.
        assertEquals("A1 Arroz 3.00", lines.getValueAt(0, 0) + " " + lines.getValueAt(0, 1) + " " + lines.getValueAt(0, 2));
        assertEquals(String.class, lines.getColumnClass(0));
        assertEquals(BigDecimal.class, lines.getColumnClass(2));
        // The detail is disposed before the list is used again.
        Ui.onEdt(detail::dispose);

        markDelivered(list);
        // Waits up to 10 s for the handed-over delivery to leave the list.
        for (int i = 0; i < 100 && rows(list) > 0; i++) {
            Ui.sleep(100);
        }
        assertEquals(0, rows(list));
        // The delivery is marked delivered with user 1 as the one who handed it over.
        assertEquals("true 1", TestDatabase.value("select entregado || ' ' || usuario_entrega_id from entrega"));
    }

    @Test
    void aDeliveredOneIsNotMarkedAgain() throws Exception {
        // Already delivered before the list opens, so the test ticks the delivered filter and runs
        // the search again to get a row to select.
        TestDatabase.execute("UPDATE entrega SET entregado = true");
        DeliveryListPanel list = openList();
        JCheckBox delivered = Program.field(list, "deliverCheckBox");
        Ui.onEdt(() -> {
            delivered.setSelected(true);
            list.onApply();
            Program.<JTable>field(list, "table").setRowSelectionInterval(0, 0);
        });
        markDelivered(list);
        assertEquals("is already delivered", Ui.answer(JOptionPane.OK_OPTION));
        Ui.onEdt(() -> { }); // the button's work is done
        // The refused click leaves the handing user empty.
        assertEquals(null, TestDatabase.value("select usuario_entrega_id from entrega"));
    }

    @Test
    void theOpenListRefreshesItselfUntilItIsClosed() throws Exception {
        DeliveryListPanel list = openList();
        // A second delivery inserted after the list opened can show only after a refresh.
        TestDatabase.execute("INSERT INTO entrega(fecha, entregado, sucursal_id, sucursal_entrega_id, usuario_id) VALUES (now(), false, 1, 1, 1)");
        Thread refresher = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("delivery refresh")).findFirst().orElseThrow();
        refresher.interrupt(); // wakes the refresh now instead of in 30 s
        // Polls up to 10 s for the second row.
        for (int i = 0; i < 100 && rows(list) < 2; i++) {
            Ui.sleep(100);
        }
        assertEquals(2, rows(list));
        // The list is closed first, so the interrupt that follows wakes a thread whose list is
        // gone; join waits up to 10 s for it to end.
        Ui.onEdt(list::requestClose);
        refresher.interrupt();
        refresher.join(10_000);
        assertEquals(false, refresher.isAlive());
    }
}
