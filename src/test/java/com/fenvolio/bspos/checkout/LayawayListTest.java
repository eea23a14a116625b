/*
 * Runs the layaway list screens against one seeded layaway: 3 chairs in two lines (1 and 2 at 100,
 * total 300) with 100 paid, a client, an issuer RFC, stamping credentials and 7 chairs in stock. A
 * local StampServer and a temporary print folder are put into AppContext.settings before each test
 * and taken out after it. The tests take goods out and pay in full with an invoice, cancel from
 * administration, turn the layaway to credit through LayawayService, and open its detail and
 * payments.
 */
package com.fenvolio.bspos.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.propsbs.billing.StampServer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.service.layaway.LayawayService;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Layaways (sales->separate->payment / administration): a layaway of 3 chairs (1 + 2, 300) with 100 paid, written
 * as rows; its chairs are in stock (7).
 */
class LayawayListTest {

    /**
     * JUnit makes a new temporary folder for each test; it receives the printed files that the
     * tests list.
     */
    @TempDir
    Path printed;

    private StampServer server;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO rfcs(rfc, activo, razon_social, codigo_postal) VALUES ('EKU9003173C9', true, 'ESCUELA KEMPER', '42501');"
                + " INSERT INTO pac(usuario, contrasena) VALUES ('stamper', 'secret');"
                + " INSERT INTO cliente(nombre, rfc, razon_social, codigo_postal_fiscal, activo) VALUES ('Ana', 'XEXX010101000', 'ANA', '42501', true);"
                + " INSERT INTO cat_sat_producto(clave, descripcion) VALUES ('56101500', 'Muebles');"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, gravado, cat_sat_producto_id) VALUES ('A100', 'Silla', 'product', true, true, 1);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 7);"
                + " INSERT INTO apartado(fecha, fecha_vencimiento, estatus, total, cliente_id, usuario_id, sucursal_id)"
                + " VALUES (now() - interval '1 minute', current_date + 30, 'in force', 300, 1, 1, 1);"
                + " INSERT INTO apartado_det(apartado_id, producto_id, cantidad, precio, total) VALUES (1, 1, 1, 100, 100), (1, 1, 2, 100, 200);"
                + " INSERT INTO pago(fecha, tipo, total, cliente_id, usuario_id, sucursal_id) VALUES (now(), 'separate', 100, 1, 1, 1);"
                + " INSERT INTO apartado_pago(apartado_id, pago_id, importe) VALUES (1, 1, 100)");
        // Port 0 lets the server take a free port, which getPort then reads; the user and password
        // match the seeded pac row.
        server = new StampServer(0, "stamper", "secret");
        server.start();
        AppContext.settings.put("stamp url", "http://localhost:" + server.getPort());
        AppContext.settings.put("print folder", printed.toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        server.stop();
        // The settings are cleared so nothing later points at the stopped server or the removed
        // folder.
        AppContext.settings.put("stamp url", null);
        AppContext.settings.put("print folder", null);
    }

    private static SeparateListPanel open(String path) {
        SeparateListPanel panel = Program.open(path, SeparateListPanel.class);
        // onApply loads the list, and the first row is selected because the panel's buttons act on
        // the selected layaway.
        Ui.onEdt(panel::onApply);
        JTable table = Program.field(panel, "table");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        return panel;
    }

    /** Answers the option panes until the one whose message is that text. */
    private static void answerUntil(String last) {
        // Answers at most 10 panes with YES, so an unexpected run of dialogs fails instead of
        // looping.
        for (int i = 0; i < 10; i++) {
            if (last.equals(Ui.answer(JOptionPane.YES_OPTION))) {
                return;
            }
        }
        throw new AssertionError("no message " + last);
    }

    private static Object value(String sql) throws Exception {
        return TestDatabase.value(sql);
    }

    /** 50 more is paid (compost); the desk takes one chair out (sold, out of stock), then the rest is paid, invoiced: the layaway is settled. */
    @Test
    void takeOutThenPayInvoiced() throws Exception {
        SeparateListPanel panel = open("sales->separate->payment");
        Ui.click(panel, "compost");
        LayawayTest.pay(Ui.await(PaymentDialog.class, d -> true), "50");
        // Waits up to 5 seconds for the 50 payment to be written before going on.
        for (int i = 0; i < 50 && value("SELECT pago_id FROM apartado_pago WHERE importe = 50") == null; i++) {
            Ui.sleep(100);
        }
        // The first row is selected again before the next action.
        Ui.onEdt(() -> ((JTable) Program.field(panel, "table")).setRowSelectionInterval(0, 0));

        Ui.click(panel, "take out");
        RemoveDetailsDialog remove = Ui.await(RemoveDetailsDialog.class, d -> true);
        JTable details = Program.field(remove, "detailTable");
        // Column 0 of the first detail line is the check that marks it for taking out.
        Ui.onEdt(() -> details.setValueAt(true, 0, 0));
        Ui.click(remove, "accept");
        // NO declines the invoice, so the chair taken out is sold without one.
        assertEquals("sure billing separate", Ui.answer(JOptionPane.NO_OPTION));
        answerUntil("operation was made");
        assertEquals("removed", value("SELECT estatus FROM apartado_det WHERE id = 1"));
        // The take-out leaves a third detail row of -1; stock drops from 7 to 6, and sale folio 1
        // for 100 is made.
        assertEquals(0, new BigDecimal(-1).compareTo((BigDecimal) value("SELECT cantidad FROM apartado_det WHERE id = 3")));
        assertEquals(0, new BigDecimal(6).compareTo((BigDecimal) value("SELECT cantidad FROM inventario")));
        assertEquals(1, value("SELECT folio FROM venta WHERE total = 100"));

        Ui.onEdt(() -> ((JTable) Program.field(panel, "table")).setRowSelectionInterval(0, 0));
        Ui.click(panel, "payment");
        // 100 + 50 are already paid, so 150 settles the 300 total.
        LayawayTest.pay(Ui.await(PaymentDialog.class, d -> true), "150");
        assertEquals("sure billing separate", Ui.answer(JOptionPane.YES_OPTION));
        Ui.click(Ui.await(RfcPicker.class, d -> true), "accept");
        answerUntil("operation was made");

        assertEquals("settled", value("SELECT estatus FROM apartado"));
        assertEquals(0, new BigDecimal(300).compareTo((BigDecimal) value("SELECT SUM(importe) FROM apartado_pago")));
        // The second sale, for 200, covers the two remaining chairs; it must carry an invoice
        // uuid.
        assertEquals(2, value("SELECT folio FROM venta WHERE total = 200"));
        assertNotNull(value("SELECT f.uuid FROM factura f JOIN venta v ON v.factura_id = f.id WHERE v.total = 200"));
        assertEquals(0, new BigDecimal(4).compareTo((BigDecimal) value("SELECT cantidad FROM inventario")));
        // Stock is 7 - 1 - 2 = 4, and the kardex holds the same -3.
        assertEquals(0, new BigDecimal(-3).compareTo((BigDecimal) value("SELECT SUM(cantidad) FROM kardex")));
        String files = Arrays.toString(printed.toFile().list());
        // A sale note, a payment note and an invoice must each have been printed.
        assertTrue(files.contains("sale-") && files.contains("payment-") && files.contains("bill-"), files);
    }

    /** Administration: print the note; cancel with an observation, the row then reads so; a cancelled layaway can't be cancelled again. */
    @Test
    void cancelFromAdministration() throws Exception {
        SeparateListPanel panel = open("sales->separate->administration");
        Ui.click(panel, "print");
        // Waits up to 5 seconds for the note to appear in the folder.
        for (int i = 0; i < 50 && printed.toFile().list().length == 0; i++) {
            Ui.sleep(100);
        }
        assertTrue(Arrays.toString(printed.toFile().list()).contains("layaway-1"));
        Ui.click(panel, "cancel");
        assertEquals("sure cancel separate", Ui.answer(JOptionPane.YES_OPTION));
        // After the confirmation an input pane asks for the observation. Setting its input value
        // and then its value on the event thread ends it as if OK were pressed with that text.
        JOptionPane input = Ui.find(Ui.awaitMessage(), JOptionPane.class);
        SwingUtilities.invokeLater(() -> {
            input.setInputValue("changed her mind");
            input.setValue(JOptionPane.OK_OPTION);
        });
        for (int i = 0; i < 50 && !"canceled".equals(value("SELECT estatus FROM apartado")); i++) {
            Ui.sleep(100);
        }
        assertEquals("canceled", value("SELECT estatus FROM apartado"));
        assertEquals("changed her mind", value("SELECT observacion FROM apartado"));
        // Column 3 of the list shows the status.
        Ui.onEdt(() -> assertEquals("canceled", ((JTable) Program.field(panel, "table")).getValueAt(0, 3)));

        Ui.onEdt(() -> ((JTable) Program.field(panel, "table")).setRowSelectionInterval(0, 0));
        Ui.click(panel, "cancel");
        Ui.answer(JOptionPane.YES_OPTION);
        // The second cancel is confirmed, then refused with a message because the layaway is no
        // longer in force.
        assertEquals("the separate is not in force", Ui.answer(JOptionPane.OK_OPTION));
    }

    /** Turned to credit: a credit sale of its lines, the paid 100 counted, the rest owed by the client; goods out. */
    @Test
    void toCreditMakesACreditSale() throws Exception {
        Apartado apartado = Apartado.load(1);
        // The service is called directly with all of the layaway's lines, not through a screen.
        new LayawayService(apartado, AppContext.current).toCredit("to credit", apartado.getDetails());
        assertEquals("credit", value("SELECT estatus FROM apartado"));
        assertEquals("credit", value("SELECT condicion FROM venta"));
        assertEquals(0, new BigDecimal(100).compareTo((BigDecimal) value("SELECT monto_pagado FROM venta WHERE total = 300")));
        // The client owes 300 - 100 = 200, and all 3 chairs leave stock (7 to 4).
        assertEquals(0, new BigDecimal(200).compareTo((BigDecimal) value("SELECT saldo FROM cliente")));
        assertEquals(0, new BigDecimal(4).compareTo((BigDecimal) value("SELECT cantidad FROM inventario")));
    }

    /** Detail from the list (double click): its lines and total; "compost" shows its payments. */
    @Test
    void detailShowsLinesAndPayments() {
        SeparateListPanel panel = open("sales->separate->payment");
        JTable table = Program.field(panel, "table");
        // A double click at (5, 5) falls on the first row.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        ApartadoDetailDialog detail = Ui.await(ApartadoDetailDialog.class, d -> true);
        // The 300.00 total and the two lines are the seeded ones.
        assertEquals("300.00", ((ValueLabel) Program.field(detail, "totalLabel")).getText());
        assertEquals(2, ((JTable) Program.field(detail, "detailTable")).getRowCount());
        Ui.click(detail, "compost");
        LayawayPaymentsFrame payments = Ui.await(LayawayPaymentsFrame.class, d -> true);
        // Only the seeded 100 payment exists, so one row totals 100.00.
        assertEquals("100.00", ((ValueLabel) Program.field(payments, "totalLabel")).getText());
        assertEquals(1, ((JTable) Program.field(payments, "paymentsTable")).getRowCount());
    }
}
