/*
 * Checks that the stock matrix shows one product's stock per warehouse and route. The test seeds
 * products, warehouses in two branches, inventory and route loads, then opens the matrix. It finds
 * the panel by polling the main desktop, types "arr", fires Enter at the field's key listeners and
 * reads the single result row with its headers. The expected numbers are: branch 16 = 10 + 6
 * (warehouses 1 and 2; warehouse 3, holding 50, is in branch 2), Norte 4, Sur 1, and total 11 = 16
 * − 4 − 1.
 */
package com.fenvolio.bspos.stock.matrix;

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
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The stock matrix (inventory->existence->stock matrix): each product's stock in the branch's warehouses,
 * in each delivery route and the balance, for the products whose name the user types.
 */
class StockMatrixTest {

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void theProductsStockIsShownByWarehouseAndRoute() throws Exception {
        // Started here rather than in a @BeforeEach; the @AfterEach stop still runs after the
        // test.
        Program.start();
        // Arroz: 10 in General, 6 in Bodega, 50 in a warehouse of another branch; 4 went to route Norte, 1 to Sur
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES"
                + " ('A1', 'Arroz', 'product', true), ('B2', 'Frijol', 'product', true);"
                + " INSERT INTO sucursal(nombre, empresa_id) VALUES ('Centro', 1);"
                + " INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Bodega', true, false, 1), ('Otra', true, true, 2);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10), (2, 1, 6), (3, 1, 50), (1, 2, 3);"
                + " INSERT INTO ruta(nombre, activo) VALUES ('Norte', true), ('Sur', true);"
                + " INSERT INTO kardex_ruta(ruta_id, producto_id, sucursal_id, cantidad, fecha, tipo) VALUES"
                + " (1, 1, 1, 4, now(), 'load'), (2, 1, 1, 1, now(), 'load'), (1, 2, 1, 2, now(), 'load')");
        Program.menu("inventory->existence->stock matrix");
        JInternalFrame panel = null;
        // Polls up to 200 times with a 100 ms pause after each look; if the panel never shows,
        // panel stays null.
        for (int i = 0; i < 200 && panel == null; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof StockMatrixPanel && f.isShowing()).findFirst().orElse(null));
            panel = found[0];
            Ui.sleep(100);
        }
        // the user types part of the name and presses Enter
        JTextField field = Program.field(panel, "productField");
        Ui.onEdt(() -> {
            field.setText("arr");
            // The listeners are called directly inside this EDT task, so the search runs before
            // the table is read; "arr" matches Arroz but not Frijol.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        JTable table = Ui.find(panel, JTable.class);
        Ui.onEdt(() -> {
            List<String> headers = new ArrayList<>();
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                headers.add(table.getColumnName(c));
                cells.add(String.valueOf(table.getValueAt(0, c)));
            }
            assertEquals(1, table.getRowCount());
            assertEquals("code product branch Norte Sur total", String.join(" ", headers));
            // Arroz's row reads 16 in the branch, 4 on Norte, 1 on Sur and 11 as the balance, all
            // at four decimals.
            assertEquals("A1 Arroz 16.0000 4.0000 1.0000 11.0000", String.join(" ", cells));
        });
    }
}
