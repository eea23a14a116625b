/*
 * Drives the transfer screens of the running program and checks the database afterwards: sending
 * to branch Norte, supplying another branch's pending request, refusing a product without stock,
 * receiving a transfer in part and reconciling one already received. Each test starts the program
 * and seeds it in open, reaches its screen through Program.menu and waits for it with awaitFrame.
 * Typing and double-clicks are done by helpers that hand synthetic key and mouse events straight
 * to the components' listeners. Tickets print into a per-test temporary folder set in the settings
 * and cleared again in stop, and stock is measured on product 1 in warehouse 1 only.
 */
package com.fenvolio.bspos.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.W.reconcile.ReconcileFrame;
import com.fenvolio.bspos.W.transfer.TransferFrame;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.transfer.send.TransferSendFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Transfers between branches: one sent to another branch (stock out, ticket printed), one sent to this branch
 * received in part (stock in), and one this branch sent reconciled (what was not received comes back).
 */
class TransferTest {

    /**
     * JUnit makes a new directory for each test; the send test looks in it for the printed ticket.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Set after start and before any screen prints, so the ticket is written where the send
        // test looks for it.
        AppContext.settings.put("print folder", printed.toString());
        // branch Norte with its warehouse; A1 has 10 in warehouse General of Matriz, B2 has none
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Norte', true, true, 2);"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES"
                + " ('A1', 'Arroz', 'Arroz 1 kg', 'product', true), ('B2', 'Frijol', 'Frijol 1 kg', 'product', true);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 10);"
                + " INSERT INTO kardex(almacen_id, producto_id, cantidad, fecha, tipo) VALUES (1, 1, 10, now(), 'purchase')");
    }

    @AfterEach
    void stop() {
        // Cleared so nothing printed after this test goes into its removed temporary folder.
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Polls the main desktop up to 200 times, 100 ms apart (about 20 seconds), for a showing
     * internal frame of the type. The frame list is read on the event thread, and the one-element
     * array carries the result out of the lambda, which cannot assign a local variable.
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

    /** Types the code and the quantity in the product entry, each with Enter, as the user adds a product. */
    private static void add(ProductEntryPanel entry, String code, String quantity) {
        enter(entry.getCodeField(), code);
        enter(entry.getQuantityField(), quantity);
    }

    /**
     * Sets the text on the event thread, then queues an Enter key press handed to every key
     * listener of the field without giving it focus. invokeLater returns without waiting, so the
     * test thread stays free to answer a message the press opens, as in the insufficient-stock
     * test.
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

    /** Double-clicks the first row of the frame's table. */
    private static void openFirstRow(JInternalFrame frame) {
        // The selection is set before the click, and the click count of 2 makes the event a double
        // click; it goes straight to each mouse listener within the same event-thread task.
        JTable table = Ui.find(frame, JTable.class);
        Ui.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    private static Object stock() throws Exception {
        // Only warehouse 1 counts, so stock moved into Norte's warehouse is not added.
        return TestDatabase.value("select sum(cantidad)::int from inventario where producto_id = 1 and almacen_id = 1");
    }

    /**
     * Opens the send screen and selects the combo item whose text equals the branch name. The scan
     * starts at index 1, so item 0 is never chosen, and an unknown name leaves the selection as it
     * was.
     */
    private static TransferSendFrame openSendTo(String branch) {
        Program.menu("purchase->transfer->send");
        TransferSendFrame send = (TransferSendFrame) awaitFrame(TransferSendFrame.class);
        JComboBox<?> combo = Program.field(send, "branchCombo");
        Ui.onEdt(() -> {
            for (int i = 1; i < combo.getItemCount(); i++) {
                if (branch.equals(String.valueOf(combo.getItemAt(i)))) {
                    combo.setSelectedIndex(i);
                }
            }
        });
        return send;
    }

    @Test
    void aTransferIsSentToTheOtherBranchAndItsStockLeaves() throws Exception {
        TransferSendFrame send = openSendTo("Norte");
        add(Program.field(send, "productEntry"), "A1", "4");
        JTextField note = Program.field(send, "noteField");
        Ui.onEdt(() -> note.setText("urgente"));
        Ui.click(send, "send");
        assertEquals("transfer has been sent", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("urgente", TestDatabase.value("select observacion from traspaso"));
        // Status, origin branch 1, destination branch 2, code, quantity and supplied quantity are
        // joined into one string, so the whole row is checked at once.
        assertEquals("sent 1 2 A1 4 4", TestDatabase.value("select t.estatus || ' ' || t.sucursal_origen_id || ' '"
                + " || t.sucursal_destino_id || ' ' || p.clave || ' ' || d.cantidad::int || ' ' || d.surtido::int"
                + " from traspaso t join traspaso_det d on d.traspaso_id = t.id join producto p on p.id = d.producto_id"));
        // 10 in stock less the 4 sent leaves 6.
        assertEquals(6, stock());
        // The transfer's kardex entry is negative: 4 units leaving warehouse 1.
        assertEquals(-4, TestDatabase.value("select cantidad::int from kardex where tipo = 'transfer'"));
        // the ticket is printed once the message is closed
        File[] tickets = {};
        // Waits up to about 10 seconds for a file named with the prefix of transfer 1.
        for (int i = 0; i < 100 && tickets.length == 0; i++) {
            Ui.sleep(100);
            tickets = printed.toFile().listFiles((dir, name) -> name.startsWith("transfer-1-"));
        }
        // Exactly one file: the ticket must be printed once only.
        assertEquals(1, tickets.length);
    }

    @Test
    void aPickedRequestOfAnotherBranchIsSuppliedByTheTransfer() throws Exception {
        // Branch 2, Norte, has a pending request for 3 of A1.
        TestDatabase.execute("INSERT INTO traspaso_solicitud(fecha, sucursal_id, usuario_id, estatus) VALUES (now(), 2, 1, 'pending');"
                + " INSERT INTO traspaso_solicitud_det(traspaso_solicitud_id, producto_id, cantidad) VALUES (1, 1, 3)");
        // the destination becomes the requesting branch
        TransferSendFrame send = openSendTo("Matriz");
        // This dialog is the transfer2 class, not this package's TransferDialog that the receive
        // and reconcile tests open from the menu.
        Ui.click(send, "request");
        com.fenvolio.bspos.transfer2.TransferDialog requests = Ui.await(com.fenvolio.bspos.transfer2.TransferDialog.class, d -> true);
        JTree tree = Program.field(requests, "requestTree");
        // the request's check box is ticked
        Ui.onEdt(() -> {
            // Row 2 is the request under the root and branch rows; its check box is ticked through
            // the tree's cell editor, and the edit is then stopped.
            tree.startEditingAtPath(tree.getPathForRow(2));
            ((JCheckBox) tree.getCellEditor().getTreeCellEditorComponent(tree, tree.getPathForRow(2).getLastPathComponent(),
                    true, false, true, 2)).setSelected(true);
            tree.stopEditing();
        });
        Ui.click(requests, "accept");
        // The send waits until the request dialog is gone, so it uses the picked request.
        Ui.await(JFrame.class, f -> !requests.isShowing());
        Ui.click(send, "send");
        assertEquals("transfer has been sent", Ui.answer(JOptionPane.OK_OPTION));
        // The request is marked supplied by branch 1, the sender.
        assertEquals("supplied 1", TestDatabase.value("select estatus || ' ' || sucursal_surte_id from traspaso_solicitud"));
        // 3 supplied is the quantity the request asked for.
        assertEquals("2 3", TestDatabase.value("select t.sucursal_destino_id || ' ' || d.surtido::int"
                + " from traspaso t join traspaso_det d on d.traspaso_id = t.id"));
        // 10 less the 3 supplied leaves 7.
        assertEquals(7, stock());
    }

    @Test
    void aProductWithoutStockIsRefusedAndAStockTakenMeanwhileSendsNothing() throws Exception {
        TransferSendFrame send = openSendTo("Norte");
        ProductEntryPanel entry = Program.field(send, "productEntry");
        add(entry, "B2", "1");
        // B2 has no inventory row, so its entry is refused with 0.00 available.
        assertEquals("insufficient stock of B2 Frijol 1 kg, available 0.00", Ui.answer(JOptionPane.OK_OPTION));
        add(entry, "A1", "4");
        JTable items = Program.field(send, "itemTable");
        // Only A1's row is in the table; the refused B2 added none.
        Ui.onEdt(() -> assertEquals(1, items.getRowCount()));
        // another terminal sells 8 before the transfer leaves
        TestDatabase.execute("UPDATE inventario SET cantidad = 2");
        Ui.click(send, "send");
        // Stock is checked again when sending, against the database: the 2 left is less than the 4
        // listed.
        assertEquals("insufficient stock of A1 Arroz 1 kg, available 2.00", Ui.answer(JOptionPane.OK_OPTION));
        // A refused send writes nothing: no transfer, no kardex movement, and the stock stays at
        // the 2 set above.
        assertEquals(0L, TestDatabase.value("select count(*) from traspaso"));
        assertEquals(0L, TestDatabase.value("select count(*) from kardex where tipo = 'transfer'"));
        assertEquals(2, stock());
    }

    @Test
    void aTransferToThisBranchIsReceivedInPart() throws Exception {
        // Branch 2 sent 5 of A1 to branch 1, all 5 supplied.
        TestDatabase.execute("INSERT INTO traspaso(fecha, sucursal_origen_id, sucursal_destino_id, estatus)"
                + " VALUES (now(), 2, 1, 'sent');"
                + " INSERT INTO traspaso_det(traspaso_id, producto_id, cantidad, surtido) VALUES (1, 1, 5, 5)");
        Program.menu("purchase->transfer->receiv");
        // The receive menu lists transfers in this package's TransferDialog; double-clicking the
        // first row opens the receive screen.
        openFirstRow(awaitFrame(TransferDialog.class));
        TransferFrame receive = (TransferFrame) awaitFrame(TransferFrame.class);
        // Column 3 takes the received quantity: 3 of the 5 sent.
        Ui.onEdt(() -> Ui.find(receive, JTable.class).setValueAt(new BigDecimal("3"), 0, 3));
        Ui.click(receive, "receive");
        // YES confirms the receipt; the loop below then waits up to about 10 seconds for the
        // status to leave sent.
        Ui.answer(JOptionPane.YES_OPTION);
        for (int i = 0; i < 100 && "sent".equals(TestDatabase.value("select estatus from traspaso")); i++) {
            Ui.sleep(100);
        }
        assertEquals("received 3", TestDatabase.value("select t.estatus || ' ' || d.recibido::int"
                + " from traspaso t join traspaso_det d on d.traspaso_id = t.id"));
        // Warehouse 1 had 10; the 3 received raise it to 13.
        assertEquals(13, stock());
        // The receipt's kardex entry is +3, in warehouse 1.
        assertEquals(3, TestDatabase.value("select cantidad::int from kardex where tipo = 'receive' and almacen_id = 1"));
    }

    @Test
    void aReceivedTransferIsReconciledAtTheSender() throws Exception {
        // Matriz sent 5, Norte received 3: the 2 not received come back to Matriz
        TestDatabase.execute("INSERT INTO traspaso(fecha, sucursal_origen_id, sucursal_destino_id, estatus)"
                + " VALUES (now(), 1, 2, 'received');"
                + " INSERT INTO traspaso_det(traspaso_id, producto_id, cantidad, surtido, recibido) VALUES (1, 1, 5, 5, 3)");
        Program.menu("purchase->transfer->conciliate");
        openFirstRow(awaitFrame(TransferDialog.class));
        ReconcileFrame reconcile = (ReconcileFrame) awaitFrame(ReconcileFrame.class);
        // Reconciling asks for confirmation, and the status is polled the same way until it leaves
        // received.
        Ui.click(reconcile, "conciliate");
        Ui.answer(JOptionPane.YES_OPTION);
        for (int i = 0; i < 100 && "received".equals(TestDatabase.value("select estatus from traspaso")); i++) {
            Ui.sleep(100);
        }
        assertEquals("reconciled", TestDatabase.value("select estatus from traspaso"));
        // The 2 not received come back to warehouse 1: 10 + 2 = 12, with a kardex adjustment of
        // +2.
        assertEquals(12, stock());
        assertEquals(2, TestDatabase.value("select cantidad::int from kardex where tipo = 'transfer adjustment'"));
    }
}
