/*
 * Builds an Excel book with Apache POI in a temporary folder, opens the import screen and picks
 * the file through its file chooser, then checks the message, the error area and the producto
 * rows. Setup seeds the category, department and unit that the sheet's rows name. importFile finds
 * the screen, presses import and approves the file in the chooser; the tests check what was
 * stored.
 */
package com.fenvolio.bspos.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The product import from an Excel book (inventory->catalogs->product import). */
class ProductImportTest {

    @TempDir
    Path temp;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The sheet refers to these by name ('Abarrotes', 'Anaquel 1') and by code ('LTS').
        TestDatabase.execute("insert into categoria(nombre, activo) values ('Abarrotes', true);"
                + "insert into departamento(nombre) values ('Anaquel 1');"
                + "insert into unidad_m(codigo, nombre, activo) values ('LTS', 'Litros', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Opens the import screen, presses import and chooses the file in the file chooser. */
    private ProductImportDialog importFile(Path file) {
        // Polls up to 200 times, 100 ms apart, sleeping before each look, for the showing import
        // screen.
        Program.menu("inventory->catalogs->product import");
        JInternalFrame[] frame = new JInternalFrame[1];
        for (int i = 0; i < 200 && frame[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> frame[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof ProductImportDialog && f.isShowing()).findFirst().orElse(null));
        }
        ProductImportDialog dialog = (ProductImportDialog) frame[0];
        Ui.click(dialog, "import");
        // Waits for any dialog that holds a JFileChooser, then takes that chooser out of it.
        JFileChooser chooser = Ui.find(Ui.await(JDialog.class, d -> Ui.find(d, JFileChooser.class) != null), JFileChooser.class);
        Ui.onEdt(() -> {
            // Selecting the file and approving it on the EDT acts as pressing Open.
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        return dialog;
    }

    @Test
    void theGoodRowsAreImportedAndTheBadOnesReported() throws Exception {
        Path file = temp.resolve("products.xlsx");
        // try-with-resources closes the book and the stream once the sheet is written.
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = book.createSheet();
            // Row 0 is the header, so rows are reported as counted in the sheet from 1: index 2,
            // code '02' with type X, is "row 3".
            String[][] rows = {
                {"*Clave", "*Nombre", "*Tipo", "Departamento", "*Categoría", "*UM Venta", "IVA", "IEPS", "Porc IEPS", "Tomar Peso", "Granel"},
                {"01", "Agua Natural", "P", "Anaquel 1", "Abarrotes", "LTS", "S", "N", "", "N", "N"},
                {"02", "Jugo", "X", "", "Abarrotes", "LTS", "S", "N", "", "N", "N"},
                {"03", "Refresco", "P", "", "abarrotes", "Litros", "S", "S", "8", "S", "N"}};
            // Every cell is written as text, including the IEPS percentage '8'.
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            book.write(out);
        }
        ProductImportDialog dialog = importFile(file);
        // The success message appears although one row was refused.
        assertEquals("import was made", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("row 3: type X is not valid (P, S or Q)",
                Program.<JTextComponent>field(dialog, "errorArea").getText().trim());
        // Two products: '01' and '03'; row '03' names its category in lower case and its unit by
        // name ('Litros') and is still imported.
        assertEquals(2L, TestDatabase.value("select count(*) from producto"));
        // Type 'P' is stored as product, and IVA 'S' as gravado true.
        assertEquals("Agua Natural|product|Anaquel 1|true", TestDatabase.value("select p.nombre || '|' || p.tipo || '|'"
                + " || d.nombre || '|' || p.gravado from producto p join departamento d on d.id = p.departamento_id"
                + " where p.clave = '01'"));
        // Row '03' has IEPS 'S' with 8, stored as 8.0000, and the assertion expects divisible true
        // for it.
        assertEquals("8.0000|true", TestDatabase.value("select impuesto_especial || '|' || divisible from producto where clave = '03'"));
    }

    /** A file that is no Excel book is reported as an error, not as an import that was made. */
    @Test
    void aFileThatIsNoBookIsReported() throws Exception {
        Path file = temp.resolve("products.xlsx");
        // Plain text under an .xlsx name: the extension alone does not make the file readable.
        Files.writeString(file, "01,Agua Natural,P");
        importFile(file);
        assertEquals("cant read the file", Ui.answer(JOptionPane.OK_OPTION));
        // Nothing is stored when the file cannot be read.
        assertEquals(0L, TestDatabase.value("select count(*) from producto"));
    }
}
