/*
 * Drives the price list panel end to end. Setup seeds two products with cost and base prices plus
 * a 10 % row for each in price list 2, opens the panel from the menu, presses search and waits for
 * the rows. Each test edits a cell or a column header on the event thread, then checks the stored
 * rows in lista_de_precio_det and its log table through TestDatabase, and what the table shows.
 * The helpers awaitFrame and cell pass values from the EDT back to the test thread through
 * one-element arrays.
 */
package com.fenvolio.bspos.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Prices (inventory->price->prices): a list's prices are edited in the table and each change is logged. */
class PricesTest {

    /**
     * Set again by open() before each test, so no test sees another's panel.
     */
    private PriceListPanel panel;
    private JTable table;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // products without a category, as a new install has them: the panel lists all
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo) VALUES ('A100', 'Refresco', 'product'), ('A200', 'Agua', 'product');"
                + "INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10), (2, 4, 5);"
                + "INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, porcentaje) VALUES (2, 1, 10), (2, 2, 10)");
        // The menu is opened only after the inserts, so the search the panel runs sees the seeded
        // products.
        Program.menu("inventory->price->prices");
        panel = (PriceListPanel) awaitFrame(PriceListPanel.class);
        table = Program.field(panel, "productsTable");
        Ui.click(panel, "search");
        // Polls up to 100 times, 100 ms apart (about 10 s), until both rows are loaded; a timeout
        // does not fail here, and the row count assertion in the test reports it.
        for (int i = 0; i < 100 && table.getRowCount() < 2; i++) {
            Ui.sleep(100);
        }
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Polls the desktop up to 200 times, 100 ms apart (about 20 s), reading the frames on the EDT
     * and returning the first showing frame of the type; frames that are not showing are passed
     * over, and after the last try an AssertionError names the type.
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

    /**
     * A lambda cannot assign a local variable, so the value read on the EDT is carried out in a
     * one-element array.
     */
    private Object cell(int row, int column) {
        Object[] value = new Object[1];
        Ui.onEdt(() -> value[0] = table.getValueAt(row, column));
        return value[0];
    }

    @Test
    void thePercentageAndTheFixedPriceAreSavedAndLogged() throws Exception {
        // the panel opens on the default list, each list once
        JComboBox<?> lists = Program.field(panel, "priceListCombo");
        // An item count of 2 with both lists seeded shows no list is added twice.
        Ui.onEdt(() -> assertEquals("MENUDEO of 2", lists.getSelectedItem() + " of " + lists.getItemCount()));
        assertEquals(2, table.getRowCount());
        // Agua (product 2) comes first although it was inserted second, so row 0 is product 2 and
        // row 1 is product 1 in the asserts below.
        assertEquals("Agua", String.valueOf(cell(0, 1)));
        // Column 10 is the percentage and column 11 the fixed price, as the queries that follow
        // confirm.
        Ui.onEdt(() -> table.setValueAt(new BigDecimal("20"), 0, 10));
        Ui.onEdt(() -> table.setValueAt(new BigDecimal("7.50"), 1, 11));
        // compareTo ignores scale, so the stored 20.0000 matches 20.
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) TestDatabase.value(
                "SELECT porcentaje FROM lista_de_precio_det WHERE producto_id = 2")));
        assertEquals(0, new BigDecimal("7.5").compareTo((BigDecimal) TestDatabase.value(
                "SELECT precio_fijo FROM lista_de_precio_det WHERE producto_id = 1")));
        // Log rows in id order, each as field, old value ('null' when none), new value and user;
        // the percentage entry is first because it was set first.
        assertEquals("porcentaje 10.0000 20 admin, precio_fijo null 7.50 admin", TestDatabase.value(
                "SELECT string_agg(l.campo || ' ' || coalesce(l.valor, 'null') || ' ' || l.valor_nuevo || ' ' || u.usuario, ', ' ORDER BY l.id)"
                + " FROM lista_de_precio_det_log l JOIN usuario u ON u.id = l.usuario_id"));
        // the price column shows the new prices: 5 + 20 %, and the fixed 7.50
        assertEquals(0, new BigDecimal("6").compareTo((BigDecimal) cell(0, 5)));
        // Refresco's base 10 plus its 10 % would be 11, but the fixed 7.50 is shown instead.
        assertEquals(0, new BigDecimal("7.5").compareTo((BigDecimal) cell(1, 5)));
        // a double click on a price opens that price's change log
        Ui.onEdt(() -> table.changeSelection(0, 5, false, false));
        Rectangle r = table.getCellRect(0, 5, true);
        // Posted with invokeLater so the test thread is not blocked while the log dialog the
        // double click opens is up; a click count of 2 makes it a double click.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1)));
        PriceLogDialog log = Ui.await(PriceLogDialog.class, d -> true);
        JTable logTable = Ui.find(log, JTable.class);
        // Only Agua's percentage change belongs to this price, so its log has one row.
        Ui.onEdt(() -> assertEquals(1, logTable.getRowCount()));
    }

    @Test
    void theHeaderOfAColumnChangesThatColumnOnEveryRow() throws Exception {
        JTableHeader header = table.getTableHeader();
        // Column 10 is the percentage column.
        Rectangle r = header.getHeaderRect(10);
        SwingUtilities.invokeLater(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1)));
        AmountInputDialog dialog = Ui.await(AmountInputDialog.class, d -> true);
        Ui.type(dialog, 0, "15");
        Ui.click(dialog, "accept");
        // BigDecimal.equals is scale-sensitive, so this waits, for up to about 10 s, until row 1
        // shows exactly 15.00.
        for (int i = 0; i < 100 && !new BigDecimal("15.00").equals(cell(1, 10)); i++) {
            Ui.sleep(100);
        }
        // Both rows got 15 %, not only the one in view.
        assertEquals("15.0000 15.0000", TestDatabase.value(
                "SELECT string_agg(porcentaje::text, ' ' ORDER BY id) FROM lista_de_precio_det"));
        // A null maximum means the header change wrote no descuento_importe on any row.
        assertEquals(null, TestDatabase.value("SELECT max(descuento_importe) FROM lista_de_precio_det"));
        // One log entry per row changed by the header.
        assertEquals(2L, TestDatabase.value("SELECT count(*) FROM lista_de_precio_det_log WHERE campo = 'porcentaje'"));
    }

    @Test
    void aPercentageBelowMinus100OrANegativePriceIsRefused() throws Exception {
        // Posted later because the refusal shows a message box that would block; Ui.answer answers
        // it with OK and returns its text.
        SwingUtilities.invokeLater(() -> table.setValueAt(new BigDecimal("-150"), 0, 10));
        assertEquals("invalid percentage", Ui.answer(JOptionPane.OK_OPTION));
        SwingUtilities.invokeLater(() -> table.setValueAt(new BigDecimal("-1"), 0, 11));
        assertEquals("the value can not be negative", Ui.answer(JOptionPane.OK_OPTION));
        // Product 2 keeps its 10 % and gets no fixed price, since both edits were refused.
        assertEquals("10.0000 null", TestDatabase.value(
                "SELECT porcentaje || ' ' || coalesce(precio_fijo::text, 'null') FROM lista_de_precio_det WHERE producto_id = 2"));
        assertEquals(0L, TestDatabase.value("SELECT count(*) FROM lista_de_precio_det_log"));
        // The cell still holds the old 10.00, compared with equals, so the scale must match too.
        assertEquals(new BigDecimal("10.00"), cell(0, 10));
    }
}
