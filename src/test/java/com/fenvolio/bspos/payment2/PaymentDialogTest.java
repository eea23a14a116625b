/*
 * Drives PaymentDialog directly for a client sale of 1000. open builds and shows the dialog on the
 * EDT. enterAmount, add and the helper dialogs fill in the forms of payment, and accept closes the
 * dialog and reads the payments back. byForm sums those payments per kind key, so each test
 * compares one map of totals. Every helper works on the dialog field that open sets, so open must
 * run first.
 */
package com.fenvolio.bspos.payment2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Taking a payment: the payment dialog of a sale, as the sale screens open it for a client. */
class PaymentDialogTest {

    /**
     * Null until open runs; each helper reads it.
     */
    private PaymentDialog dialog;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("insert into cliente(nombre, activo) values ('Ana', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Opens the dialog (modal, later on the EDT) for a sale of 1000 to the client, paid in full. */
    private void open() throws Exception {
        Cliente client = Cliente.findById(1);
        AtomicReference<PaymentDialog> opened = new AtomicReference<>();
        // Built and shown later on the EDT, because showing a modal dialog blocks its caller until
        // the dialog closes. The reference carries the instance out.
        SwingUtilities.invokeLater(() -> {
            opened.set(new PaymentDialog(null, false, new BigDecimal("1000"), client));
            opened.get().setVisible(true);
        });
        // Waits for this very instance rather than any other PaymentDialog.
        dialog = Ui.await(PaymentDialog.class, d -> d == opened.get());
    }

    /** Types the amount into the table's cell of that row, as the user does. */
    private void enterAmount(int row, String amount) {
        JTable table = Program.field(dialog, "table");
        JTextComponent editor = Program.field(dialog, "cashField");
        Ui.onEdt(() -> {
            table.changeSelection(row, 1, false, false);
            // editCellAt returns false when the cell can't be edited; failing here names the row
            // and the row count instead of silently losing the amount.
            if (!table.editCellAt(row, 1)) {
                throw new AssertionError("row " + row + " of " + table.getRowCount() + " can't be edited");
            }
            editor.setText(amount);
            // Commits the editor's text into the table's cell; without it the amount would stay in
            // the editor.
            table.getCellEditor().stopCellEditing();
        });
    }

    /** Chooses the payment form with that SAT code in the "additional" tab and presses "+". */
    private void add(String code) {
        JComboBox<?> combo = Program.field(dialog, "additionalMethodCombo");
        Ui.onEdt(() -> {
            // Selects the item whose code matches. If none matches, the selection stays as it was
            // before + is pressed.
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (code.equals(((FormaDePago) combo.getItemAt(i)).getCode())) {
                    combo.setSelectedIndex(i);
                }
            }
        });
        Ui.click(dialog, "+");
    }

    private List<PaymentEntry> accept() {
        Ui.click(dialog, "accept");
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s for the dialog to close, then reads the payments whether or not it
        // closed.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            Ui.sleep(50);
        }
        return dialog.getPayments();
    }

    private static Map<String, BigDecimal> byForm(List<PaymentEntry> payments) {
        Map<String, BigDecimal> amounts = new TreeMap<>();
        for (PaymentEntry p : payments) {
            // setScale(2) lets amounts equal values like 200.00, since BigDecimal.equals compares
            // scale. It throws if an amount has more than two nonzero decimals. Amounts with the
            // same kind key are added.
            amounts.merge(p.getKindKey(), p.getAmount().setScale(2), BigDecimal::add);
        }
        return amounts;
    }

    /** Cash typed in the table, a card with its last digits, a cheque: they pay the total, with no change. */
    @Test
    void cashAChequeAndACardPayTheTotal() throws Exception {
        open();
        enterAmount(0, "200");
        add("04");
        LastDigitsDialog digits = Ui.await(LastDigitsDialog.class, d -> true);
        Program.type(digits, "lastDigitsField", "4321");
        Ui.click(digits, "accept");
        // The card added with 04 becomes row 1, so its 500 is typed there. With 200 in cash and
        // the 300 cheque, the total of 1000 is met.
        enterAmount(1, "500");
        add("02");
        ChequeDialog cheque = Ui.await(ChequeDialog.class, d -> true);
        Program.type(cheque, "amountField", "300");
        Program.type(cheque, "bankField", "Banorte");
        Program.type(cheque, "numberField", "1234");
        Ui.click(cheque, "accept");

        List<PaymentEntry> payments = accept();
        assertEquals(false, dialog.isShowing());
        assertEquals(Map.of("01", new BigDecimal("200.00"), "02", new BigDecimal("300.00"), "04", new BigDecimal("500.00")),
                byForm(payments));
        assertEquals("4321", payments.get(0).getLastDigits());
        // compareTo ignores scale, so 300 matches the cheque's amount whatever its scale.
        assertEquals(0, new BigDecimal("300").compareTo(payments.get(1).getCheque().getAmount()));
        // 200 + 500 + 300 = 1000, so there is no change.
        assertEquals(0, dialog.getChangeAmount().signum(), "change " + dialog.getChangeAmount());
    }

    /** A credit note pays with its balance (amount less applied); the counted cash pays the rest. */
    @Test
    void aCreditNoteTakesItsBalanceAndTheCountedCashTheRest() throws Exception {
        TestDatabase.execute("insert into cliente_nota_credito(fecha, importe, aplicado, estatus, cliente_id, empresa_id)"
                + " values (now(), 400, 100, 'active', 1, 1)");
        open();
        // Row 0 is set to 0 so only the credit note and the counted cash pay.
        enterAmount(0, "0");
        Ui.click(dialog, "credit note");
        NoteSelectionDialog notes = Ui.await(NoteSelectionDialog.class, d -> true);
        JTable documents = Program.field(notes, "documentTable");
        Ui.onEdt(() -> documents.setRowSelectionInterval(0, 0));
        Ui.click(notes, "accept");
        Ui.click(dialog, "cash detail");
        CashDetailDialog cash = Ui.await(CashDetailDialog.class, d -> true);
        // Seven in the hundred field counts 700 of cash; the note's balance of 400 - 100 = 300
        // completes the 1000.
        Program.type(cash, "hundredField", "7");
        Ui.click(cash, "accept");

        List<PaymentEntry> payments = accept();
        assertEquals(false, dialog.isShowing());
        assertEquals(Map.of("01", new BigDecimal("700.00"), "17", new BigDecimal("300.00")), byForm(payments));
    }
}
