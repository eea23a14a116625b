/*
 * Checks the profit reports against the day's data inserted in open. Each test opens a report from
 * the menu, runs its filter panel's accept, and compares the table, flattened to text by rows,
 * with exact strings. Printed reports go to a JUnit temporary folder and are read back with the
 * PDF text extractor. The second test then adds a taxed product to check the cost shown with taxes
 * and the sorting by that column. The static print folder setting is set for each test and cleared
 * in stop.
 */
package com.fenvolio.bspos.reports2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.report.SalesProfitDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The profit reports of the day's sales (reports->sales): the profit statement (stock, sales, expenses), and the
 * profit by document (paid credit sales) and by product, each printed.
 */
class ProfitReportsTest {

    /**
     * JUnit creates a new temporary directory for each test. It becomes the print folder, so each
     * test sees only its own PDFs.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Must be set before any report prints, because printedText counts the files in this
        // folder.
        AppContext.settings.put("print folder", printed.toString());
        // A1 (cost 10): 10 in yesterday; today a cash sale of 3 (45) and a paid credit sale of 1 (15) to Ana; power 5
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A1', 'Arroz', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 10, 15);"
                + " INSERT INTO kardex(almacen_id, producto_id, cantidad, fecha, tipo) VALUES (1, 1, 10, now() - interval '1 day', 'purchase'),"
                + " (1, 1, -3, now(), 'sale'), (1, 1, -1, now(), 'sale');"
                + " INSERT INTO venta(fecha, ticket, estatus, condicion, sucursal_id, nombre_cliente, subtotal, descuento, total, monto_pagado, pagada)"
                + " VALUES (now(), 'T1', 'active', 'counted', 1, null, 45, 0, 45, 45, true), (now(), 'T2', 'active', 'credit', 1, 'Ana', 15, 0, 15, 15, true);"
                + " INSERT INTO venta_det(venta_id, producto_id, cantidad, costo, total) VALUES (1, 1, 3, 10, 45), (2, 1, 1, 10, 15);"
                + " INSERT INTO pago(fecha, total, sucursal_id) VALUES (now(), 15, 1); INSERT INTO venta_pago(venta_id, pago_id, monto) VALUES (2, 1, 15);"
                + " INSERT INTO gasto_tipo(nombre) VALUES ('Luz');"
                + " INSERT INTO gasto_general(fecha, descripcion, importe, estatus, gasto_tipo_id, sucursal_id) VALUES (now(), 'Recibo', 5, 'active', 1, 1)");
    }

    @AfterEach
    void stop() {
        Program.stop();
        // Cleared because AppContext.settings is static and outlives the test.
        AppContext.settings.put("print folder", null);
    }

    /** The table's rows, each as its cells joined with " " (blank cells left out), rows joined with "|". */
    private static String rows(JTable table) {
        List<String> rows = new ArrayList<>();
        Ui.onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < table.getColumnCount(); c++) {
                    Object v = table.getValueAt(r, c);
                    // Null and empty cells are dropped, so a blank separator row becomes an empty
                    // string. In the joined text it shows as the || seen in the expected
                    // statement.
                    if (v != null && !v.toString().isEmpty()) {
                        cells.add(v.toString());
                    }
                }
                rows.add(String.join(" ", cells));
            }
        });
        return String.join("|", rows);
    }

    private static JInternalFrame awaitFrame(Class<?> type) {
        // Polls every 100 ms for up to 20 s. The frame only has to be on the desktop; it does not
        // have to be showing.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Ui.sleep(100)) {
            JInternalFrame frame = Arrays.stream(MainFrame.desktop.getAllFrames()).filter(type::isInstance).findFirst().orElse(null);
            if (frame != null) {
                return frame;
            }
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** The text of the one PDF printed with that job name. */
    private String printedText(String job) throws Exception {
        Ui.onEdt(() -> { });
        // Files are matched by name prefix and exactly one must exist, so printing the same job
        // twice in one test would fail the count.
        File[] files = printed.toFile().listFiles((dir, name) -> name.startsWith(job));
        assertEquals(1, files.length);
        // Only page 1 is extracted; the checks below only look for a name or a total there.
        return new PdfTextExtractor(new PdfReader(Files.readAllBytes(files[0].toPath()))).getTextFromPage(1);
    }

    @Test
    void theProfitStatementShowsTheStockTheSalesAndTheExpenses() {
        Program.menu("reports->sales->profit statement");
        SalesProfitDialog dialog = Ui.await(SalesProfitDialog.class, d -> true);
        // The query runs without touching the filter fields, so it uses whatever dates the panel
        // starts with.
        Ui.onEdt(() -> Program.<QueryPanel>field(dialog, "filterPanel").accept());
        // At a cost of 10, the opening stock is 10 units = 100.00 and the closing stock is 6 =
        // 60.00 after 4 sold. The sales are 4 units costing 40.00, sold for 60.00, for 20.00 of
        // profit. Less the 5.00 expense, that leaves the 15.00 total.
        assertEquals("Inventario Inicial||A1 Arroz 10.00 100.00||Inventario Final||A1 Arroz 6.00 60.00||Ventas||A1 Arroz 4.00 40.00 60.00 20.00"
                + "|Venta Total 4.00 40.00 60.00 20.00||Gastos||Luz 5.00|Gasto Total 5.00||Total 15.00|",
                rows(Program.field(dialog, "reportTable")));
    }

    @Test
    void theProfitByDocumentAndByProductAreShownAndPrinted() throws Exception {
        Program.menu("reports->sales->profit by document");
        MovementReport document = (MovementReport) awaitFrame(MovementReport.class);
        Ui.onEdt(() -> Program.<QueryPanel>field(document, "dateFilter").accept());
        // the paid credit sale (total, paid, subtotal, bonus and its %, cost, utility and its %) and the totals
        String rows = rows(Program.field(document, "table"));
        // Only the tail is checked, so the rows before T2 are left free. Utility is 15 - 10 = 5,
        // and 5 / 15 = 33.33 %.
        assertTrue(rows.endsWith(" T2 Ana 15.00 15.00 15.00 0.00 0.00 10.00 5.00 33.33|total 15.00 15.00 15.00 0.00 0.00 10.00 5.00 33.33"), rows);
        Ui.click(document, "print");
        assertTrue(printedText("utilityByDocument").contains("Ana"));

        Program.menu("reports->sales->profit by product");
        UtilityByProductPanel product = (UtilityByProductPanel) awaitFrame(UtilityByProductPanel.class);
        Ui.onEdt(() -> Program.<QueryPanel>field(product, "dateRangePanel").accept());
        // One row per sale condition. Counted: 3 units sold for 45, cost 30, utility 15, 15 / 45 =
        // 33.33 %. Credit: 1 unit for 15, cost 10, utility 5. Totals: 4 units, 60, 40, 20.
        assertEquals("counted A1 Arroz 3.00 45.00 45.00 30.00 15.00 33.33|credit A1 Arroz 1.00 15.00 15.00 10.00 5.00 33.33"
                + "|total 4.00 60.00 60.00 40.00 20.00 33.33", rows(Program.field(product, "reportTable")));
        Ui.click(product, "print");
        String text = printedText("utilityByProduct");
        assertTrue(text.contains("Arroz") && text.contains("60.00"), text);

        // with taxes the rows sort by the cost shown: B2 (taxed 16 %, cost 28) shows 32.48, above A1's 30
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus, gravado) VALUES ('B2', 'Frijol', 'product', true, true);"
                + " INSERT INTO venta(fecha, ticket, estatus, condicion, sucursal_id, nombre_cliente, subtotal, descuento, total, monto_pagado, pagada)"
                + " VALUES (now(), 'T3', 'active', 'counted', 1, null, 34.48, 0, 40, 40, true);"
                + " INSERT INTO venta_det(venta_id, producto_id, cantidad, costo, total) VALUES (3, 2, 1, 28, 40)");
        // Taxes are switched on and the query is run again, so the new T3 sale is loaded with its
        // taxed cost.
        Ui.onEdt(() -> Program.<JCheckBox>field(product, "taxCheckBox").setSelected(true));
        Ui.onEdt(() -> Program.<QueryPanel>field(product, "dateRangePanel").accept());
        JTable table = Program.field(product, "reportTable");
        Ui.onEdt(() -> { // a click on the cost header
            JTableHeader header = table.getTableHeader();
            // Model column 6 is the cost. It is converted to its view index in case columns were
            // moved, and its header rectangle gives the place to click.
            Rectangle cost = header.getHeaderRect(table.convertColumnIndexToView(6));
            // A single left click at 5, 5 inside that header cell is dispatched straight to the
            // header, so the table's header click handling sorts by cost.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cost.x + 5, cost.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        List<String> costs = new ArrayList<>();
        Ui.onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                costs.add(table.getValueAt(r, table.convertColumnIndexToView(6)).toString());
            }
        });
        // Ascending by cost: credit A1 at 10.00, counted A1 at 30.00, then B2 at 28 × 1.16 =
        // 32.48. The total row is 10 + 30 + 32.48 = 72.48.
        assertEquals(List.of("10.00", "30.00", "32.48", "72.48"), costs);
    }
}
