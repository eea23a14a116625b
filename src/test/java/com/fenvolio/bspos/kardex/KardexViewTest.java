/*
 * Seeds kardex moves for two products in warehouse 1 and in one delivery route, dated yesterday
 * and today at noon. kardexOf opens a kardex screen from the menu and enters a product code with a
 * synthetic Enter. It then polls the frame for the report component and flattens the text of every
 * page into one list, descending into frames. moves keeps only what follows the column headers and
 * drops the dates. The third test reads the kardex query's table instead of a report.
 */
package com.fenvolio.bspos.kardex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.bspos.report.kardex.KardexReportFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;

/**
 * The kardex screens: a product's moves of the day with the stock they leave, in the warehouses
 * (inventory->existence->kardex) and in a delivery route (route kardex), and the kardex query's entries.
 */
class KardexViewTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // A1 came in yesterday (10); today a sale took 3 and a count put 2; B2 came in today (7)
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES"
                + " ('A1', 'Arroz', 'product', true), ('B2', 'Frijol', 'product', true);"
                + " INSERT INTO kardex(almacen_id, producto_id, cantidad, fecha, tipo, observacion) VALUES"
                + " (1, 1, 10, current_date - 1 + time '12:00', 'purchase', null), (1, 1, -3, current_date + time '12:00', 'sale', 'ticket 5'),"
                + " (1, 1, 2, current_date + time '12:00', 'inventory revision', 'revision 1'), (1, 2, 7, current_date + time '12:00', 'purchase', null);"
                + " INSERT INTO ruta(nombre, activo) VALUES ('Norte', true);"
                + " INSERT INTO kardex_ruta(ruta_id, producto_id, sucursal_id, cantidad, fecha, tipo) VALUES"
                + " (1, 1, 1, 5, current_date - 1 + time '12:00', 'load'), (1, 1, 1, -2, current_date + time '12:00', 'sale'), (1, 2, 1, 4, current_date + time '12:00', 'load')");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    private static JInternalFrame awaitFrame(Class<?> type) {
        // Up to 200 tries 100 ms apart, about 20 seconds, before failing with the class name.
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

    /** Opens the kardex screen, types the product's code and presses Enter: the texts of the report it shows. */
    private static List<String> kardexOf(String menu, Class<?> screen, String code) throws Exception {
        Program.menu(menu);
        JInternalFrame panel = awaitFrame(screen);
        // The product search component is reached through the frame's field by name.
        JTextField field = Program.<ProductSearch>field(panel, "productSelector").getCodeField();
        Ui.onEdt(() -> {
            field.setText(code);
            // Enter is handed straight to the field's key listeners, as a key press would deliver
            // it.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        PrintJob[] report = new PrintJob[1];
        // Polls up to about 10 seconds for the report component; if none appears, report[0] stays
        // null and reading its pages fails.
        for (int i = 0; i < 100 && report[0] == null; i++) {
            Ui.onEdt(() -> report[0] = Ui.find(panel, PrintJob.class));
            Ui.sleep(100);
        }
        List<String> texts = new ArrayList<>();
        // Pages are walked in order, and each page's elements in their list order, so the texts
        // keep that order.
        for (JRPrintPage page : report[0].getJasperPrint().getPages()) {
            collect(page.getElements(), texts);
        }
        return texts;
    }

    private static void collect(List<JRPrintElement> elements, List<String> texts) {
        for (JRPrintElement e : elements) {
            // Text elements whose full text is null add no entry.
            if (e instanceof JRPrintText && ((JRPrintText) e).getFullText() != null) {
                texts.add(((JRPrintText) e).getFullText());
            } else if (e instanceof JRPrintFrame) {
                // Frames are walked recursively so the texts inside them stay in sequence.
                collect(((JRPrintFrame) e).getElements(), texts);
            }
        }
    }

    @Test
    void theWarehouseKardexShowsTheDaysMovesFromTheOpeningStock() throws Exception {
        List<String> texts = kardexOf("inventory->existence->kardex", WarehouseKardexPanel.class, "A1");
        // title, product, opening stock; then each move (date, place, type, observation, in, out, stock) and the totals
        assertEquals("kardex|A1 Arroz|Existencia inicial: 10.00", String.join("|", texts.subList(0, 3)));
        // The opening stock is yesterday's 10; today's sale takes 3, leaving 7, and the count adds
        // 2, leaving 9. The totals are in 2, out 3 and stock 9; each empty entry is an empty cell,
        // such as the sale's in or the count's out.
        assertEquals("General|sale|ticket 5||3.00|7.00|General|inventory revision|revision 1|2.00||9.00"
                + "|Totales|2.00|3.00|9.00", moves(texts));
    }

    @Test
    void theRouteKardexShowsTheDaysMovesOfTheRoute() throws Exception {
        List<String> texts = kardexOf("inventory->existence->route kardex", RouteKardexPanel.class, "A1");
        // The route opens with yesterday's load of 5.
        assertEquals("route kardex|A1 Arroz|Existencia inicial: 5.00", String.join("|", texts.subList(0, 3)));
        // The sale of 2 leaves 3; it has no observation and no in, hence the empty entries, and
        // the totals have no in either.
        assertEquals("Norte|sale|||2.00|3.00|Totales||2.00|3.00", moves(texts));
    }

    /** The report's texts after the column headers, without the dates. */
    private static String moves(List<String> texts) {
        // indexOf matches the whole text "Existencia", the header, and not the "Existencia
        // inicial: ..." line.
        List<String> rest = new ArrayList<>(texts.subList(texts.indexOf("Existencia") + 1, texts.size()));
        // Every seeded move is at 12:00, so this pattern removes each move's date text.
        rest.removeIf(t -> t.matches("\\d\\d/\\d\\d/\\d{4} 12:00"));
        return String.join("|", rest);
    }

    @Test
    void theKardexQueryListsTheDaysEntriesOfTheWarehouse() throws Exception {
        Program.menu("inventory->existence->kardex query");
        // The query's table is looked up inside its frame once that frame shows.
        JTable table = Ui.find(awaitFrame(KardexReportFrame.class), JTable.class);
        Ui.onEdt(() -> {
            // by default the day's entries: not yesterday's purchase nor today's sale
            assertEquals(2, table.getRowCount());
            // Columns 1, 4, 5 and 6 hold the code, type, warehouse and quantity; A1's count comes
            // before B2's purchase.
            assertEquals("A1 inventory revision General 2.00", table.getValueAt(0, 1) + " " + table.getValueAt(0, 4)
                    + " " + table.getValueAt(0, 5) + " " + table.getValueAt(0, 6));
            assertEquals("B2 purchase General 7.00", table.getValueAt(1, 1) + " " + table.getValueAt(1, 4)
                    + " " + table.getValueAt(1, 5) + " " + table.getValueAt(1, 6));
        });
    }
}
