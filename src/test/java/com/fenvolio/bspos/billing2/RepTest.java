/*
 * Pays an unpaid invoice and checks the payment complement stamped for it. Each test inserts
 * invoice F-1 for 116, unpaid, and reaches it either from the unpaid list through pay or from the
 * invoice list with a typed amount. The checks cover the stamped P-series invoice, the pago rows
 * and the paid flag. A refused stamp must leave all of these as they were.
 */
package com.fenvolio.bspos.billing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Paying an unpaid (PPD) invoice from the list of unpaid invoices: the payment complement (REP). */
class RepTest {

    @BeforeEach
    void start() throws Exception {
        Stamping.start();
        // F-1 is written directly with a fixed UUID, total 116 and pagada false; its ids point at
        // the rows Stamping seeds.
        TestDatabase.execute("INSERT INTO factura(serie, folio, uuid, fecha, total, tipo, estatus, pagada, cliente_id,"
                + " rfcs_emisor_id, sucursal_id, empresa_id) VALUES ('F', '1', '11111111-2222-3333-4444-555555555555', now(),"
                + " 116, 'ingress', 'active', false, 1, 1, 1, 1)");
    }

    @AfterEach
    void stop() {
        Stamping.stop();
    }

    private static void pay() {
        Program.menu("sales->bill->unpaid");
        BillPaymentFrame frame = Stamping.frame(BillPaymentFrame.class);
        // the query panel's search button answers mouse clicks
        JComponent search = Program.field(Program.field(frame, "dateRangePicker"), "searchButton");
        // dispatchEvent on the EDT hands the click to the button's listeners, which load the
        // unpaid invoices.
        Ui.onEdt(() -> search.dispatchEvent(new MouseEvent(search, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        JTable table = Program.field(frame, "billTable");
        // Row 0 is invoice F-1, the only unpaid one.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(frame, "pay");
        // The empty EDT task lets queued events run before callers read the database.
        Ui.onEdt(() -> { });
    }

    @Test
    void theUnpaidInvoiceIsPaidWithAStampedRep() throws Exception {
        pay();
        assertNotNull(TestDatabase.value("SELECT uuid FROM factura WHERE rep AND serie = 'P' AND estatus = 'active'"));
        // Paying from the unpaid list pays the full 116.
        assertEquals(116, ((Number) TestDatabase.value("SELECT total FROM pago WHERE tipo = 'bill payment'")).intValue());
        // Exactly two factura_pago rows have a matching pago.
        assertEquals(2L, TestDatabase.value("SELECT count(*) FROM factura_pago fp JOIN pago p ON p.id = fp.pago_id"));
        assertEquals(true, TestDatabase.value("SELECT pagada FROM factura WHERE folio = '1' AND serie = 'F'"));
        JTable table = Program.field(Stamping.frame(BillPaymentFrame.class), "billTable");
        // Once paid, F-1 drops out of the unpaid list.
        assertEquals(0, table.getRowCount());
    }

    @Test
    void theInvoiceListMakesARepForTheTypedAmount() throws Exception {
        Program.menu("sales->bill->extract");
        BillListFrame list = Stamping.frame(BillListFrame.class);
        JButton search = Ui.findAll(list, JButton.class).stream().filter(b -> "search".equals(b.getText())).findFirst().get();
        Ui.onEdt(() -> search.dispatchEvent(new MouseEvent(search, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        JTable bills = Program.field(list, "billsTable");
        Ui.onEdt(() -> bills.setRowSelectionInterval(0, 0));
        Ui.click(list, "rep");
        // A confirmation comes first; the amount dialog opens only after it is accepted.
        assertEquals("sure you want to make a rep for this invoice", Ui.answer(JOptionPane.OK_OPTION));
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        Program.type(dialog, "amountField", "50");
        Ui.click(dialog, "accept");
        assertEquals("rep has been generated", Ui.answer(JOptionPane.OK_OPTION));
        assertNotNull(TestDatabase.value("SELECT uuid FROM factura WHERE rep AND serie = 'P' AND estatus = 'active'"));
        // A payment of 50 of the 116 leaves pagada false at 418.
        assertEquals(50, ((Number) TestDatabase.value("SELECT total FROM pago WHERE tipo = 'bill payment'")).intValue());
        assertEquals(false, TestDatabase.value("SELECT pagada FROM factura WHERE serie = 'F'"));
    }

    @Test
    void aRefusedStampLeavesTheInvoiceUnpaid() throws Exception {
        // With the password changed, the stamp is refused. No pago, no REP invoice and no paid
        // flag may remain, so the work is undone as a whole.
        TestDatabase.execute("UPDATE pac SET contrasena = 'wrong'");
        pay();
        assertEquals("stamping account refused", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("SELECT count(*) FROM pago"));
        assertEquals(0L, TestDatabase.value("SELECT count(*) FROM factura WHERE rep"));
        assertEquals(false, TestDatabase.value("SELECT pagada FROM factura WHERE serie = 'F'"));
    }
}
