/*
 * Runs the global bill screen end to end. Each test starts a fresh program through Stamping and
 * writes sales straight into the database. It then sets the panel's payment form, period and month
 * combos, searches, makes the bill, and checks the stored factura and the sales linked to it. The
 * payment form given to the sale helper decides which sales the bill takes in.
 */
package com.fenvolio.bspos.billing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.billing.global.BillMonth;
import com.fenvolio.propsbs.billing.global.BillPeriod;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The global invoice of the day's sales to the public paid with one payment form. */
class GlobalBillTest {

    @BeforeEach
    void start() throws Exception {
        // Builds a new database, starts the stamp server and logs in; stop must run after each
        // test so the server and its URL setting are released before the next start.
        Stamping.start();
    }

    @AfterEach
    void stop() {
        Stamping.stop();
    }

    /** A sale of today for 116 paid with the payment form of that id. */
    private static void sale(int paymentForm) throws Exception {
        // This is one statement with data-modifying CTEs: the id returned by v feeds both the
        // detail line and the cash movement, so all three rows share the sale id. The product is
        // looked up by clave 'REF', so that product must already exist.
        TestDatabase.execute("WITH v AS (INSERT INTO venta(fecha, estatus, condicion, sucursal_id, total)"
                + " VALUES (now(), 'active', 'cash', 1, 116) RETURNING id),"
                + " d AS (INSERT INTO venta_det(venta_id, producto_id, cantidad, precio_unitario, total)"
                + " SELECT id, (SELECT id FROM producto WHERE clave = 'REF'), 1, 116, 116 FROM v)"
                + " INSERT INTO caja_det(fecha, tipo, forma_de_pago_id, importe, referencia_id, sucursal_id)"
                + " SELECT now(), 'sale', " + paymentForm + ", 116, id, 1 FROM v");
    }

    @Test
    void theDaysCashSalesAreBilledToThePublic() throws Exception {
        // The product takes catalogue id 1, which only holds on the freshly created database.
        TestDatabase.execute("INSERT INTO cat_sat_producto(clave, descripcion) VALUES ('50202306', 'Refrescos');"
                + " INSERT INTO producto(clave, nombre, gravado, cat_sat_producto_id) VALUES ('REF', 'Refresco', true, 1)");
        // Two sales use form id 1 and one uses form id 3. Only the first two are expected on the
        // bill: 116 + 116 = 232.
        sale(1);
        sale(1);
        sale(3);
        Program.menu("sales->bill->global bill");
        GlobalBillPanel panel = Stamping.frame(GlobalBillPanel.class);
        JComboBox<?> payment = Program.field(panel, "paymentCombo");
        JComboBox<?> period = Program.field(panel, "periodCombo");
        JComboBox<?> month = Program.field(panel, "monthCombo");
        Ui.onEdt(() -> {
            // Every item is checked with instanceof, so entries that are not FormaDePago are
            // skipped; if several carry code "01", the last one stays selected.
            for (int i = 0; i < payment.getItemCount(); i++) {
                if (payment.getItemAt(i) instanceof FormaDePago && "01".equals(((FormaDePago) payment.getItemAt(i)).getCode())) {
                    payment.setSelectedIndex(i);
                }
            }
            // Takes the first constant of each enum.
            period.setSelectedItem(BillPeriod.values()[0]);
            month.setSelectedItem(BillMonth.values()[0]);
        });
        // the search lists the sales' line, and no debit note line when there are no debit notes
        Ui.click(panel, "search");
        // Read on the EDT, where the search fills the table; the two matching sales come out as
        // one row.
        Ui.onEdt(() -> assertEquals(1, ((JTable) Program.field(panel, "table")).getRowCount()));
        Ui.click(panel, "make bill");
        // The two dialogs the bill raises are answered in the order they appear: OK first, then
        // NO.
        Ui.answer(JOptionPane.OK_OPTION);
        Ui.answer(JOptionPane.NO_OPTION);
        assertNotNull(TestDatabase.value("SELECT uuid FROM factura WHERE serie = 'G' AND estatus = 'active'"));
        // 116 + 116 = 232, the two sales of form 1.
        assertEquals(232, ((Number) TestDatabase.value("SELECT total FROM factura WHERE serie = 'G'")).intValue());
        // A sale counts only when both links agree: its factura_venta row and its own factura_id
        // point at the same G invoice, and facturada is set.
        assertEquals(2L, TestDatabase.value("SELECT count(*) FROM venta v JOIN factura_venta fv ON fv.venta_id = v.id"
                + " JOIN factura f ON f.id = fv.factura_id WHERE v.facturada AND v.factura_id = f.id AND f.serie = 'G'"));
        // the sale paid by transfer waits for its own global invoice
        assertEquals(false, TestDatabase.value("SELECT facturada FROM venta v JOIN caja_det c ON c.referencia_id = v.id"
                + " WHERE c.forma_de_pago_id = 3"));
    }
}
