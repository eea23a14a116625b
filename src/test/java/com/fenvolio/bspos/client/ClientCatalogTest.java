/*
 * Exercises the client catalogue window through Swing against a test database: a new client with
 * photo and fingerprint, edits of the label, visit days, co-owner and beneficiary, the balance
 * rule on edit, and lookup by id. Before each test the camera and fingerprint settings are pointed
 * at an 8×8 black PNG written to the temp folder, and printing goes to a subfolder of it. The
 * helpers open the catalogue, search it, open a client for editing and save, each waiting for the
 * window it expects because the clicks can open modal dialogs. openList() has to run first, since
 * the other helpers use the frame it stores.
 */
package com.fenvolio.bspos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.camera.PhotoCaptureDialog;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.footprint.FootprintReadingFrame;
import com.fenvolio.bspos.sales.VisitDayDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The client catalogue: new client with photo and fingerprint, its edit (label, visit days, co-owner), its rules. */
class ClientCatalogTest {

    /**
     * One folder per test holds the device image and the printed labels.
     */
    @TempDir
    Path temp;

    /**
     * Set only by openList(); search(), edit() and save() read it.
     */
    private ClientSearchFrame list;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        Path image = temp.resolve("image.png");
        // TYPE_INT_RGB starts black, so the image has content to store without needing any
        // drawing.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image.toFile());
        AppContext.settings.put("camera image", image.toString());
        AppContext.settings.put("fingerprint image", image.toString());
        AppContext.settings.put("print folder", temp.resolve("print").toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("camera image", null);
        AppContext.settings.put("fingerprint image", null);
        AppContext.settings.put("print folder", null);
    }

    /** Opens the catalogue from the menu. */
    private void openList() {
        Program.menu("sales->client->catalogs->client");
        list = Ui.await(ClientSearchFrame.class, d -> true);
    }

    /** Searches the text in the catalogue and returns its table. */
    private JTable search(String text) {
        // The search field is read from the frame by its field name.
        JTextField field = Program.field(list, "searchField");
        Ui.onEdt(() -> field.setText(text));
        Ui.click(list, "search");
        JTable table = Ui.find(list, JTable.class);
        Ui.onEdt(() -> { }); // the search has run
        return table;
    }

    /** Finds the client by name and opens it for editing. */
    private ClientDialog edit(String name) {
        search(name);
        Ui.click(list, "edit");
        return Ui.await(ClientDialog.class, d -> true);
    }

    private void save(ClientDialog dialog) {
        Ui.click(dialog, "save");
        // Waits until the client dialog has closed, so the queries after save() see the stored
        // row.
        Ui.await(ClientSearchFrame.class, d -> !dialog.isShowing());
    }

    @Test
    void aNewClientIsSavedWithPhotoAndFingerprintAndListed() throws Exception {
        openList();
        Ui.click(list, "new");
        ClientDialog dialog = Ui.await(ClientDialog.class, d -> true);
        // A new client's form is a CustomerPanel, which holds the named fields typed next.
        CustomerPanel panel = (CustomerPanel) dialog.getForm();
        Program.type(panel, "nameField", "Ana Torres");
        Program.type(panel, "streetField", "Juarez");
        Program.type(panel, "emailField", "ana@example.com");
        Program.type(panel, "amountField", "1500");
        Program.type(panel, "initialBalanceField", "200");
        // The camera dialog takes its picture from the "camera image" setting written in start().
        Ui.click(panel, "take");
        PhotoCaptureDialog camera = Ui.await(PhotoCaptureDialog.class, d -> true);
        Ui.click(camera, "accept");
        // Waits for the camera dialog to close before pressing the fingerprint button.
        Ui.await(ClientDialog.class, d -> !camera.isShowing());
        Ui.click(panel, "footprint");
        FootprintReadingFrame reader = Ui.await(FootprintReadingFrame.class, d -> true);
        Ui.click(reader, "accept");
        Ui.await(ClientDialog.class, d -> !reader.isShowing());
        save(dialog);

        // a new client's balance is its initial balance
        assertEquals("Juarez|ana@example.com|1500.0000|200.0000|true", TestDatabase.value("select calle || '|' || email"
                + " || '|' || limite_credito || '|' || saldo || '|' || (foto is not null and huella is not null)"
                + " from cliente where nombre = 'Ana Torres'"));
        // After saving, the list shows the new client as its only row, with the name in column 1.
        JTable table = Ui.find(list, JTable.class);
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            assertEquals("Ana Torres", table.getValueAt(0, 1));
        });
    }

    @Test
    void anEditedClientGetsItsLabelVisitDaysCoOwnerAndBeneficiary() throws Exception {
        // It is the only client, so the next query returns its id.
        TestDatabase.execute("insert into cliente(nombre, activo, sucursal_id) values ('Luis Mora', true, 1)");
        Object id = TestDatabase.value("select id from cliente");
        openList();
        ClientDialog dialog = edit("Luis");
        Ui.click(dialog, "print barcode");
        Ui.onEdt(() -> { }); // the label is printed on the EDT
        // The label is a PDF in the print subfolder whose name starts with "client-label"; its
        // first page must contain the client's name and id.
        File[] labels = temp.resolve("print").toFile().listFiles((dir, name) -> name.startsWith("client-label"));
        assertEquals(1, labels.length);
        PdfReader reader = new PdfReader(Files.readAllBytes(labels[0].toPath()));
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text.contains("Luis Mora") && text.contains(String.valueOf(id)), text);

        Ui.click(dialog, "calendar");
        VisitDayDialog days = Ui.await(VisitDayDialog.class, d -> true);
        // The "l" and "v" buttons tick two days, stored as "LV".
        Ui.click(days, "l");
        Ui.click(days, "v");
        Ui.click(days, "accept");
        Ui.await(ClientDialog.class, d -> !days.isShowing());
        // The visit days are in the database before the client is saved, so accepting the days
        // dialog stores them by itself.
        assertEquals("LV", TestDatabase.value("select dias_visita from cliente"));

        Program.type(dialog.getForm(), "coOwnerNameField", "Rosa Mora");
        Program.type(dialog.getForm(), "coOwnerAddressField", "Hidalgo 4");
        Program.type(dialog.getForm(), "beneficiaryNameField", "Pedro Mora");
        save(dialog);
        // The co-owner row must be active and belong to this client's id.
        assertEquals("Rosa Mora|Hidalgo 4", TestDatabase.value(
                "select nombre || '|' || direccion from cliente_aval where tipo = 'co-owner' and activo and cliente_id = " + id));
        assertEquals("Pedro Mora", TestDatabase.value(
                "select nombre from cliente_aval where tipo = 'beneficiary' and cliente_id = " + id));
    }

    @Test
    void anInitialBalanceIsAddedOnEditOnlyWhenAddIsTicked() throws Exception {
        TestDatabase.execute("insert into cliente(nombre, activo, saldo, sucursal_id) values ('Luis Mora', true, 50, 1)");
        openList();
        ClientDialog dialog = edit("Luis");
        // Without "add", an initial balance typed on edit is ignored and the balance stays 50.
        Program.type(dialog.getForm(), "initialBalanceField", "100");
        save(dialog);
        assertEquals("50.0000", TestDatabase.value("select saldo::text from cliente"));

        dialog = edit("Luis");
        Program.type(dialog.getForm(), "initialBalanceField", "100");
        // With "add" ticked the amount is added: 50 + 100 = 150, and a log row records 150 as the
        // new balance.
        Ui.click(dialog, "add");
        save(dialog);
        assertEquals("150.0000", TestDatabase.value("select saldo::text from cliente"));
        assertEquals("150.0000", TestDatabase.value("select valor_nuevo from cliente_log where campo = 'balance'"));
    }

    @Test
    void aClientIsLookedUpByItsId() throws Exception {
        TestDatabase.execute("insert into cliente(nombre, calle, numero_exterior, colonia, municipio, activo, sucursal_id)"
                + " values ('Luis Mora', 'Hidalgo', '12', 'Centro', 'Tonala', true, 1)");
        Object id = TestDatabase.value("select id from cliente");
        openList();
        // An id that does not exist finds nothing; the real id then finds its one row.
        JTable table = search("99999");
        Ui.onEdt(() -> assertEquals(0, table.getRowCount()));
        search(String.valueOf(id));
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            assertEquals("Luis Mora", table.getValueAt(0, 1));
        });

        // the client picker of the sales screens: the id and Enter show the client's address
        ClientPanel picker = new ClientPanel();
        // The Enter press is handled inside this EDT block, so the address label can be read right
        // after it.
        Ui.onEdt(() -> {
            picker.setAddressVisible(true);
            JTextField idField = picker.getIdField();
            idField.setText(String.valueOf(id));
            KeyEvent enter = new KeyEvent(idField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : idField.getKeyListeners()) {
                l.keyPressed(enter);
            }
            JLabel address = Program.field(picker, "addressLabel");
            // The address is the street and exterior number, a comma, then the colony and the
            // municipality.
            assertEquals("Hidalgo 12, Centro Tonala", address.getText());
        });
    }
}
