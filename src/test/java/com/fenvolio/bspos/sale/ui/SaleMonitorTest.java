/*
 * Checks the sale monitor. Setup seeds one product priced 45 with stock 10 and one client. The
 * test opens a sale of two units through SaleController without closing it, then opens the monitor
 * from the menu and waits for its card. Clicking the card must finish the sale: the card leaves
 * the monitor, the sale turns active with total 90, stock drops to 8 and the kardex records -2.
 */
package com.fenvolio.bspos.sale.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.sales.SaleController;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The sale monitor (sales->sale->monitor): a card per open sale; a click finishes it. */
class SaleMonitorTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('T1', 'Torta', 'Torta de pierna', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 20, 45);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10);"
                + " INSERT INTO cliente(nombre, activo) VALUES ('Mesa 4', true)");
    }

    @AfterEach
    void stop() {
        // closing the monitor stops its refresh thread (it would go on reading the next test's database)
        Ui.onEdt(() -> Arrays.stream(MainFrame.desktop.getAllFrames()).filter(f -> f instanceof SaleListPanel)
                .forEach(f -> ((SaleListPanel) f).requestClose()));
        Program.stop();
    }

    @Test
    void aClickOnAnOpenSaleFinishesIt() throws Exception {
        // a sale being taken at the counter: two tortas
        SaleController sale = new SaleController(AppContext.current);
        Map<String, Object> params = new HashMap<>();
        params.put("client", Cliente.findById(1));
        // The sale is opened and given an item but never closed, so the monitor has an open sale
        // to show.
        sale.openSale(params);
        sale.addItem(new PriceOverride(new BigDecimal(2), Producto.findById(1)));

        Program.menu("sales->sale->monitor");
        SaleTicketPanel[] card = new SaleTicketPanel[1];
        // Polls up to about 20 seconds, searching the whole desktop on the event thread for the
        // first SaleTicketPanel. The array lets the lambda store what it finds.
        for (int i = 0; i < 200 && card[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> card[0] = Ui.find(MainFrame.desktop, SaleTicketPanel.class));
        }
        assertEquals(1, card[0].getVenta().getId());
        // A single synthetic click at 5,5 is dispatched on the event thread to the card's mouse
        // listeners.
        Ui.onEdt(() -> card[0].dispatchEvent(new MouseEvent(card[0], MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        // A null parent is the sign that the monitor has dropped the card, so the loop waits up to
        // about 10 seconds for it.
        for (int i = 0; i < 100 && card[0].getParent() != null; i++) {
            Ui.sleep(100);
        }
        assertTrue(card[0].getParent() == null);
        assertEquals("active", TestDatabase.value("select estatus || '' from venta"));
        // 2 units at 45 make 90, and stock 10 - 2 leaves 8.
        assertEquals(90, ((BigDecimal) TestDatabase.value("select total from venta")).intValue());
        assertEquals(8, ((BigDecimal) TestDatabase.value("select cantidad from inventario")).intValue());
        assertEquals(-2, ((BigDecimal) TestDatabase.value("select cantidad from kardex where operacion = 'sale 1'")).intValue());
    }
}
