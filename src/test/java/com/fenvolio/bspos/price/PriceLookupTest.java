/*
 * Opens three lookup windows from the menu, feeds them the product set up in start, and reads the
 * prices, discounts and stock they show. Text goes in through enter, which sets the field and then
 * queues an Enter to its key listeners; table cells are read through amount by their column header
 * in the model. Windows on the main desktop are found with awaitFrame and dialogs with Ui.await,
 * and labels or the chosen product are polled after a dialog is accepted.
 */
package com.fenvolio.bspos.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.department.tree.DepartmentProductsFrame;
import com.fenvolio.bspos.m.productsearch.ExistenceSearchPanel;
import com.fenvolio.bspos.m.productsearch.InventorySearchDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.pricing2.ProductLookupPanel;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The price and stock lookups: the price checker, the product lookup with its price per list, and the
 * inventory search that the product trees open with F3.
 */
class PriceLookupTest {

    /**
     * Product A100 with base price 10; in the retail list (MENUDEO, the default) +2 and +10 %: 13.00, 10 % off
     * from 3 pieces. 7 in this branch's warehouse, 3 in another branch's.
     */
    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The expected MENUDEO price of 13.00 is 10 × 1.10 + 2, the percentage on the base price
        // and then the amount added, not (10 + 2) × 1.10 = 13.20.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A100', 'Refresco', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 10);"
                + " INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, importe, porcentaje, descuento_desde,"
                + " descuento_porcentaje) VALUES (2, 1, 2, 10, 3, 10);"
                + " INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Norte', true, true, 2);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 7), (2, 1, 3)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void thePriceCheckerShowsTheTypedProductsPriceAndQuantityDiscount() {
        Program.menu("inventory->price->checker");
        PriceCheckerFrame checker = Ui.await(PriceCheckerFrame.class, d -> true);
        // part of the name lists the product's stock in this branch and in the other one (the existencia view)
        enter(Program.<ProductEntryPanel>field(checker, "productPanel").getCodeField(), "refres");
        ExistenceSearchPanel search = Ui.await(ExistenceSearchPanel.class, d -> true);
        JTable found = Program.field(search, "table");
        Ui.onEdt(() -> {
            assertEquals(2, found.getRowCount());
            // Compared as a set, since the row order of the two warehouses is not fixed by the
            // test.
            assertEquals(Set.of("7", "3"), Set.of(amount(found, 0, "warehouse"), amount(found, 1, "warehouse")));
        });
        Ui.click(search, "accept");
        JLabel price = Program.field(checker, "priceLabel");
        // The price label is polled every 100 ms, up to about 10 s, until it holds a price
        // starting with $.
        for (int i = 0; i < 100 && !price.getText().startsWith("$"); i++) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> {
            // 13.00 less the 10 % discount from 3 pieces is 11.70, shown as the price, while the
            // undiscounted 13.00 is labelled Normal.
            assertEquals("$11.70", price.getText());
            assertEquals("Normal $13.00", Program.<JLabel>field(checker, "normalPriceLabel").getText());
            // The quantity that starts the discount, 3, shown with two decimals.
            assertEquals("Apartir de: 3.00", Program.<JLabel>field(checker, "fromLabel").getText());
        });
    }

    @Test
    void theProductLookupShowsTheStockAndThePriceInEachList() {
        Program.menu("inventory->price->lookup");
        ProductLookupPanel lookup = awaitFrame(ProductLookupPanel.class);
        enter(Program.<ProductEntryPanel>field(lookup, "productSearch").getCodeField(), "A100");
        JTable results = Program.field(lookup, "resultsTable");
        Ui.onEdt(() -> {
            // One row for A100; available counts only this branch's 7, not the other branch's 3.
            assertEquals(1, results.getRowCount());
            assertEquals("A100", results.getValueAt(0, 0));
            assertEquals("7", amount(results, 0, "available"));
            assertEquals("8", amount(results, 0, "cost"));
            assertEquals("10", amount(results, 0, "base price"));
            // Each price list has its own column headed by the list's name: LISTA BASE gives the
            // base 10 and MENUDEO gives 13.
            assertEquals("10", amount(results, 0, "LISTA BASE"));
            assertEquals("13", amount(results, 0, "MENUDEO"));
        });
    }

    @Test
    void theInventorySearchOfATreeFindsTheProductWithItsStock() throws Exception {
        // two locations of this branch: A100 in Pasillo 1, a new product G300 in Bodega
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('G300', 'Galletas', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (2, 4, 6);"
                + " INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, importe, porcentaje) VALUES (2, 2, 0, 0);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 2, 5);"
                + " INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Pasillo 1', true, 1), ('Bodega', true, 1);"
                + " INSERT INTO producto_ubicacion(producto_id, ubicacion_id) VALUES (1, 1), (2, 2)");
        Program.menu("inventory->catalogs->department");
        DepartmentProductsFrame tree = awaitFrame(DepartmentProductsFrame.class);
        JTextField field = Program.field(tree, "searchField");
        // Looks up the action bound to F3 while the search field has focus, through its input map
        // and action map, so the binding runs without a real key press.
        Action f3 = field.getActionMap().get(field.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke("F3")));
        // Queued on the EDT so that the test thread stays free to wait for and drive the inventory
        // search dialog it opens.
        SwingUtilities.invokeLater(() -> f3.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "F3")));
        InventorySearchDialog search = Ui.await(InventorySearchDialog.class, d -> true);
        // The search fields by index; index 1 takes the name and index 2 the location, as the
        // typed texts below show.
        JTextField[] fields = Program.field(search, "searchFields");
        JTable found = Program.field(search, "stockTable");
        // a location typed alone lists only the product placed there in this branch
        enter(fields[2], "pasillo");
        Ui.onEdt(() -> {
            assertEquals(1, found.getRowCount());
            assertEquals("A100", found.getValueAt(0, 0));
            // The location is cleared on the EDT so that the name search that follows is not also
            // limited by location.
            fields[2].setText("");
        });
        enter(fields[1], "refres");
        Ui.onEdt(() -> {
            assertEquals(1, found.getRowCount());
            assertEquals("A100", found.getValueAt(0, 0));
            assertEquals("7", amount(found, 0, "quantity"));
            // others warehouses counts the 3 in the other branch's warehouse, apart from this
            // branch's 7.
            assertEquals("3", amount(found, 0, "others warehouses"));
            // Column 6 is read by index and as text: the price 13.00.
            assertEquals("13.00", String.valueOf(found.getValueAt(0, 6)));
        });
        Ui.click(search, "accept");
        // Waits on the main window until the search dialog no longer shows, so the tree has the
        // picked product.
        Ui.await(MainFrame.class, f -> !search.isShowing());
        // The tree's product table then lists only the picked product, A100.
        JTable products = Program.field(tree, "productTable");
        Ui.onEdt(() -> {
            assertEquals(1, products.getRowCount());
            assertEquals("A100", products.getValueAt(0, 0));
        });
    }

    /** The amount in the row under the column of that header, without trailing zeros. */
    private static String amount(JTable table, int row, String header) {
        for (int c = 0; c < table.getModel().getColumnCount(); c++) {
            if (header.equals(table.getModel().getColumnName(c))) {
                // Reads the model, not the view, so sorted or moved columns do not matter;
                // toPlainString is needed because stripTrailingZeros turns 10.00 into 1E+1, which
                // prints as 10 only in plain form.
                return ((BigDecimal) table.getModel().getValueAt(row, c)).stripTrailingZeros().toPlainString();
            }
        }
        // An absent header fails the test and names the header.
        throw new AssertionError("no column " + header);
    }

    /** Types the text in the field and presses Enter. */
    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            // The queued key press reaches only listeners added with addKeyListener, not the
            // field's key bindings.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        // Waits until the EDT has run the queued Enter task, or entered an event loop inside it
        // such as a modal dialog's, before the test reads the results.
        Ui.onEdt(() -> { });
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    @SuppressWarnings("unchecked")
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        // Polls every 100 ms, up to 200 times or about 20 s, for a showing frame of the class on
        // the main desktop.
        for (int i = 0; i < 200; i++) {
            // One-element array as a holder, since the lambda run on the EDT cannot assign a local
            // variable.
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                // The cast holds because the filter kept only instances of type.
                return (T) found[0];
            }
            Ui.sleep(100);
        }
        // The failure names the class that never showed.
        throw new AssertionError("no frame " + type.getSimpleName());
    }
}
