/*
 * Tests the supplier statement and the payments-of-a-purchase dialog against one supplier's seeded
 * purchases and payments. These are inserted with fixed time offsets, so the statement's rows come
 * in a known order. The statement test reads four columns of every row into strings. It then
 * checks the selected row's balance label and the purchase that a double click opens.
 */
package com.fenvolio.bspos.purchase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Supplier Lala's account: purchase 11 on credit ten days ago (150), purchase 12 on credit today (50), payments today
 * of 150 to purchase 11 and 20 to purchase 12, and purchase 13 today (80 in cash, paid at once).
 */
class SupplierStatementTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Purchases 11, 12 and 13 become ids 1 to 3, and so do the three payments, and each link
        // pairs a purchase with the payment of the same id. Today's entries are ordered by their
        // timestamps: purchase 12 one minute ago, the 150 payment 30 seconds ago and the 20
        // payment now.
        TestDatabase.execute("insert into proveedor(nombre, activo) values ('Lala', true);"
                + "insert into compra(ticket, fecha, estatus, condicion_pago, total, pagado, proveedor_id, empresa_id, sucursal_id, usuario_id)"
                + " values (11, now() - interval '10 days', 'active', 'credit', 150, 150, 1, 1, 1, 1),"
                + " (12, now() - interval '1 minute', 'active', 'credit', 50, 20, 1, 1, 1, 1),"
                + " (13, now() - interval '2 minutes', 'active', 'counted', 80, 80, 1, 1, 1, 1);"
                + "insert into pago_proveedor(fecha, tipo, total, proveedor_id, empresa_id, forma_de_pago_id, sucursal_id, usuario_id)"
                + " values (now() - interval '30 seconds', 'purchase payment', 150, 1, 1, 1, 1, 1), (now(), 'purchase payment', 20, 1, 1, 1, 1, 1),"
                + " (now() - interval '2 minutes', 'purchase', 80, 1, 1, 1, 1, 1);"
                + "insert into compra_pago_proveedor(compra_id, pago_proveedor_id, importe) values (1, 1, 150), (2, 2, 20), (3, 3, 80)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void theStatementRunsFromTheOpeningBalanceAndOpensThePaidPurchase() throws Exception {
        Program.menu("purchase->provider->statement");
        ProviderPaymentDialog[] screen = new ProviderPaymentDialog[1];
        // Waits up to 20 seconds, polling every 100 ms, for the statement screen.
        for (long end = System.currentTimeMillis() + 20_000; screen[0] == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            Ui.onEdt(() -> screen[0] = (ProviderPaymentDialog) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof ProviderPaymentDialog).findFirst().orElse(null));
        }
        JTextField code = Program.<ProviderField>field(screen[0], "providerSelector").getCodeField();
        // Runs the code field's Enter listeners on the EDT to load supplier 1.
        Ui.onEdt(() -> {
            code.setText("1");
            for (KeyListener l : code.getKeyListeners()) {
                l.keyPressed(new KeyEvent(code, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        JTable table = Program.field(screen[0], "table");
        // The balance runs 150 (purchase 11, ten days old, carried as the previous balance) + 50 =
        // 200, then − 150 = 50 and − 20 = 30.
        List<String> rows = new ArrayList<>();
        // Each row becomes "type charge payment balance" from columns 2, 7, 8 and 9, and empty
        // cells read as null.
        Ui.onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                rows.add(table.getValueAt(i, 2) + " " + table.getValueAt(i, 7) + " " + table.getValueAt(i, 8) + " " + table.getValueAt(i, 9));
            }
        });
        // the cash purchase and its payment are not in the account: 30.00 is owed
        assertEquals(List.of("previous balance null null 150.00", "credit 50.00 null 200.00", "pay null 150.00 50.00",
                "pay null 20.00 30.00"), rows);

        // the payment's row: its totals, and a double click opens the purchase it paid
        Ui.onEdt(() -> table.setRowSelectionInterval(3, 3));
        // compareTo ignores scale, so the label matches whether it reads "-20" or "-20.00". For
        // the selected 20 payment row the label shows −20.
        assertEquals(0, new BigDecimal("-20").compareTo(new BigDecimal(Program.<ValueLabel>field(screen[0], "balanceLabel").getText())));
        // The double click is queued with invokeLater, and the PurchaseView it opens is awaited
        // below.
        SwingUtilities.invokeLater(() -> {
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        PurchaseView view = Ui.await(PurchaseView.class, d -> true);
        // The view shows purchase 12's ticket, total and paid amount. If the check fails, the
        // message lists the labels that were found.
        assertTrue(Ui.labels(view).containsAll(List.of("12", "50.00", "20.00")), Ui.labels(view).toString());
    }

    @Test
    void aPurchasesPaymentsAreShownByItsId() throws Exception {
        Program.menu("purchase->provider->purchase payments");
        JDialog ask = Ui.awaitMessage();
        JOptionPane pane = Ui.find(ask, JOptionPane.class);
        SwingUtilities.invokeLater(() -> {
            // Id 2 is purchase 12.
            pane.setInputValue("2");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        PurchaseDetailDialog dialog = Ui.await(PurchaseDetailDialog.class, d -> true);
        JTable table = Program.field(dialog, "table");
        // Purchase 12 has one payment, of 20.
        assertEquals(1, table.getRowCount());
        assertEquals("20.00", Program.<ValueLabel>field(dialog, "totalLabel").getText());
    }
}
