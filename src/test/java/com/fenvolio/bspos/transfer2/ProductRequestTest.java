/*
 * Checks product requests between branches against a database holding a second branch, Norte, with
 * its warehouse and product A1. The first test fills the request screen through its code and
 * quantity fields and saves it. The second inserts requests from three branches, opens the send
 * screen's request list, finishes one request and then marks another for transfer. Frames are
 * found by polling the desktop on the event thread, and Enter is delivered by calling the key
 * listeners directly.
 */
package com.fenvolio.bspos.transfer2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.transfer.send.TransferSendFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Product requests between branches: this branch asks for products (a pending request), and a pending request
 * of another branch, seen from the transfer's "request" button, is finished without a transfer, and a marked one is
 * taken to the transfer.
 */
class ProductRequestTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // These inserts rely on the existing branch and warehouse having id 1 and Norte getting id
        // 2.
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Norte', true, true, 2);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A1', 'Arroz', 'product', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private static JInternalFrame awaitFrame(Class<?> type) {
        // Up to 200 × 100 ms, about 20 s. Only a frame that is showing counts, and the search runs
        // on the event thread.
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

    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            // Enter is passed straight to the key listeners, queued after the setText above.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    @Test
    void aRequestForProductsIsSentPending() throws Exception {
        Program.menu("purchase->transfer->request");
        ProductRequestDialog request = (ProductRequestDialog) awaitFrame(ProductRequestDialog.class);
        ProductEntryPanel entry = Program.field(request, "quantityField");
        enter(entry.getCodeField(), "A1");
        enter(entry.getQuantityField(), "5");
        // the same product again adds to its row
        enter(entry.getCodeField(), "A1");
        enter(entry.getQuantityField(), "2");
        JTable table = Program.field(request, "productTable");
        Ui.onEdt(() -> assertEquals(1, table.getRowCount()));
        Ui.click(request, "save");
        assertEquals("product request has been sent", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("pending 1 admin A1 7", TestDatabase.value("select s.estatus || ' ' || s.sucursal_id || ' '"
                + " || u.usuario || ' ' || p.clave || ' ' || d.cantidad::int from traspaso_solicitud s"
                + " join usuario u on u.id = s.usuario_id join traspaso_solicitud_det d on d.traspaso_solicitud_id = s.id"
                + " join producto p on p.id = d.producto_id"));
    }

    @Test
    void aPendingRequestOfAnotherBranchIsFinishedFromTheTransferScreen() throws Exception {
        // Requests 1, 2 and 3 belong to branches 2 (Norte), 1 (this one) and 3 (Sur), each
        // pending, with 3, 4 and 5 of A1.
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Sur', 1);"
                + " INSERT INTO traspaso_solicitud(fecha, sucursal_id, usuario_id, estatus) VALUES"
                + " (now(), 2, 1, 'pending'), (now(), 1, 1, 'pending'), (now(), 3, 1, 'pending');"
                + " INSERT INTO traspaso_solicitud_det(traspaso_solicitud_id, producto_id, cantidad) VALUES (1, 1, 3), (2, 1, 4), (3, 1, 5)");
        Program.menu("purchase->transfer->send");
        TransferSendFrame send = (TransferSendFrame) awaitFrame(TransferSendFrame.class);
        Ui.click(send, "request");
        TransferDialog requests = Ui.await(TransferDialog.class, d -> true);
        JTree tree = Program.field(requests, "requestTree");
        // only the other branches' requests are listed: root, Norte, its request, Sur, its request
        Ui.onEdt(() -> {
            assertEquals(5, tree.getRowCount());
            assertEquals("Norte", tree.getPathForRow(1).getLastPathComponent().toString());
            // Row 2 is Norte's request, id 1, which is the one finished next.
            tree.setSelectionRow(2);
        });
        Ui.click(requests, "finish");
        assertEquals("sure you want to finish the request", Ui.answer(JOptionPane.YES_OPTION));
        // Four rows after the finish: root, Norte with no request left, Sur and Sur's request, so
        // row 3 below is Sur's request.
        Ui.onEdt(() -> assertEquals(4, tree.getRowCount()));
        assertEquals("finished", TestDatabase.value("select estatus from traspaso_solicitud where id = 1"));
        assertEquals("pending", TestDatabase.value("select estatus from traspaso_solicitud where id = 2"));
        // Sur's request, after Norte left without requests, is marked and taken to the transfer
        Ui.onEdt(() -> tree.startEditingAtPath(tree.getPathForRow(3)));
        Ui.onEdt(() -> Ui.find(tree, JCheckBox.class).doClick());
        Ui.click(requests, "accept");
        // its 5 A1 are missing here (no stock), and the destination becomes Sur
        assertEquals("Arroz missing 5.0000\n", Ui.answer(JOptionPane.OK_OPTION));
        JComboBox<?> branch = Program.field(send, "branchCombo");
        // The destination combo is checked by the text of its selected item.
        Ui.onEdt(() -> assertEquals("Sur", String.valueOf(branch.getSelectedItem())));
    }
}
