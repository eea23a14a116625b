/*
 * Returns goods from a paid cash sale through the return window reached from the sales query, then
 * checks what a return writes and what a refused one leaves untouched. Setup adds one client, one
 * product with 4 in stock and a sale of 3 units at 100, lists the sales, double-clicks the sale
 * and presses refund in its detail. Double-clicks are queued on the EDT because they open modal
 * dialogs the test then awaits.
 */
package com.fenvolio.bspos.clientreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.sale.view.SaleDetailDialog;
import com.fenvolio.bspos.sales.SalesPanel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Client return: from the sales query (sales->sale->query) a cash sale of 3 chairs at 100 opens in SaleDetailDialog, whose
 * "refund" button opens the return; 2 chairs go back.
 */
class ClientReturnTest {

    /**
     * Set by setup and used by both tests.
     */
    private ClientReturnFrame frame;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Foreign keys are written as 1, so the tables must start empty; nothing is returned yet,
        // so all 3 units can go back.
        TestDatabase.execute("INSERT INTO cliente(nombre, activo) VALUES ('Ana', true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A100', 'Silla', 'product', true);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 4);"
                + " INSERT INTO venta(fecha, ticket, folio, estatus, condicion, sucursal_id, cliente_id, crea_uid, subtotal, total,"
                + " monto_pagado, pagada) VALUES (now(), '1', 1, 'active', 'counted', 1, 1, 1, 300, 300, 300, true);"
                + " INSERT INTO venta_det(venta_id, producto_id, cantidad, cantidad_devuelta, precio_unitario, total)"
                + " VALUES (1, 1, 3, 0, 100, 300)");
        SalesPanel panel = Program.open("sales->sale->query", SalesPanel.class);
        JTable sales = Program.field(panel, "salesTable");
        // Runs the query so the sale is in row 0 before it is double-clicked.
        Ui.onEdt(panel::onApply);
        doubleClick(sales, 0, 0);
        SaleDetailDialog detail = Ui.await(SaleDetailDialog.class, d -> true);
        Ui.click(detail, "refund");
        frame = Ui.await(ClientReturnFrame.class, d -> true);
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Selects the cell and double-clicks it (later, on the EDT: it opens a modal dialog). */
    private static void doubleClick(JTable table, int row, int col) {
        // The selection is made right away; only the click, which opens a dialog, is queued.
        Ui.onEdt(() -> table.changeSelection(row, col, false, false));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 10, 10, 2, false, MouseEvent.BUTTON1)));
    }

    /** Double-clicks the line's "available" column and enters the quantity to return. */
    private void returnQuantity(String quantity) {
        doubleClick(Program.field(frame, "detailsTable"), 0, 6);
        AmountInputDialog dialog = Ui.await(AmountInputDialog.class, d -> true);
        Program.type(dialog, "amountField", quantity);
        Ui.click(dialog, "accept");
    }

    private static int value(String sql) throws Exception {
        Object value = TestDatabase.value(sql);
        // A query with no row gives 0 instead of failing on null.
        return value == null ? 0 : ((Number) value).intValue();
    }

    @Test
    void twoOfThreeChairsGoBackToStockWithACreditNote() throws Exception {
        returnQuantity("2");
        Program.type(frame, "descriptionField", "broken leg");
        Ui.click(frame, "save");
        assertEquals("the devolution was made", Ui.answer(JOptionPane.OK_OPTION));

        // Two chairs at 100 give a returned total of 200, recorded for user 1.
        assertEquals(2, value("select cantidad from cliente_devolucion_det where venta_det_id = 1 and total = 200 and usuario_id = 1"));
        assertEquals(2, value("select cantidad_devuelta from venta_det"));
        // The 2 returned go back onto the 4 in stock, giving 6.
        assertEquals(6, value("select cantidad from inventario"));
        assertEquals(2, value("select cantidad from kardex where tipo = 'client return' and observacion = 'broken leg'"));
        assertEquals(200, value("select importe from cliente_nota_credito where cliente_id = 1"));
    }

    /** A negative quantity and more than was sold are refused; closing the window saves nothing. */
    @Test
    void aNegativeQuantityAndMoreThanSoldAreRefused() throws Exception {
        returnQuantity("-1");
        assertEquals("quantity not available", Ui.answer(JOptionPane.OK_OPTION));
        // 4 is more than the 3 sold.
        returnQuantity("4");
        assertEquals("quantity not available", Ui.answer(JOptionPane.OK_OPTION));
        // Neither refused quantity reached the returned lines.
        Ui.onEdt(() -> assertEquals(0, ((JTable) Program.field(frame, "returnedTable")).getRowCount()));
        Ui.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals(0, value("select count(*) from cliente_devolucion_det"));
        // The numeric column comes back with its scale, so trailing zeros are stripped before
        // comparing with 4.
        assertEquals(new BigDecimal(4), ((BigDecimal) TestDatabase.value("select cantidad from inventario")).stripTrailingZeros());
    }
}
