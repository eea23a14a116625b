/*
 * Each test starts the program with two products linked parent to child by a factor of 12, and 5
 * of the parent in one inventory row with its detail row. The convert helper opens the conversion
 * frame and sets the product code. It fires Enter at the selector so the product is looked up,
 * then types the quantity and presses convert. The tests read the message shown and the database
 * afterwards. Converting 1 leaves 4 and 12 with one kardex row per side; a quantity over the
 * stock, or manual selection mode, leaves stock and kardex unchanged.
 */
package com.fenvolio.bspos.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Stock conversion (inventory->conversion): boxes of a product with a factor become pieces in the branch's
 * warehouse, each side with its kardex row.
 */
class ConversionTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // CAJA (box, 1) = 12 PZA (piece); 5 boxes in lot 1 of the warehouse "General"
        TestDatabase.execute("INSERT INTO producto(id, clave, nombre, tipo) VALUES (1, 'CAJA', 'Caja de refrescos', 'product'),"
                + " (2, 'PZA', 'Refresco', 'product');"
                + " INSERT INTO factor(producto_padre_id, producto_hijo_id, factor) VALUES (1, 2, 12);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad, lote) VALUES (1, 1, 5, 'A');"
                + " INSERT INTO inventario_det(inventario_id, cantidad) SELECT id, 5 FROM inventario");
    }

    @AfterEach
    void stop() {
        // Cleared after every test, because one test turns it on in the shared settings and the
        // others expect it off.
        AppContext.settings.put("manual selection", null);
        Program.stop();
    }

    /** Opens the conversion, chooses the product by its code and the quantity, and presses convert. */
    private static ConversionFrame convert(String code, String quantity) {
        Program.menu("inventory->conversion");
        ConversionFrame frame = Ui.await(ConversionFrame.class, d -> true);
        AllProductSearch product = Program.field(frame, "productSelector");
        // The code is typed into the selector's own code field.
        JTextField field = product.getCodeField();
        Ui.onEdt(() -> field.setText(code));
        // A KEY_PRESSED Enter event is handed straight to each listener on the event thread, so
        // the product lookup runs before the quantity is typed.
        Ui.onEdt(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        Program.type(frame, "quantityField", quantity);
        Ui.click(frame, "convert");
        return frame;
    }

    private static Object stock(int product) throws Exception {
        // coalesce turns a product with no inventory rows into 0 rather than null, so the child
        // reads 0 before any conversion.
        return TestDatabase.value("select coalesce(sum(cantidad), 0) from inventario where producto_id = " + product);
    }

    @Test
    void aBoxBecomesTwelvePiecesWithAKardexRowForEach() throws Exception {
        convert("CAJA", "1");
        assertEquals("the conversion was made", Ui.answer(JOptionPane.OK_OPTION));
        // 5 boxes less the 1 converted leave 4; 1 times the factor 12 gives 12 pieces.
        assertEquals(0, new BigDecimal("4").compareTo((BigDecimal) stock(1)));
        assertEquals(0, new BigDecimal("12").compareTo((BigDecimal) stock(2)));
        // Ordered by id, the parent's outgoing -1 comes before the child's incoming 12, both of
        // type conversion and shown with four decimals.
        assertEquals("1 -1.0000 conversion, 2 12.0000 conversion", TestDatabase.value(
                "select string_agg(producto_id || ' ' || cantidad || ' ' || tipo, ', ' order by id) from kardex"));
        // The child's new stock also has a detail row of 12.
        assertEquals(1L, TestDatabase.value("select count(*) from inventario_det d join inventario i on i.id = d.inventario_id"
                + " where i.producto_id = 2 and d.cantidad = 12"));
    }

    @Test
    void moreThanTheStockIsRefusedAndNothingChanges() throws Exception {
        // 6 is more than the 5 boxes in stock.
        convert("CAJA", "6");
        assertEquals("insufficient stock", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) stock(1)));
        assertEquals(0, new BigDecimal("0").compareTo((BigDecimal) stock(2)));
        assertEquals(0L, TestDatabase.value("select count(*) from kardex"));
    }

    @Test
    void inManualInputSelectionTheConversionIsRefused() throws Exception {
        // Turned on before the frame is opened; the teardown sets it back to null.
        AppContext.settings.put("manual selection", "true");
        convert("CAJA", "1");
        assertEquals("there are not conversion in manual input selection", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) stock(1)));
        assertEquals(0L, TestDatabase.value("select count(*) from kardex"));
    }
}
