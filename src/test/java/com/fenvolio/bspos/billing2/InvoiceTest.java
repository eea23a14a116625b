/*
 * Issues, lists and cancels electronic invoices through the real screens. Each test starts the
 * program, seeds the issuing RFC, the PAC account, one client and one product, and points the
 * stamp URL setting at a local StampServer with the same credentials. bill captures an invoice
 * through the UI, issue also answers the closing questions, and the tests then check the database
 * rows, the stored XML or acuse, and the text of the PDF print job. Each test must run start and
 * stop in that order, because the settings and the server are static and shared.
 */
package com.fenvolio.bspos.billing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.propsbs.billing.StampServer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Electronic invoices: issuing one (sales->bill->billing, stamped by the PAC stand-in), and consulting and
 * cancelling it (sales->bill->extract).
 */
class InvoiceTest {

    /**
     * Created in each start and stopped in each stop; its credentials must match the pac row for
     * stamping to succeed.
     */
    private StampServer server;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The ids used here (regime 1 for the issuer, regime 2 and use 1 for the client) follow
        // insertion order on the fresh database. The pac credentials match the server below; the
        // refused-stamp test changes the password to break that match.
        TestDatabase.execute("INSERT INTO cat_reg_impuesto(clave, descripcion) VALUES ('601', 'General'), ('612', 'Personas fisicas');"
                + " INSERT INTO cat_uso_cfdi(clave, descripcion) VALUES ('G03', 'Gastos en general');"
                + " INSERT INTO rfcs(rfc, activo, razon_social, cat_reg_impuesto_id, codigo_postal) VALUES ('EKU9003173C9', true, 'ESCUELA KEMPER', 1, '26015');"
                + " UPDATE empresa SET rfcs_id = 1;"
                + " INSERT INTO pac(usuario, contrasena) VALUES ('stamper', 'secret');"
                + " INSERT INTO cliente(nombre, rfc, razon_social, codigo_postal_fiscal, cat_reg_impuesto_id, cat_uso_cfdi_id, activo)"
                + " VALUES ('Juan Perez', 'PEJJ800101AB1', 'JUAN PEREZ', '64000', 2, 1, true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, gravado) VALUES ('A100', 'Silla', 'product', true, true)");
        // Port 0 lets the server take any free port, which getPort then reports for the URL.
        server = new StampServer(0, "stamper", "secret");
        server.start();
        AppContext.settings.put("stamp url", "http://localhost:" + server.getPort());
    }

    @AfterEach
    void stop() {
        Program.stop();
        server.stop();
        // Clearing the setting keeps a later test from calling a server that has been stopped.
        AppContext.settings.put("stamp url", null);
    }

    /** Types the text in the field and presses Enter (later, on the EDT). */
    private static void enter(JTextField field, String text) {
        // The text is set and waited for, but Enter is queued with invokeLater and not waited on.
        // The listener may open a modal dialog, which would block a waiting call. The event goes
        // straight to each KeyListener, so focus does not matter.
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    private static <T extends JInternalFrame> T frame(Class<T> type) {
        // Polls every 100 ms for up to 20 seconds and reads the desktop on the EDT; the one-slot
        // array carries the result out of the lambda.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames()).filter(type::isInstance).findFirst().orElse(null));
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** The text of the printed job of that name, open in the desktop. */
    private static String printed(String job) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            PrintJob[] found = new PrintJob[1];
            Ui.onEdt(() -> found[0] = (PrintJob) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof PrintJob && job.equals(((PrintJob) f).getJobName())).findFirst().orElse(null));
            if (found[0] != null) {
                // Only the text of page 1 is extracted, so checks against it see nothing on later
                // pages.
                PdfReader pdf = new PdfReader(found[0].getPdf());
                return new PdfTextExtractor(pdf).getTextFromPage(1);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no print job " + job);
    }

    /** Captures an invoice for client 1, two chairs at 116.00 paid in cash, and presses billing. */
    private void bill() {
        Program.menu("sales->bill->billing");
        // Accepts the RFC picker with whatever it has selected by default.
        Ui.click(Ui.await(RfcPicker.class, d -> true), "accept");
        InvoiceFrame screen = frame(InvoiceFrame.class);
        ClientPanel client = Program.field(screen, "clientPicker");
        // Client id 1 is the only client seeded.
        enter(client.getIdField(), "1");
        ProductSearch product = Program.field(screen, "codeEntry");
        enter(product.getCodeField(), "A100");
        enter(product.getQuantityField(), "2");
        // Entering the quantity opens the price dialog; at 116 each, two chairs give 2 × 116 =
        // 232.
        AmountInputDialog price = Ui.await(AmountInputDialog.class, d -> true);
        Program.type(price, "amountField", "116");
        Ui.click(price, "accept");
        Ui.click(screen, "billing");
        InvoiceDialog payment = Ui.await(InvoiceDialog.class, d -> true);
        JComboBox<?> form = Program.field(payment, "paymentFormCombo");
        // Checks that the payment dialog opens with the form of code "01" already selected.
        Ui.onEdt(() -> assertEquals("01", ((com.fenvolio.propsbs.persist.FormaDePago) form.getSelectedItem()).getCode()));
        Ui.click(payment, "accept");
    }

    /** Issues the invoice: stamped, then printed in letter format. */
    private void issue() {
        bill();
        // Ui.answer returns the message of the dialog it answers, so these lines also fix the
        // order in which the screen asks.
        assertEquals("the bill has been generated", Ui.answer(JOptionPane.OK_OPTION));
        // Answering NO to the ticket question gives the letter format.
        assertEquals("sure ticket format", Ui.answer(JOptionPane.NO_OPTION));
    }

    @Test
    void anInvoiceIsStampedSavedAndPrinted() throws Exception {
        issue();
        String uuid = (String) TestDatabase.value("select uuid from factura");
        assertNotNull(uuid);
        // The fields are serie F, folio 1, status, client 1, total 232.0000 as the column holds
        // it, one detail line, and the issuer's RFC from the joined rfcs row.
        assertEquals("F 1 active 1 232.0000 1 EKU9003173C9", TestDatabase.value("select serie || ' ' || folio || ' ' || estatus || ' ' || cliente_id"
                + " || ' ' || total || ' ' || (select count(*) from factura_det d where d.factura_id = f.id) || ' ' || r.rfc"
                + " from factura f join rfcs r on r.id = f.rfcs_emisor_id"));
        String xml = new String((byte[]) TestDatabase.value("select xml from factura"), StandardCharsets.UTF_8);
        // In the XML the total has two decimals, and the UUID matches the one saved in the table;
        // the XML is the failure message.
        assertTrue(xml.contains("UUID=\"" + uuid + "\"") && xml.contains("Rfc=\"PEJJ800101AB1\"") && xml.contains("Total=\"232.00\""), xml);
        String pdf = printed("bill-1");
        assertTrue(pdf.contains(uuid) && pdf.contains("PEJJ800101AB1"), pdf);
    }

    @Test
    void theInvoiceIsListedAndCancelled() throws Exception {
        issue();
        String uuid = (String) TestDatabase.value("select uuid from factura");
        Program.menu("sales->bill->extract");
        BillListFrame list = frame(BillListFrame.class);
        // The search button is found by its label, and the click goes straight to its
        // MouseListeners, because it reacts to mouseClicked.
        JButton search = Ui.findAll(list, JButton.class).stream().filter(b -> "search".equals(b.getText())).findFirst().get();
        Ui.onEdt(() -> {
            MouseEvent click = new MouseEvent(search, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false);
            for (MouseListener l : search.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        JTable bills = Program.field(list, "billsTable");
        Ui.onEdt(() -> {
            assertEquals(1, bills.getRowCount());
            bills.setRowSelectionInterval(0, 0);
        });
        // a PAC that did not stamp it refuses to cancel it: the invoice stays active
        StampServer other = new StampServer(0, "stamper", "secret");
        other.start();
        AppContext.settings.put("stamp url", "http://localhost:" + other.getPort());
        cancel(list);
        // The error shown carries the status code and the server's message.
        assertEquals("cant cancel bill: 400: uuid not found", Ui.answer(JOptionPane.OK_OPTION));
        other.stop();
        assertEquals("active", TestDatabase.value("select estatus from factura"));
        // Points back at the server that stamped the invoice, so the second try succeeds.
        AppContext.settings.put("stamp url", "http://localhost:" + server.getPort());
        cancel(list);
        assertEquals("bill has been canceled", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("canceled", TestDatabase.value("select estatus from factura"));
        String acuse = new String((byte[]) TestDatabase.value("select acuse from factura"), StandardCharsets.UTF_8);
        // The acuse is stored as bytes and names the UUID and reason 02, which cancel chose by
        // index.
        assertTrue(acuse.contains("<UUID>" + uuid + "</UUID>") && acuse.contains("<Motivo>02</Motivo>"), acuse);
        assertTrue(printed("acuse-1").contains(uuid));
    }

    /** Cancels the selected invoice with reason 02. */
    private static void cancel(BillListFrame list) {
        Ui.click(list, "cancel");
        assertEquals("sure cancel", Ui.answer(JOptionPane.OK_OPTION));
        CancelInvoiceDialog dialog = Ui.await(CancelInvoiceDialog.class, d -> true);
        JComboBox<?> reason = Program.field(dialog, "reasonCombo");
        // Index 1 is the second reason in the combo; the acuse check expects Motivo 02.
        Ui.onEdt(() -> reason.setSelectedIndex(1));
        Ui.click(dialog, "accept");
    }

    @Test
    void anInvoiceRefusedByTheStampingAccountIsNotSaved() throws Exception {
        // Breaks the match with the server's 'secret', so stamping fails and nothing may be saved.
        TestDatabase.execute("UPDATE pac SET contrasena = 'wrong'");
        bill();
        assertEquals("stamping account refused", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from factura"));
    }
}
