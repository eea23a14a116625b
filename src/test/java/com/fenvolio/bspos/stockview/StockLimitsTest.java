/*
 * Tests the stock views over one shared seed. A100 has a stock row for branch 1, 7 units in
 * warehouse 1 and 3 in branch Norte's warehouse. B200 has 4 units expiring in 2027. One pair of
 * tests edits the minimum, maximum and reorder cells of the stock table and checks the stored row
 * and the refusal messages. The others filter the stock query by expiry date and show A100's stock
 * in other branches. The helpers share one pattern: work is posted to the EDT and then an empty
 * Ui.onEdt call waits until the queue has run it.
 */
package com.fenvolio.bspos.stockview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.filter.FilterDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.bspos.query.stock.StockQueryPanel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The stock views: the minimum and maximum of a product, the stock query by branch and the stock in other branches. */
class StockLimitsTest {

    /** A100 (7 here, lot expiring 10/01/2026; 3 in branch Norte) with its stock row; B200 (4, expiring 2027). */
    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A100', 'Refresco', 'product', true),"
                + " ('B200', 'Galletas', 'product', true);"
                + " INSERT INTO stock(producto_id, sucursal_id) VALUES (1, 1);"
                + " INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Bodega norte', true, true, 2);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad, caducidad) VALUES (1, 1, 7, '2026-01-10'),"
                + " (2, 1, 3, '2026-01-10'), (1, 2, 4, '2027-06-01')");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Entering A100 in the code field makes row 0 of the table A100's stock row, which edit always
     * writes.
     */
    private JTable openStock() {
        Program.menu("inventory->stock");
        StockQueryFrame frame = awaitFrame(StockQueryFrame.class);
        enter(Program.field(frame, "codeField"), "A100");
        return Program.field(frame, "table");
    }

    /** Sets the cell as its editor does when the user types the value (later, on the EDT). */
    private static void edit(JTable table, int column, String value) {
        // The edit is posted rather than run inside Ui.onEdt, so a message dialog it opens does
        // not hold the test thread, which goes on to answer it with Ui.answer; the empty task
        // afterwards runs only once the posted edit has been handled.
        SwingUtilities.invokeLater(() -> table.setValueAt(new BigDecimal(value), 0, column));
        Ui.onEdt(() -> { });
    }

    @Test
    void theMinimumAndMaximumOfAProductAreSaved() throws Exception {
        JTable table = openStock();
        // Columns 4, 5 and 6 are the minimum, maximum and reorder point, as the SQL checks show.
        edit(table, 4, "5");
        edit(table, 5, "20");
        assertEquals("5|20", TestDatabase.value("select minimo::int || '|' || maximo::int from stock"));
        // stripTrailingZeros makes the check independent of the BigDecimal scale, so 20.00 reads
        // as "20".
        Ui.onEdt(() -> assertEquals("20", ((BigDecimal) table.getValueAt(0, 5)).stripTrailingZeros().toPlainString()));
    }

    @Test
    void aMinimumAboveTheMaximumOrANegativeValueIsRefused() throws Exception {
        // Starting from 5 and 20, a minimum of 30 exceeds the maximum and a maximum of 4 falls
        // below the minimum.
        TestDatabase.execute("update stock set minimo = 5, maximo = 20");
        JTable table = openStock();
        edit(table, 4, "30");
        assertEquals("min stock cannot be greater than max stock", Ui.answer(JOptionPane.OK_OPTION));
        edit(table, 5, "4");
        assertEquals("max stock cannot be less than min stock", Ui.answer(JOptionPane.OK_OPTION));
        edit(table, 6, "-1");
        assertEquals("the quantity cannot be negative", Ui.answer(JOptionPane.OK_OPTION));
        // All three refused edits must leave the row as it was; coalesce is needed because a null
        // punto_reorden would make the whole || expression null.
        assertEquals("5|20|null", TestDatabase.value("select minimo::int || '|' || maximo::int || '|' || coalesce(punto_reorden::text, 'null') from stock"));
    }

    /** The stock query lists the stock of each branch; a condition on the expiry date leaves the lots that expire before. */
    @Test
    void theStockQueryFiltersByExpiryDate() {
        Program.menu("inventory->existence->query");
        StockQueryPanel query = awaitFrame(StockQueryPanel.class);
        // The click is posted with invokeLater, so the test thread is free to wait for the filter
        // dialog it opens.
        JButton negate = Ui.findAll(query, JButton.class).stream().filter(b -> "!".equals(b.getText())).findFirst().get();
        SwingUtilities.invokeLater(() -> negate.dispatchEvent(
                new MouseEvent(negate, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        FilterDialog dialog = Ui.await(FilterDialog.class, d -> true);
        Ui.onEdt(() -> {
            // The field at index 5 together with the operator "<" forms the condition on the
            // expiry date.
            Program.<JList<?>>field(dialog, "fieldList").setSelectedIndex(5);
            Program.<JList<?>>field(dialog, "operatorList").setSelectedValue("<", false);
        });
        // Lots expiring before 01/01/2027 remain: both A100 lots (2026-01-10) pass and B200
        // (2027-06-01) drops out, leaving one row.
        Program.type(dialog, "valueField", "01/01/2027");
        Ui.click(dialog, "add");
        Ui.click(dialog, "accept");
        // MainFrame is only the component awaited; the condition actually waited for is the dialog
        // closing.
        Ui.await(MainFrame.class, f -> !dialog.isShowing());
        JTable results = Program.field(query, "resultTable");
        Ui.onEdt(() -> {
            assertEquals(1, results.getRowCount());
            assertEquals("A100", results.getValueAt(0, 0));
            // Columns 2 to 4 read A100's 7 here, 3 in Norte and 10 in all.
            assertEquals("7.00", String.valueOf(results.getValueAt(0, 2)));
            assertEquals("3.00", String.valueOf(results.getValueAt(0, 3)));
            assertEquals("10.00", String.valueOf(results.getValueAt(0, 4)));
        });
    }

    @Test
    void theStockOfAProductInTheOtherBranchesIsShown() {
        Program.menu("inventory->existence->branches");
        OtherBranchesDialog dialog = Ui.await(OtherBranchesDialog.class, d -> true);
        // The box is checked before the code is entered, so the search includes the other
        // branches.
        Ui.onEdt(() -> Program.<JCheckBox>field(dialog, "otherBranchesCheck").setSelected(true));
        enter(Program.<ProductSearch>field(dialog, "productSelector").getCodeField(), "A100");
        JTable table = Program.field(dialog, "table");
        Ui.onEdt(() -> {
            assertEquals(2, table.getRowCount());
            // Row 1 is Norte's warehouse with 3.00; its fourth column is null.
            assertEquals("Norte|Bodega norte|3.00|null", table.getValueAt(1, 0) + "|" + table.getValueAt(1, 1) + "|"
                    + table.getValueAt(1, 2) + "|" + table.getValueAt(1, 3));
        });
    }

    /** Types the text in the field and presses Enter. */
    private static void enter(JTextField field, String text) {
        // The text is set in one EDT task, and the listeners run in a later posted one that sees
        // it; the final empty task waits for them.
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        Ui.onEdt(() -> { });
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    @SuppressWarnings("unchecked")
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        // Up to 200 looks, 100 ms apart (about 20 s), before failing with the class name.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                // The filter has already checked type.isInstance, so the cast matches the
                // requested class.
                return (T) found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }
}
