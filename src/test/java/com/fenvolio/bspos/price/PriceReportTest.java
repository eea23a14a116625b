/*
 * Checks the price report frame: printing a list to a PDF file and mailing it to chosen clients. A
 * GreenMail SMTP server with one user runs for the tests, and a JUnit temporary folder is set as
 * the print folder. open adds a product priced only by a 25 % rise in list 2, one client with
 * email and one without, then opens the report and selects MENUDEO. stop clears every setting the
 * tests put. The tests read the PDF back with pdfText and check its text, and check what reached
 * the mail server.
 */
package com.fenvolio.bspos.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Price report (inventory->price->report): a list's prices are printed, and mailed to the chosen clients. */
class PriceReportTest {

    /**
     * The SMTP server accepts the login that the mail test later puts in the mailer settings.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("tienda@example.com", "secret"));

    /**
     * A new folder per test, given to the program as its print folder so the printed file can be
     * found.
     */
    @TempDir
    Path printFolder;

    private PriceListFrame frame;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printFolder.toString());
        // a product without a category, as a new install has it: the report lists all
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo) VALUES ('A100', 'Refresco de cola', 'product');"
                + "INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10);"
                + "INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, porcentaje) VALUES (2, 1, 25);"
                + "INSERT INTO cliente(nombre, email, activo, sucursal_id) VALUES ('Ana', 'ana@example.com', true, 1),"
                + " ('Beto', null, true, 1)");
        Program.menu("inventory->price->report");
        // The cast relies on awaitFrame returning a frame of the class it was given.
        frame = (PriceListFrame) awaitFrame(PriceListFrame.class);
        JComboBox<?> lists = Program.field(frame, "priceListCombo");
        // Index 1 is expected to be MENUDEO, as checked next; the table then holds the one
        // product.
        Ui.onEdt(() -> lists.setSelectedIndex(1));
        JTable table = Program.field(frame, "table");
        Ui.onEdt(() -> assertEquals("MENUDEO", String.valueOf(lists.getSelectedItem())));
        Ui.onEdt(() -> assertEquals(1, table.getRowCount()));
    }

    @AfterEach
    void stop() {
        // Each setting is set back to null so a later test doesn't inherit the folder or the mail
        // server.
        AppContext.settings.put("print folder", null);
        AppContext.settings.put(BranchMailer.HOST_SETTING, null);
        AppContext.settings.put(BranchMailer.PORT_SETTING, null);
        AppContext.settings.put(BranchMailer.USER_SETTING, null);
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, null);
        Program.stop();
    }

    static JInternalFrame awaitFrame(Class<?> type) {
        // Up to 200 tries 100 ms apart; the desktop is read on the event thread and carried out
        // through the one-element array.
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

    static String pdfText(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1; each page's text is followed by a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Types the client's id in the selection dialog and presses Enter, as the user does. */
    private static void addClient(ClientSelectFrame dialog, String id) {
        ClientPanel panel = Program.field(dialog, "searchPanel");
        JTextField field = Program.field(panel, "idField");
        Ui.onEdt(() -> {
            // The text and the Enter happen in one event-thread task, with Enter handed directly
            // to each key listener of the id field.
            field.setText(id);
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    @Test
    void thePriceListIsPrinted() throws Exception {
        Ui.click(frame, "print");
        File[] printed = new File[0];
        String text = null;
        // the printer writes the file while the test waits: it is read once it is whole
        for (int i = 0; i < 200 && text == null; i++) {
            Ui.sleep(100);
            // Only files named price-list*.pdf count, and the first one found is read.
            printed = printFolder.toFile().listFiles((dir, name) -> name.startsWith("price-list") && name.endsWith(".pdf"));
            try {
                text = printed.length == 0 ? null : pdfText(Files.readAllBytes(printed[0].toPath()));
            } catch (IOException | RuntimeException ex) {
                text = null;
            }
        }
        // Exactly one printed file.
        assertEquals(1, printed.length);
        // 12.50 is the base price of 10 raised by the list's 25 %.
        assertTrue(text.contains("Refresco de cola") && text.contains("A100") && text.contains("$ 12.50"), text);
        assertTrue(text.contains("MENUDEO"), text);
    }

    @Test
    void thePriceListIsMailedToTheChosenClientsWithEmail() throws Exception {
        // The four mail settings point the mailer at the test server with its user.
        AppContext.settings.put(BranchMailer.HOST_SETTING, "localhost");
        AppContext.settings.put(BranchMailer.PORT_SETTING, String.valueOf(mail.getSmtp().getPort()));
        AppContext.settings.put(BranchMailer.USER_SETTING, "tienda@example.com");
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, "secret");
        Ui.click(frame, "send");
        ClientSelectFrame clients = Ui.await(ClientSelectFrame.class, d -> true);
        addClient(clients, "1");
        addClient(clients, "2");
        Ui.click(clients, "accept");
        // The confirmation asked before sending is accepted.
        assertEquals("send price list", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(mail.waitForIncomingEmail(10_000, 1));
        MimeMessage[] received = mail.getReceivedMessages();
        // Both clients were chosen but one has no email, so only one message arrives, addressed to
        // the other.
        assertEquals(1, received.length);
        assertEquals("ana@example.com", received[0].getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        // The PDF is the second of two parts, named "price list.pdf", and its text must hold the
        // product name.
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(1).isMimeType("application/pdf"));
        assertEquals("price list.pdf", parts.getBodyPart(1).getFileName());
        byte[] pdf = parts.getBodyPart(1).getInputStream().readAllBytes();
        assertTrue(pdfText(pdf).contains("Refresco de cola"));
    }

    @Test
    void withoutAMailServerTheUserIsToldAndNothingIsSent() throws Exception {
        // No mail setting is put in this test, so the mailer has no host.
        Ui.click(frame, "send");
        ClientSelectFrame clients = Ui.await(ClientSelectFrame.class, d -> true);
        addClient(clients, "1");
        Ui.click(clients, "accept");
        assertEquals("mail server not configured", Ui.answer(JOptionPane.OK_OPTION));
        // The server received nothing.
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
