/*
 * Invoices client 1's advance payment from the payments list, then takes that invoice off again.
 * The query in PAYMENT_BILL finds the active A-series invoice linked to payment 1 and is run after
 * each step, together with the payment's electronico flag, which the invoice turns on and the
 * take-off turns off.
 */
package com.fenvolio.bspos.billing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Invoicing a received payment (an advance of client 1) and taking the invoice off again. */
class PaymentInvoiceTest {

    /**
     * Returns null once no active invoice is linked to payment 1, which is how the take-off is
     * detected.
     */
    private static final String PAYMENT_BILL = "SELECT f.uuid FROM factura f JOIN factura_pago fp ON fp.factura_id = f.id"
            + " WHERE fp.pago_id = 1 AND f.serie = 'A' AND f.estatus = 'active'";

    @BeforeEach
    void start() throws Exception {
        Stamping.start();
        // Payment id 1 starts with electronico false, the state the take-off must restore.
        TestDatabase.execute("INSERT INTO pago(fecha, tipo, concepto, total, cliente_id, empresa_id, sucursal_id, usuario_id,"
                + " electronico)"
                + " VALUES (now(), 'advance', 'Anticipo', 116, 1, 1, 1, 1, false)");
    }

    @AfterEach
    void stop() {
        Stamping.stop();
    }

    @Test
    void thePaymentIsInvoicedAndTakenOff() throws Exception {
        Program.menu("sales->bill->invoice payment");
        PaymentListPanel panel = Stamping.frame(PaymentListPanel.class);
        JTable table = Program.field(panel, "paymentTable");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(panel, "invoice");
        // Confirms the invoicing question.
        Ui.answer(JOptionPane.OK_OPTION);
        assertNotNull(TestDatabase.value(PAYMENT_BILL));
        assertEquals(true, TestDatabase.value("SELECT electronico FROM pago"));

        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(panel, "take off");
        // Running an empty task on the EDT waits until the events queued before it have been
        // handled, and only then is the database checked.
        Ui.onEdt(() -> { });
        assertNull(TestDatabase.value(PAYMENT_BILL));
        // The invoice row is kept as canceled and holds an acuse.
        assertNotNull(TestDatabase.value("SELECT acuse FROM factura WHERE serie = 'A' AND estatus = 'canceled'"));
        assertEquals(false, TestDatabase.value("SELECT electronico FROM pago"));
    }
}
