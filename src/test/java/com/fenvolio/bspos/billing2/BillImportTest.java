/*
 * Tests importing a CFDI XML file, stamped outside the import screen, as a client's invoice.
 * start() builds an invoice for the company's first RFC, stamps it through StampClient, writes it
 * to a temporary file and opens the import dialog. upload() picks client 1 and the file, uploads
 * it, and returns the message shown. One test checks the saved invoice row by its UUID; the other
 * expects a repeated UUID and a missing file to be refused without adding a row.
 */
package com.fenvolio.bspos.billing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.CfdiBuilder;
import com.fenvolio.propsbs.billing.StampClient;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Loading a CFDI stamped outside the program (an XML file) as a client's invoice. */
class BillImportTest {

    @TempDir
    Path temp;

    private Path file;

    @BeforeEach
    void start() throws Exception {
        // Paired with Stamping.stop() in stop().
        Stamping.start();
        // a PPD invoice of the company's RFC for 116, stamped by the PAC
        byte[] xml = new CfdiBuilder("I", "X", "7", new Date(), "99", "PPD", Rfcs.findAll().get(0), "XEXX010101000",
                "CLIENTE UNO", "42501", "601", "G03")
                .concept("50202306", "REF", BigDecimal.ONE, "H87", "Refresco",
                        BillRepGenerator.computeTaxes(new BigDecimal("116"), true, null))
                .build();
        file = temp.resolve("cfdi.xml");
        // The file holds the stamped XML returned by StampClient, so it carries the UUID that the
        // first test looks up.
        Files.write(file, StampClient.stamp(xml));
        // Opening the import dialog here lets upload() await it.
        Program.menu("sales->bill->import");
    }

    @AfterEach
    void stop() {
        Stamping.stop();
    }

    /** Picks client 1 and the file, uploads it, and returns the message shown. */
    private static String upload(Path xml) throws Exception {
        BillImportDialog dialog = Ui.await(BillImportDialog.class, d -> true);
        Cliente client = Cliente.findById(1);
        ClientPanel picker = Program.field(dialog, "clientField");
        // The client is set on the picker on the event thread, without a search.
        Ui.onEdt(() -> picker.setClient(client));
        Ui.click(dialog, "search");
        // The search button opens a JFileChooser inside a JDialog; selecting and approving the
        // file closes it with that file chosen.
        JFileChooser chooser = Ui.find(Ui.await(JDialog.class, d -> Ui.find(d, JFileChooser.class) != null), JFileChooser.class);
        Ui.onEdt(() -> {
            chooser.setSelectedFile(xml.toFile());
            chooser.approveSelection();
        });
        Ui.click(dialog, "upload");
        // Answers the result message with OK and returns its text.
        return Ui.answer(JOptionPane.OK_OPTION);
    }

    @Test
    void theStampedXmlIsLoadedAsTheClientsInvoice() throws Exception {
        assertEquals("document has been loaded", upload(file));
        String uuid = StampClient.uuidOf(Files.readAllBytes(file));
        // The invoice must be saved once under the stamped UUID, with series X, folio 7, client 1,
        // issuer RFC 1, active, unpaid, total 116 and its XML kept.
        assertEquals(1L, TestDatabase.value("SELECT count(*) FROM factura WHERE uuid = '" + uuid + "' AND serie = 'X'"
                + " AND folio = '7' AND cliente_id = 1 AND rfcs_emisor_id = 1 AND estatus = 'active' AND NOT pagada"
                + " AND total = 116 AND xml IS NOT NULL"));
    }

    @Test
    void theSameUuidTwiceOrAnUnreadableFileIsRefused() throws Exception {
        upload(file);
        // A second upload of the same UUID is refused and adds no row.
        assertEquals("the document could not be loaded", upload(file));
        assertEquals(1L, TestDatabase.value("SELECT count(*) FROM factura"));
        Path missing = temp.resolve("missing.xml");
        // For a file that does not exist, the message is the path followed by the "(No such file
        // or directory)" text of the failed read, and the count stays at 1.
        assertEquals(missing + " (No such file or directory)", upload(missing));
        assertEquals(1L, TestDatabase.value("SELECT count(*) FROM factura"));
    }
}
