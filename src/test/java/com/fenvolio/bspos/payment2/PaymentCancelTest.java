/*
 * Cancels payments through the cancellation dialogs opened from the menu and checks the rows each
 * cancellation leaves in the database. Each test starts the program with one sale of 500 paid in
 * full by client payment 1, split in the register into entries of 300 and 200 under two payment
 * forms; stop clears the cancel days setting. Dialogs are found with Ui.await and filled by field
 * name, and any message they raise is answered with Ui.answer, whose returned text is checked. The
 * receipt test instead reads the texts of the report shown on the dialog's own desktop.
 */
package com.fenvolio.bspos.payment2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;

/** Cancelling a payment: a client's payment of a sale, its receipt, and a payment to a supplier. */
class PaymentCancelTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // a sale of 500 paid by payment 1: 300 cash and 200 by card into the register
        TestDatabase.execute("insert into cliente(nombre, activo) values ('Ana', true);"
                + "insert into venta(fecha, folio, cliente_id, sucursal_id, total, monto_pagado, pagada) values (now(), 7, 1, 1, 500, 500, true);"
                + "insert into pago(fecha, tipo, total, cliente_id, empresa_id, sucursal_id, usuario_id) values (now(), 'sale payment', 500, 1, 1, 1, 1);"
                + "insert into venta_pago(venta_id, pago_id, monto) values (1, 1, 500);"
                + "insert into caja_det(fecha, tipo, forma_de_pago_id, importe, referencia_id, usuario_id, sucursal_id) values"
                + " (now(), 'sale payment', 1, 300, 1, 1, 1), (now(), 'sale payment', 4, 200, 1, 1, 1)");
    }

    @AfterEach
    void stop() {
        // Cleared so that the limit set by the refusal test does not apply to later tests.
        AppContext.current.settings.put("cancel days", null);
        Program.stop();
    }

    /** Presses Enter in the field (later, on the EDT: it may open a message). */
    private static void pressEnter(JComponent field) {
        // dispatchEvent sends the key through the field's normal processing, so its key listeners
        // and key bindings both get the Enter.
        SwingUtilities.invokeLater(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n')));
    }

    @Test
    void aClientPaymentIsCancelledAndItsMoneyLeavesTheRegister() throws Exception {
        Program.menu("sales->sale->cancel payment");
        CancelSaleDialog dialog = Ui.await(CancelSaleDialog.class, d -> true);
        // idField takes the payment id, here payment 1.
        Program.type(dialog, "idField", "1");
        Program.type(dialog, "observationField", "wrong client");
        Ui.click(dialog, "cancel");
        String message = Ui.answer(JOptionPane.OK_OPTION);
        // The message is also passed to assertTrue so that a failure shows it.
        assertTrue(message.startsWith("payment has been canceled"), message);

        assertTrue(TestDatabase.value("select fecha_cancelacion from pago where id = 1") != null);
        // One cancellation row per original register entry, each carrying the observation typed.
        assertEquals(2L, TestDatabase.value("select count(*) from caja_det where tipo = 'cancellation' and referencia_id = 1"
                + " and observaciones = 'wrong client'"));
        // All rows referencing payment 1 sum to zero: 300 + 200 from the payment and -300 - 200
        // from its cancellation.
        assertEquals(0, ((BigDecimal) TestDatabase.value(
                "select sum(importe) from caja_det where referencia_id = 1")).signum());
        // The card entry, form 4, is reversed with its own negative amount rather than folded into
        // one total.
        assertEquals(-200, ((BigDecimal) TestDatabase.value(
                "select importe from caja_det where tipo = 'cancellation' and forma_de_pago_id = 4")).intValue());
        // The sale is no longer paid: monto_pagado drops from 500 to 0 and pagada turns false.
        assertEquals(0, ((BigDecimal) TestDatabase.value("select monto_pagado from venta where id = 1")).signum());
        assertEquals(false, TestDatabase.value("select pagada from venta where id = 1"));
    }

    /** Beyond the "cancel days" the payment is refused, whether the id is entered or the button pressed. */
    @Test
    void aPaymentOlderThanTheCancelDaysIsRefused() throws Exception {
        // The payment is made 10 days old against a 2-day limit, so 10 > 2 refuses it.
        TestDatabase.execute("update pago set fecha = now() - interval '10 days' where id = 1");
        AppContext.current.settings.put("cancel days", "2");
        Program.menu("sales->sale->cancel payment");
        CancelSaleDialog dialog = Ui.await(CancelSaleDialog.class, d -> true);
        Program.type(dialog, "idField", "1");
        Ui.click(dialog, "cancel");
        assertEquals("pay exceed days for cancel", Ui.answer(JOptionPane.OK_OPTION));
        // The same refusal is reached through Enter in the id field.
        pressEnter(Program.field(dialog, "idField"));
        assertEquals("pay exceed days for cancel", Ui.answer(JOptionPane.OK_OPTION));
        Ui.onEdt(() -> assertFalse(((JButton) Program.field(dialog, "cancelButton")).isEnabled())); // after the message

        // Neither refusal wrote anything: no cancellation date and no cancellation rows.
        assertNull(TestDatabase.value("select fecha_cancelacion from pago where id = 1"));
        assertEquals(0L, TestDatabase.value("select count(*) from caja_det where tipo = 'cancellation'"));
    }

    @Test
    void theReceiptOfAPaymentIsShown() throws Exception {
        // The receipt option opens the same dialog class as the cancellation.
        Program.menu("sales->sale->payment receipt");
        CancelSaleDialog dialog = Ui.await(CancelSaleDialog.class, d -> true);
        Program.type(dialog, "idField", "1");
        // Enter on the id loads the receipt; no button is clicked.
        pressEnter(Program.field(dialog, "idField"));
        JDesktopPane desktop = Program.field(dialog, "desktop");
        // The report frame appears on the dialog's own desktop, which is polled every 50 ms for up
        // to 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (desktop.getAllFrames().length == 0 && System.currentTimeMillis() < end) {
            Ui.sleep(50);
        }
        JInternalFrame[] frames = desktop.getAllFrames();
        // Exactly one report frame is expected; frames[0] is cast to PrintJob to read its filled
        // report.
        assertEquals(1, frames.length);
        List<String> texts = new ArrayList<>();
        // Collects the full text of every text element on every page, so the checks do not depend
        // on where each text sits.
        for (JRPrintPage page : ((PrintJob) frames[0]).getJasperPrint().getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    texts.add(((JRPrintText) element).getFullText());
                }
            }
        }
        // Whole-element matches: the title with the payment id, the sale folio 7 and the total
        // with two decimals.
        assertTrue(texts.contains("Recibo de pago 1"), texts.toString());
        assertTrue(texts.contains("Venta 7"), texts.toString());
        assertTrue(texts.contains("Total: 500.00"), texts.toString());
    }

    @Test
    void aSupplierPaymentIsCancelledAndThePurchaseOwedAgain() throws Exception {
        // A purchase of 800 paid in full by supplier payment 1, whose register entry is -800 as
        // money going out.
        TestDatabase.execute("insert into proveedor(nombre, activo) values ('Lala', true);"
                + "insert into compra(fecha, estatus, total, pagado, proveedor_id, empresa_id, sucursal_id) values (now(), 'active', 800, 800, 1, 1, 1);"
                + "insert into pago_proveedor(fecha, tipo, total, proveedor_id, empresa_id, forma_de_pago_id, sucursal_id, usuario_id)"
                + " values (now(), 'purchase payment', 800, 1, 1, 1, 1, 1);"
                + "insert into compra_pago_proveedor(compra_id, pago_proveedor_id, importe) values (1, 1, 800);"
                + "insert into caja_det(fecha, tipo, forma_de_pago_id, importe, referencia_id, usuario_id, sucursal_id)"
                + " values (now(), 'purchase payment', 1, -800, 1, 1, 1)");
        Program.menu("purchase->provider->cancel payment");
        CancelPurchaseDialog dialog = Ui.await(CancelPurchaseDialog.class, d -> true);
        Program.type(dialog, "idField", "1");
        Ui.click(dialog, "cancel");
        // The confirmation message is answered without checking its text.
        Ui.answer(JOptionPane.OK_OPTION);

        assertTrue(TestDatabase.value("select fecha_cancelacion from pago_proveedor where id = 1") != null);
        // The purchase is owed again: pagado drops from 800 to 0.
        assertEquals(0, ((BigDecimal) TestDatabase.value("select pagado from compra where id = 1")).signum());
        // The cancellation puts 800 back into the register, the opposite sign of the payment's
        // -800.
        assertEquals(800, ((BigDecimal) TestDatabase.value(
                "select importe from caja_det where tipo = 'cancellation'")).intValue());
        // the client's payment with the same id is untouched
        assertNull(TestDatabase.value("select fecha_cancelacion from pago where id = 1"));
    }
}
