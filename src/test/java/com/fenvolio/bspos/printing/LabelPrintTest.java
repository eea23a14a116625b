/*
 * Prints labels for product A100 from three screens and reads the PDFs back with the com.lowagie
 * PDF reader. Setup starts the program, points the print folder setting at a per-test temporary
 * folder, seeds the product with base 10 and 25 % in list 2, sets the branch flag and signs the
 * same user in again. print() opens a screen, enters the code and the quantity and presses print;
 * printed() waits for the one PDF the job writes and returns each page's text. Teardown clears the
 * setting before the program stops.
 */
package com.fenvolio.bspos.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Labels (inventory->print->barcode, label, price tag): a product and a quantity are printed, a PDF per job in
 * the print folder with the product's code, name and price.
 */
class LabelPrintTest {

    /**
     * JUnit gives each test a new empty folder, so the file counts below see only that test's
     * jobs.
     */
    @TempDir
    Path printFolder;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Set before anything is printed, so every job of the test writes here.
        AppContext.settings.put("print folder", printFolder.toString());
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo) VALUES ('A100', 'Refresco de cola', 'product');"
                + "INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10);"
                + "INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, porcentaje) VALUES (2, 1, 25);"
                // the branch prints the price on its labels; the company settings sign the user in again
                + "UPDATE sucursal SET precio_calculado = true");
        // Signs the same user in again at the same branch after the UPDATE, so the new session
        // starts from the changed branch row.
        SessionStarter.switchUser(AppContext.current.user, AppContext.current.branch);
    }

    @AfterEach
    void stop() {
        // The temporary folder goes away after the test, so the setting is cleared before the
        // program stops.
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Same polling as in the price tests: up to 200 tries, 100 ms apart, then an AssertionError
     * naming the type.
     */
    static JInternalFrame awaitFrame(Class<?> type) {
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

    /** Types the text in the field and presses Enter, as the user does. */
    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> {
            field.setText(text);
            // The Enter is handed straight to each key listener in the same EDT task as setText,
            // so the listeners read the new text; only key listeners receive it.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** Opens the menu item, picks product A100, types the quantity and presses "print". */
    private static JInternalFrame print(String menu, Class<?> screen, String quantity) {
        Program.menu(menu);
        JInternalFrame frame = awaitFrame(screen);
        ProductSearch selector = Program.field(frame, "selector");
        // Enter on the code field picks the product; the quantity is set only after that.
        enter(selector.getCodeField(), "A100");
        Ui.onEdt(() -> selector.getQuantityField().setText(quantity));
        Ui.click(frame, "print");
        // The frame is returned so a caller can close it before opening another screen.
        return frame;
    }

    /** The text of each page of the one PDF the job left in the print folder, whose name starts with the prefix. */
    private String[] printed(String prefix) throws Exception {
        // Starts empty so the count assertion reports 0 when no file ever appears.
        File[] files = new File[0];
        PdfReader reader = null;
        // the printer writes the file while the test waits: it is read once it is whole
        for (int i = 0; i < 200 && reader == null; i++) {
            Ui.sleep(100);
            files = printFolder.toFile().listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".pdf"));
            try {
                // Only the first match is opened; the assertion below fails if more than one file
                // matched, and its message lists the folder.
                reader = files.length == 0 ? null : new PdfReader(files[0].getPath());
            } catch (IOException | RuntimeException ex) {
                reader = null;
            }
        }
        assertEquals(1, files.length, Arrays.toString(printFolder.toFile().list()));
        String[] pages = new String[reader.getNumberOfPages()];
        // The reader numbers pages from 1, so page n goes into index n - 1.
        for (int page = 1; page <= pages.length; page++) {
            pages[page - 1] = new PdfTextExtractor(reader).getTextFromPage(page);
        }
        reader.close();
        return pages;
    }

    @Test
    void barcodeLabelsArePrinted() throws Exception {
        print("inventory->print->barcode", BarcodePrintDialog.class, "3");
        String[] pages = printed("barcode-A100");
        // A quantity of 3 gives 3 pages, one per label.
        assertEquals(3, pages.length);
        // $ 12.50 is the base 10 plus list 2's 25 %.
        assertTrue(pages[0].contains("Refresco de cola") && pages[0].contains("A100") && pages[0].contains("$ 12.50")
                && pages[0].contains("Matriz"), pages[0]);
    }

    @Test
    void shelfLabelsArePrinted() throws Exception {
        print("inventory->print->label", LabelPrintDialog.class, "2");
        String[] pages = printed("label-A100");
        assertEquals(2, pages.length);
        assertTrue(pages[0].contains("Refresco de cola") && pages[0].contains("A100") && pages[0].contains("$ 12.50"), pages[0]);
    }

    @Test
    void aPriceTagIsPrintedWithTheTaxedPrice() throws Exception {
        // Set before printing so the tag reads the product as taxed.
        TestDatabase.execute("UPDATE producto SET gravado = true");
        print("inventory->print->price tag", PriceListPrintDialog.class, "1");
        String[] pages = printed("price-A100");
        assertEquals(1, pages.length);
        // 10 + 25 % = 12.50, with the branch's 16 % tax 14.50
        assertTrue(pages[0].contains("Refresco de cola") && pages[0].contains("A100") && pages[0].contains("MENUDEO")
                && pages[0].contains("$ 14.50") && pages[0].contains("antes de impuestos: $ 12.50"), pages[0]);
    }

    @Test
    void aQuantityOfZeroPrintsNothing() throws Exception {
        // The frame is kept so the barcode screen can be disposed before the label screen is
        // opened.
        JInternalFrame frame = print("inventory->print->barcode", BarcodePrintDialog.class, "0");
        assertEquals("the quantity must be greater than zero", Ui.answer(JOptionPane.OK_OPTION));
        Ui.onEdt(frame::dispose);
        print("inventory->print->label", LabelPrintDialog.class, "0");
        assertEquals("the quantity must be greater than zero", Ui.answer(JOptionPane.OK_OPTION));
        // Neither refused job left a file in the folder.
        assertEquals(0, printFolder.toFile().list().length);
    }
}
