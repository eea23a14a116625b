/*
 * Exercises paying supplier credit purchases, first through the credits panel and its payment
 * dialog, then directly through PurchaseCancel. The fixture adds one supplier with two unpaid
 * credit purchases, ids 1 and 2, numbered 11 and 12, with totals 1000 and 500, and points printing
 * at a temporary folder. openPanel fills the panel and table fields, and pay relies on both being
 * set. pay waits on the count of caja_det rows, so each call passes the total number of cash
 * movements expected so far. The second test checks how one payment spreads over purchases and
 * notes in the pago_proveedor and compra_pago_proveedor rows.
 */
package com.fenvolio.bspos.purchases;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payable.process.PurchaseCancel;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCargo;
import com.fenvolio.propsbs.persist.ProveedorNotaCredito;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Accounts payable: supplier Lala's credit purchases 11 (1000) and 12 (500), paid from the pending list. */
class AccountsPayableTest {

    @TempDir
    Path printed;

    /**
     * Both are set by openPanel; they start null for each test, as JUnit makes a new test instance
     * per test method.
     */
    private PurchasesPanel panel;
    private JTable table;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        TestDatabase.execute("insert into proveedor(nombre, activo) values ('Lala', true);"
                + "insert into compra(ticket, fecha, estatus, condicion_pago, total, pagado, proveedor_id, empresa_id, sucursal_id, usuario_id)"
                + " values (11, now(), 'active', 'credit', 1000, 0, 1, 1, 1, 1), (12, now(), 'active', 'credit', 500, 0, 1, 1, 1, 1)");
    }

    @AfterEach
    void stop() {
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    private void openPanel() {
        Program.menu("purchase->provider->credits");
        // Polls for up to 20 seconds until a PurchasesPanel shows among the desktop's internal
        // frames; the loop stops as soon as panel is set.
        for (long end = System.currentTimeMillis() + 20_000; panel == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            Ui.onEdt(() -> panel = (PurchasesPanel) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof PurchasesPanel).findFirst().orElse(null));
        }
        table = Program.field(panel, "linesTable");
    }

    /** Selects the rows, presses the button, pays the amount in cash and waits for the payments to be saved. */
    private void pay(String button, String amount, long payments, int... rows) throws Exception {
        Ui.onEdt(() -> {
            // The previous selection is cleared, so only the given rows are paid.
            table.clearSelection();
            for (int row : rows) {
                table.addRowSelectionInterval(row, row);
            }
        });
        Ui.click(panel, button);
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        JTable lines = Program.field(dialog, "table");
        JTextComponent editor = Program.field(dialog, "cashField");
        Ui.onEdt(() -> {
            // The amount goes in through the cell editor of row 0, column 1: the text is put in
            // the cashField editor and stopCellEditing commits it to the table.
            lines.changeSelection(0, 1, false, false);
            lines.editCellAt(0, 1);
            editor.setText(amount);
            lines.getCellEditor().stopCellEditing();
        });
        Ui.click(dialog, "accept");
        // Waits, for at most 20 seconds, until caja_det reaches the cumulative count; a shortfall
        // shows up in the later assertions.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end
                && (long) TestDatabase.value("select count(*) from caja_det") < payments; ) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> { });
    }

    @Test
    void onePurchaseIsPaidInFullAndTheOtherInPart() throws Exception {
        openPanel();
        assertEquals(2, table.getRowCount());
        // Row 0 is purchase 1: paid in full, it leaves the list.
        pay("payment", "1000", 1, 0);
        assertEquals(1, table.getRowCount());
        // Row 0 is now purchase 2; 200 of its 500 goes through the compost button.
        pay("compost", "200", 2, 0);

        assertEquals("purchase payment 1000.00, purchase payment 200.00", TestDatabase.value(
                "select string_agg(tipo || ' ' || round(total, 2), ', ' order by id) from pago_proveedor"));
        // Each payment is linked to its purchase: purchase 1 to payment 1 for 1000, purchase 2 to
        // payment 2 for 200.
        assertEquals("1 1 1000.00, 2 2 200.00", TestDatabase.value(
                "select string_agg(compra_id || ' ' || pago_proveedor_id || ' ' || round(importe, 2), ', ' order by id) from compra_pago_proveedor"));
        assertEquals("1000.00, 200.00", TestDatabase.value("select string_agg(round(pagado, 2)::text, ', ' order by id) from compra"));
        // Each payment adds one negative cash movement.
        assertEquals("-1000.00, -200.00", TestDatabase.value("select string_agg(round(importe, 2)::text, ', ' order by id) from caja_det"
                + " where tipo = 'purchase payment'"));
        // the part-paid purchase is still owed, with what was paid; each payment printed its ticket
        assertEquals(1, table.getRowCount());
        // Column 5 shows the 200.00 paid so far.
        assertEquals("200.00", String.valueOf(table.getValueAt(0, 5)));
        assertEquals(2, printed.toFile().list((dir, name) -> name.startsWith("supplier-payment-")).length);
    }

    /** The screen's table selects one row; the payment itself spreads over several documents in order. */
    @Test
    void aPaymentOverSeveralDocumentsSplitsByPaymentFormAndDocumentType() throws Exception {
        TestDatabase.execute("insert into proveedor_nota_credito(proveedor_id, empresa_id, fecha, monto, monto_pagado, estatus)"
                + " values (1, 1, now(), 300, 0, 'active');"
                + "insert into proveedor_nota_cargo(proveedor_id, empresa_id, fecha, monto, monto_pagado, estatus)"
                + " values (1, 1, now(), 100, 0, 'active')");
        // The debit note is taken from the supplier's pending notes, so its payment entry can
        // reuse the note's movement.
        ProveedorNotaCargo debit = ProveedorNotaCargo.findPending(Proveedor.find(1), AppContext.current.company).get(0);
        // Paid through PurchaseCancel without the UI: purchases 1 and 2 and credit note 1, against
        // 100 from the debit note and 1700 in cash, 1800 in all.
        List<PagoProveedor> paid = new PurchaseCancel(null, "abono", List.of(Compra.find(1), Compra.find(2), ProveedorNotaCredito.find(1)),
                List.of(new PaymentEntry(new BigDecimal("100"), debit, debit.getMovement()),
                        new PaymentEntry(new BigDecimal("1700"), FormaDePago.of(CashPaymentKind.CASH))), AppContext.current).execute();

        assertEquals(3, paid.size());
        // The 1800 comes back as three payments, 100 + 300 + 1400; the purchases take 1500 and the
        // credit note's 300 accounts for the rest.
        assertEquals("purchase payment 100.00, credit note 300.00, purchase payment 1400.00", TestDatabase.value(
                "select string_agg(tipo || ' ' || round(total, 2), ', ' order by total) from pago_proveedor"));
        // purchase 1 takes the debit note's 100 and 900 of the cash; purchase 2 the next 500 of the same payment
        assertEquals("1 100.00 of 100.00, 1 900.00 of 1400.00, 2 500.00 of 1400.00", TestDatabase.value("select string_agg(c.compra_id"
                + " || ' ' || round(c.importe, 2) || ' of ' || round(p.total, 2), ', ' order by c.compra_id, c.importe)"
                + " from compra_pago_proveedor c join pago_proveedor p on p.id = c.pago_proveedor_id"));
        // Both notes end flagged as paid.
        assertEquals("true true", TestDatabase.value("select (select pagada from proveedor_nota_credito) || ' ' || (select pagada from proveedor_nota_cargo)"));
    }
}
