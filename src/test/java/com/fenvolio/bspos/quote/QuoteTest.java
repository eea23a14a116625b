/*
 * Drives the drywall estimate screen through its dialogs and checks the sums it shows and the
 * quotation rows it saves. Each test starts the program with the products and the client inserted
 * in start, and stop shuts it down afterwards. The first test goes from the quote dialog to the
 * materials dialog and the measure dialog, then back to the quote to calculate and save. The
 * second loads two walls straight into the wall model and cancels the nested edits. Helpers find a
 * spinner by the position of its label, send a synthetic double click to a table cell, and close a
 * dialog and wait for it to go.
 */
package com.fenvolio.bspos.quote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.bspos.quotation.QuotEditor;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.estimate.Wall;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.quote.Measure;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The drywall estimate (sales->quot->estimate): walls and their measures, materials, the quotation. */
class QuoteTest {

    /** Drywall board D1, pylon P1 and drywall screw T1, base price 10 each; client Ana, also the counter customer. */
    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('D1', 'Tablaroca', 'product', true),"
                + " ('P1', 'Poste', 'product', true), ('T1', 'Tornillo', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10), (2, 8, 10), (3, 8, 10);"
                + " INSERT INTO cliente(nombre, activo) VALUES ('Ana', true)");
        // The client is read back after the inserts, so it is the row with id 1. The ids 1 to 3 in
        // producto_precio rely on the products getting ids 1 to 3 in insert order.
        AppContext.current.defaultClient = Cliente.findById(1);
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * One wall 2.4 x 5 m: 12 m2 = 5 boards (of 2.9768 m2), +20 % poster waste = 6; pylons every 0.61 m:
     * ceil(5 / 0.61) + 1 = 10, +10 % waste = 11; 30 screws a board: 150, +10 % = 165; at 10 each: 1820. The
     * quotation is saved with those lines and opens in the quotation editor.
     */
    @Test
    void aWallsMaterialsBecomeAQuotation() throws Exception {
        QuoteDialog quote = Program.open("sales->quot->estimate", QuoteDialog.class);
        Cliente ana = Cliente.findById(1);
        Ui.onEdt(() -> Program.<ClientPanel>field(quote, "clientPicker").setClient(ana));
        // The button is clicked through invokeLater so the test thread does not wait for the click
        // to return. The click leads to MaterialsDialog, which Ui.await then picks up.
        SwingUtilities.invokeLater(Program.<AbstractButton>field(quote, "plusButton")::doClick);
        MaterialsDialog materials = Ui.await(MaterialsDialog.class, d -> true);
        String[][] products = {{"drywallField", "D1"}, {"pylonField", "P1"}, {"drywallScrewField", "T1"}};
        for (String[] p : products) {
            Producto product = Producto.findByCode(p[1]);
            // The product is looked up on the test thread and set on the event thread. Any
            // exception from setProduct is wrapped in an AssertionError, so the test fails with it
            // as the cause.
            Ui.onEdt(() -> {
                try {
                    Program.<ProductSearch>field(materials, p[0]).setProduct(product);
                } catch (Exception ex) {
                    throw new AssertionError(ex);
                }
            });
        }
        // The three products are set before add; add leads to MeasureDialog, which the next line
        // waits for.
        Ui.click(materials, "add");
        MeasureDialog measure = Ui.await(MeasureDialog.class, d -> true);
        Ui.onEdt(() -> {
            Program.<NumericField>field(measure, "heightField").setDecimalValue(new BigDecimal("2.4"));
            Program.<NumericField>field(measure, "widthField").setDecimalValue(new BigDecimal("5"));
            // each spinner typed where the user finds it, beside its label (no tape, compound or cornerback to buy)
            Ui.type(beside(measure, "quantity:"), 0, "1");
            Ui.type(beside(measure, "trim level:"), 0, "2");
            Ui.type(beside(measure, "corners:"), 0, "3");
        });
        Ui.click(measure, "accept");
        // Waits for the measure dialog to close, so the new Measure is in estimateModel before row
        // 0 is read.
        await(measure);
        Ui.onEdt(() -> {
            Measure m = Program.<BaseTableModel>field(materials, "estimateModel").getRow(0);
            assertEquals("quantity 1, trim level 2, corners 3",
                    "quantity " + m.getQuantity() + ", trim level " + m.getTrimLevel() + ", corners " + m.getCorners());
        });
        Ui.click(materials, "accept");
        await(materials);
        // The waste spinner is set to 10 before calc. The totals in the method comment add up as 6
        // + 11 + 165 = 182 units at 10 each, which gives the 1820.00 checked below.
        Ui.onEdt(() -> Program.<SpinnerField>field(quote, "wasteSpinnerField").setValue(10));
        Ui.click(quote, "calc");
        Ui.onEdt(() -> {
            assertEquals(1, Program.<BaseTableModel>field(quote, "wallModel").getRowCount());
            assertEquals("1820.00", Program.<ValueLabel>field(quote, "totalValue").getText());
        });
        Ui.click(quote, "accept");
        // Polls up to 100 times at 100 ms, about 10 s, for a QuotEditor frame on the desktop,
        // because the accept click does not wait for it. assertTrue fails if it never appears.
        for (int i = 0; i < 100 && !editorShown(); i++) {
            Ui.sleep(100);
        }
        assertTrue(editorShown());
        // Quotation number, status and client id are joined into one string: number 1, active,
        // client 1.
        assertEquals("1 active 1", TestDatabase.value("select numero || ' ' || estatus || ' ' || cliente_id from cotizacion"));
        // string_agg ordered by clave fixes the order of the lines. Casting cantidad and precio to
        // int makes 6.00 print as 6.
        assertEquals("D1 6 x 10, P1 11 x 10, T1 165 x 10", TestDatabase.value("select string_agg(p.clave || ' '"
                + " || d.cantidad::int || ' x ' || d.precio::int, ', '"
                + " order by p.clave) from cotizacion_det d join producto p on p.id = d.producto_id"));
    }

    /** Cancelling a measure's edit, then the wall's edit, leaves both rows as they were, in their places. */
    @Test
    void aCancelledEditLeavesTheRowInItsPlace() throws Exception {
        QuoteDialog quote = Program.open("sales->quot->estimate", QuoteDialog.class);
        // The measures and walls are built directly. w1 holds m1 and m2, and w2 holds the same m2
        // object.
        Measure m1 = new Measure(false, 2.4, 5, 1, 1, 0.61, 0, 0);
        Measure m2 = new Measure(false, 2.4, 3, 1, 1, 0.61, 0, 0);
        Wall w1 = new Wall(null, null, null, null, null, null, null, 6, null, List.of(m1, m2));
        Wall w2 = new Wall(null, null, null, null, null, null, null, 6, null, List.of(m2));
        BaseTableModel walls = Program.field(quote, "wallModel");
        // The rows are set straight into the wall model on the event thread, with no materials
        // dialog involved.
        Ui.onEdt(() -> walls.setRows(List.of(w1, w2)));
        // A double click on row 0, column 4 of the wall table opens the materials dialog for w1.
        // Column 7 of the materials table then opens the measure dialog for m1.
        doubleClick(Program.field(quote, "wallTable"), 0, 4);
        MaterialsDialog materials = Ui.await(MaterialsDialog.class, d -> true);
        doubleClick(Program.field(materials, "materialsTable"), 0, 7);
        cancel(Ui.await(MeasureDialog.class, d -> true));
        // List equality checks both the content and the order after the cancel: m1 must still be
        // first and m2 second.
        Ui.onEdt(() -> assertEquals(List.of(m1, m2), Program.<BaseTableModel>field(materials, "estimateModel").getRows()));
        cancel(materials);
        Ui.onEdt(() -> {
            // assertSame rather than assertEquals: the cancelled edit must leave the very same
            // Wall objects in rows 0 and 1, not equal copies.
            assertSame(w1, walls.getRow(0));
            assertSame(w2, walls.getRow(1));
        });
    }

    private static boolean editorShown() {
        // A one-element array carries the answer out of the lambda, which can only capture
        // effectively final locals. The desktop's frames are read on the event thread.
        boolean[] shown = new boolean[1];
        Ui.onEdt(() -> shown[0] = Arrays.stream(MainFrame.desktop.getAllFrames()).anyMatch(f -> f instanceof QuotEditor));
        return shown[0];
    }

    /** The spinner on the label's row (same vertical centre), the nearest to its right. */
    private static JSpinner beside(Window dialog, String label) {
        JLabel caption = Ui.findAll(dialog, JLabel.class).stream().filter(l -> label.equals(l.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no label " + label));
        // The label's bounds are converted to the dialog's coordinates, so a label and a spinner
        // in different parent panels are compared on one axis.
        Rectangle at = SwingUtilities.convertRectangle(caption.getParent(), caption.getBounds(), dialog);
        return Ui.findAll(dialog, JSpinner.class).stream()
                .filter(s -> {
                    Rectangle r = SwingUtilities.convertRectangle(s.getParent(), s.getBounds(), dialog);
                    // A spinner counts as being on the same row when its vertical centre is within
                    // 2 pixels of the label's. For example, a label centre of 30 and a spinner
                    // centre of 31 match. Only spinners whose left edge lies right of the label's
                    // left edge are kept.
                    return Math.abs(r.getCenterY() - at.getCenterY()) < 2 && r.x > at.x;
                })
                .min(Comparator.comparingInt(s -> SwingUtilities.convertPoint(s.getParent(), s.getLocation(), dialog).x))
                .orElseThrow(() -> new AssertionError("no spinner beside " + label));
    }

    private static void doubleClick(JTable table, int row, int column) {
        SwingUtilities.invokeLater(() -> {
            // The cell is selected first because the event's position (5, 5) lies in the table's
            // top-left cell, not in the cell at row and column. A handler that goes by the
            // selection then acts on the intended cell.
            table.changeSelection(row, column, false, false);
            // A MOUSE_CLICKED event with a click count of 2 and no modifiers is dispatched
            // straight to the table.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
        });
    }

    private static void cancel(Window dialog) {
        // WINDOW_CLOSING is what the title bar's close button sends, so the dialog's own close
        // handling runs, and here that counts as a cancel.
        Ui.onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        await(dialog);
    }

    private static void await(Window dialog) {
        // Waits up to 100 rounds of 100 ms for the dialog to hide, then runs an empty task through
        // Ui.onEdt. A dialog still showing after about 10 s does not fail here; the assertions
        // that follow have to catch it.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> { });
    }
}
