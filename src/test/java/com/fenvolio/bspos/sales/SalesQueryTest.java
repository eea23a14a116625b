/*
 * Works the sales query panel against one cash sale of 3 chairs at 100, closed through sell before
 * the panel opens with its first row selected. Setup also starts a local StampServer and sends
 * printing to a temporary folder. A GreenMail SMTP server, run by its JUnit extension, receives
 * mail once the BranchMailer settings point at it. Two tests discount the sale by 50 to 250: one
 * checks the Excel export and the mailed PDF, the other a stamped invoice whose XML and printed
 * PDF show the discount. A third shows that an over-total discount and a client without e-mail are
 * refused, and stop resets every setting touched.
 */
package com.fenvolio.bspos.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.billing2.InvoiceDialog;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.propsbs.billing.InvoicePayment;
import com.fenvolio.propsbs.billing.StampServer;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.sales.SaleController;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Sales query (sales->sale->query): a cash sale of 3 chairs (300) is listed, discounted, exported to Excel, mailed and invoiced. */
class SalesQueryTest {

    /**
     * Kept static so the extension manages one server for the class. Its port is read through
     * getSmtp when the mailer settings are filled.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("tienda@example.com", "secret"));

    /**
     * Receives the printed PDFs, and is also chosen as the Excel target folder.
     */
    @TempDir
    Path folder;

    private SalesPanel panel;
    private JTable table;
    private StampServer server;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", folder.toString());
        // Client 1 has the e-mail, tax id and postal code needed for mailing and invoicing, while
        // client 2 has none, for the refused-mail case. The chair refers to catalogue row 1
        // through cat_sat_producto_id.
        TestDatabase.execute("INSERT INTO cliente(nombre, email, activo, rfc, razon_social, codigo_postal_fiscal)"
                + " VALUES ('Ana', 'ana@example.com', true, 'XEXX010101000', 'ANA', '42501'), ('Beto', null, true, null, null, null);"
                + " INSERT INTO rfcs(rfc, activo, razon_social, codigo_postal) VALUES ('EKU9003173C9', true, 'ESCUELA KEMPER', '42501');"
                + " INSERT INTO pac(usuario, contrasena) VALUES ('stamper', 'secret');"
                + " INSERT INTO cat_sat_producto(clave, descripcion) VALUES ('56101500', 'Muebles');"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, cat_sat_producto_id) VALUES ('A100', 'Silla', 'product', true, 1);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 80, 100);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 7)");
        server = new StampServer(0, "stamper", "secret");
        server.start();
        AppContext.settings.put("stamp url", "http://localhost:" + server.getPort());
        // The sale is closed before the panel opens, so onApply lists it and row 0 is ready for
        // whichever button a test clicks.
        sell(Cliente.findById(1), AppContext.current);
        panel = Program.open("sales->sale->query", SalesPanel.class);
        table = Program.field(panel, "salesTable");
        Ui.onEdt(() -> {
            panel.onApply();
            table.setRowSelectionInterval(0, 0);
        });
    }

    /** A counter sale of 3 chairs paid in cash, as the sale window closes it. */
    static void sell(Cliente client, com.fenvolio.propsbs.session.Session session) throws Exception {
        SaleController sale = new SaleController(session);
        Map<String, Object> params = new HashMap<>();
        params.put("client", client);
        sale.openSale(params);
        sale.addItem(new PriceOverride(new BigDecimal(3), Producto.findById(1)));
        params.put("pay condition", "counted");
        // False and a null issuer here, unlike SaleCancelTest, leave invoicing to
        // aListedSaleIsInvoiced. The single cash entry pays the computed total of 300.
        params.put("new payment", new InvoicePayment(false, null, "01", null, "pue",
                List.of(new PaymentEntry(sale.getTotals().getTotal(), FormaDePago.of(CashPaymentKind.CASH)))));
        sale.closeSale(params);
    }

    @AfterEach
    void stop() {
        AppContext.settings.put("print folder", null);
        // The mailer keys are set only by the tests that mail, but the settings are program-wide,
        // so all of them are reset.
        AppContext.settings.put(BranchMailer.HOST_SETTING, null);
        AppContext.settings.put(BranchMailer.PORT_SETTING, null);
        AppContext.settings.put(BranchMailer.USER_SETTING, null);
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, null);
        AppContext.settings.put("stamp url", null);
        Program.stop();
        server.stop();
    }

    /**
     * Returns discount and total as integers joined by a space, for example "0 300" before and "50
     * 250" after a discount of 50.
     */
    private static String sale() throws Exception {
        return String.valueOf(TestDatabase.value("select descuento::int || ' ' || total::int from venta"));
    }

    /**
     * The dialog takes an amount, not a percent: 50 lowers 300 to 250.
     */
    private void discount(String amount) {
        Ui.click(panel, "discount");
        AmountInputDialog dialog = Ui.await(AmountInputDialog.class, d -> true);
        Program.type(dialog, "amountField", amount);
        Ui.click(dialog, "accept");
    }

    @Test
    void aListedSaleIsDiscountedExportedAndMailed() throws Exception {
        Ui.onEdt(() -> assertEquals(1, table.getRowCount()));
        discount("50");
        // 300 - 50 = 250. The update may land after the dialog closes, so the loop polls up to
        // about 5 seconds.
        for (int i = 0; i < 50 && !"50 250".equals(sale()); i++) {
            Ui.sleep(100);
        }
        assertEquals("50 250", sale());

        // Row 0 is selected again before each action, since the discount may have refreshed the
        // table.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(panel, "create exel");
        JDialog save = Ui.await(JDialog.class, d -> Ui.find(d, JFileChooser.class) != null);
        JFileChooser chooser = Ui.find(save, JFileChooser.class);
        Ui.onEdt(() -> {
            // The folder itself is chosen, and the export is read back from "venta 1.xlsx" inside
            // it.
            chooser.setSelectedFile(folder.toFile());
            chooser.approveSelection();
        });
        assertEquals("the exel was create", Ui.answer(JOptionPane.OK_OPTION));
        try (XSSFWorkbook book = new XSSFWorkbook(new File(folder.toFile(), "venta 1.xlsx"))) {
            // Row 2, column 4 of the first sheet holds the total as text, 250 after the discount,
            // and row 5, column 2 holds the product name.
            assertEquals(250, new BigDecimal(book.getSheetAt(0).getRow(1).getCell(3).getStringCellValue()).intValue());
            assertEquals("Silla", book.getSheetAt(0).getRow(4).getCell(1).getStringCellValue());
        }

        // Points the mailer at the extension's SMTP port with the account configured on it.
        AppContext.settings.put(BranchMailer.HOST_SETTING, "localhost");
        AppContext.settings.put(BranchMailer.PORT_SETTING, String.valueOf(mail.getSmtp().getPort()));
        AppContext.settings.put(BranchMailer.USER_SETTING, "tienda@example.com");
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, "secret");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(panel, "send");
        // No declines the ticket format. The second message confirms sending, and
        // waitForIncomingEmail then waits up to 10 seconds for one message.
        assertEquals("ticket format", Ui.answer(JOptionPane.NO_OPTION));
        assertEquals("send sale", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(mail.waitForIncomingEmail(10_000, 1));
        MimeMessage received = mail.getReceivedMessages()[0];
        assertEquals("ana@example.com", received.getAllRecipients()[0].toString());
        // The second body part must be the PDF attachment.
        MimeMultipart parts = (MimeMultipart) received.getContent();
        assertTrue(parts.getBodyPart(1).isMimeType("application/pdf"));
    }

    /** Invoicing the listed sale, discounted 50: stamped by the PAC stand-in for the sale's 250, linked to the sale and printed with its discount. */
    @Test
    void aListedSaleIsInvoiced() throws Exception {
        discount("50");
        for (int i = 0; i < 50 && !"50 250".equals(sale()); i++) {
            Ui.sleep(100);
        }
        Ui.click(panel, "billing");
        assertEquals("sure billing note", Ui.answer(JOptionPane.YES_OPTION));
        // The RFC picker and the invoice dialog are accepted as shown, and stamping goes to the
        // local server.
        Ui.click(Ui.await(RfcPicker.class, d -> true), "accept");
        Ui.click(Ui.await(InvoiceDialog.class, d -> true), "accept");
        assertEquals("the bill has been generated", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("sure ticket format", Ui.answer(JOptionPane.NO_OPTION));
        // Only an invoice with a uuid counts. It must be active and linked to a sale now marked as
        // invoiced.
        assertEquals("active true", TestDatabase.value("select f.estatus || ' ' || v.facturada from factura f"
                + " join factura_venta fv on fv.factura_id = f.id join venta v on v.id = fv.venta_id where f.uuid is not null"));
        assertEquals(250, ((Number) TestDatabase.value("select total from factura")).intValue());
        String xml = new String((byte[]) TestDatabase.value("select xml from factura"), StandardCharsets.UTF_8);
        // The XML keeps the subtotal of 300 and lists the discount of 50 separately, for a total
        // of 250.
        assertTrue(xml.contains("SubTotal=\"300.00\"") && xml.contains("Descuento=\"50.00\"") && xml.contains("Total=\"250.00\""), xml);
        // the printed invoice (bill-1-*.pdf), read once the printer has written it
        String text = "";
        // Reading is retried up to about 5 seconds until the page text contains "Total:". Indexing
        // [0] fails while no file exists and reading fails on an incomplete file, and the catch
        // absorbs both.
        for (int i = 0; i < 50 && !text.contains("Total:"); i++) {
            Ui.sleep(100);
            try {
                text = new PdfTextExtractor(new PdfReader(folder.toFile().listFiles((d, n) -> n.startsWith("bill-1-"))[0].getPath())).getTextFromPage(1);
            } catch (Exception notYet) {
                // not written yet
            }
        }
        // the footer names the discount, and the only total printed is the invoice's
        assertTrue(text.contains("Descuento: 50.00") && text.contains("Total: 250.00") && !text.contains("Total: 300.00"), text);
    }

    /** The discount cannot pass the sale's total; a client without e-mail gets no mail. */
    @Test
    void aDiscountAboveTheTotalAndAMailWithoutAddressAreRefused() throws Exception {
        // 301 is one above the total of 300 and is refused, leaving the sale at "0 300".
        discount("301");
        assertEquals("indicate a valid amount", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("0 300", sale());

        // The sale is moved to the client without e-mail and the query is rerun, so the selected
        // row carries that client.
        TestDatabase.execute("update venta set cliente_id = 2");
        AppContext.settings.put(BranchMailer.HOST_SETTING, "localhost");
        AppContext.settings.put(BranchMailer.PORT_SETTING, String.valueOf(mail.getSmtp().getPort()));
        Ui.onEdt(() -> {
            panel.onApply();
            table.setRowSelectionInterval(0, 0);
        });
        Ui.click(panel, "send");
        assertEquals("ticket format", Ui.answer(JOptionPane.NO_OPTION));
        assertEquals("client without valid email", Ui.answer(JOptionPane.OK_OPTION));
        // Only host and port are set for this case, and no message may reach the server.
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
