package com.fenvolio.bspos.ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.collections.FinancingPlanFrame;
import com.fenvolio.bspos.ledger.view.CustomerAccountFrame;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.propsbs.account.StatementItem;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.MultiplePaymentMethodException;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.payment.process.ClientPaymentProcess;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * A client's account (sales->client->account): a financed credit sale (what paying today saves, what is due) and a
 * debit note; a part payment with its receipt, the sale's plan, a debit note cancelled, a sale settled today.
 */
class CustomerAccountTest {

    @TempDir
    Path printed;

    private CustomerAccountFrame frame;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // Receipts are printed into the temporary folder so they can be counted. The setting is
        // cleared in stop().
        AppContext.settings.put("print folder", printed.toString());
        // 1000 on credit, 200 paid as the hitch: one payment of 400 due (interest 50), one of 400 to come (interest 60)
        TestDatabase.execute("INSERT INTO cliente(id, nombre, activo, sucursal_id) VALUES (7, 'Luis Mora', true, 1);"
                + " INSERT INTO plan_pago(periodo, cortes, dias_plazo, pago, importe, enganche, planeado) VALUES ('monthly', 2, 60, 400, 1000, 200, 1000);"
                + " INSERT INTO plan_financiamiento(periodo, cortes, dias_plazo, pago, importe, enganche, planeado, fecha, fecha_inicio, fecha_fin)"
                + "  VALUES ('monthly', 2, 60, 400, 800, 200, 1000, now(), current_date - 30, current_date + 30);"
                + " INSERT INTO plan_financiamiento_det(plan_financiamiento_id, numero, fecha, capital, capital_real, pago, pago_acumulado,"
                + "  pagado, pago_vencido, interes) VALUES (1, 1, current_date - 10, 350, 350, 400, 400, 0, 400, 50),"
                + "  (1, 2, current_date + 20, 340, 340, 400, 800, 0, 0, 60);"
                + " INSERT INTO venta(fecha, serie, folio, condicion, estatus, cliente_id, sucursal_id, total, monto_pagado, plan_pago_id,"
                + "  plan_financiamiento_id) VALUES (now() - interval '40 days', 'A', 10, 'credit', 'active', 7, 1, 1000, 200, 1, 1);"
                + " UPDATE plan_financiamiento SET venta_id = 1;"
                + " INSERT INTO cliente_nota_cargo(folio, fecha, descripcion, importe, aplicado, estatus, tipo, manual, cliente_id,"
                + "  usuario_id, sucursal_id, empresa_id) VALUES (5, now(), 'Intereses', 150, 0, 'active', 'interest', false, 7, 1, 1, 1)");
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("print folder", null);
    }

    /** Opens the account and chooses the client by id (Enter), as the user does. */
    private void open() {
        Program.menu("sales->client->account");
        JInternalFrame[] found = new JInternalFrame[1];
        for (int i = 0; i < 200 && found[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof CustomerAccountFrame).findFirst().orElse(null));
        }
        frame = (CustomerAccountFrame) found[0];
        JTextField id = Program.<ClientPanel>field(frame, "clientSelector").getIdField();
        Ui.onEdt(() -> {
            id.setText("7");
            KeyEvent enter = new KeyEvent(id, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : id.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** The table's rows, cells apart by a space (not the account's dates). */
    private String rows(String table) {
        JTable t = Program.field(frame, table);
        List<String> rows = new java.util.ArrayList<>();
        Ui.onEdt(() -> {
            for (int r = 0; r < t.getRowCount(); r++) {
                List<String> cells = new java.util.ArrayList<>();
                // An 8-column table is read from column 0 without column 3; any other table from
                // column 1, as the note says without the account's dates.
                for (int c = t.getColumnCount() == 8 ? 0 : 1; c < t.getColumnCount(); c++) {
                    if (c != 3 || t.getColumnCount() != 8) {
                        cells.add(String.valueOf(t.getValueAt(r, c)));
                    }
                }
                rows.add(String.join(" ", cells));
            }
        });
        return String.join(" | ", rows);
    }

    /** The value once it is the expected one (the screen reloads after the payment), or the last one after 10 s. */
    private static String await(java.util.function.Supplier<String> value, String expected) {
        // Polls up to 100 times, 100 ms apart. It returns the last value either way, so a failing
        // assert shows what was actually there.
        for (int i = 0; i < 100 && !expected.equals(value.get()); i++) {
            Ui.sleep(100);
        }
        return value.get();
    }

    private String today() {
        return Program.<JTextField>field(frame, "todayPayField").getText() + " " + Program.<JTextField>field(frame, "saveUpField").getText()
                + " " + Program.<JTextField>field(frame, "mustPayField").getText();
    }

    /** Pays the amount in cash in the payment dialog the button opens. */
    private void pay(String button, String amount) {
        Ui.click(frame, button);
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        JTable table = Program.field(dialog, "table");
        JTextComponent editor = Program.field(dialog, "cashField");
        Ui.onEdt(() -> {
            // stopCellEditing commits the typed amount to the table. Without it the amount stays
            // in the editor when accept is clicked.
            table.changeSelection(0, 1, false, false);
            table.editCellAt(0, 1);
            editor.setText(amount);
            table.getCellEditor().stopCellEditing();
        });
        Ui.click(dialog, "accept");
        // Waits until the payment dialog has closed.
        Ui.await(javax.swing.JFrame.class, f -> !dialog.isShowing());
    }

    private void select(String table, int row) {
        Ui.onEdt(() -> Program.<JTable>field(frame, table).setRowSelectionInterval(row, row));
    }

    @Test
    void aPartPaymentIsReceiptedAndADebitNoteCancelled() throws Exception {
        open();
        assertEquals("sale A 10  Luis Mora 1000.00 200.00 800.00 | debit note 5  Luis Mora 150.00 0.00 150.00", rows("transactionTable"));
        // 740 = 800 owed - 60 interest not yet due (capital 350 + 340 plus the due interest of
        // 50). 60 is saved by paying today, and 400 is the overdue payment.
        assertEquals("740.00 60.00 400.00", today());

        pay("compost", "300");
        // After paying 300: 740 - 300 = 440 to settle today, and 400 - 300 = 100 still due.
        assertEquals("440.00 60.00 100.00", await(this::today, "440.00 60.00 100.00"));
        // One payment of 300; the sale's amount paid is 200 + 300 = 500; and one cash entry of 300
        // with reference 1.
        assertEquals("sale payment 300.0000 500.0000 | sale payment 300.0000 1", TestDatabase.value("select p.tipo || ' ' || p.total"
                + " || ' ' || v.monto_pagado || ' | ' || c.tipo || ' ' || c.importe || ' ' || c.referencia_id"
                + " from pago p, venta v, caja_det c"));
        assertEquals(1, printed.toFile().listFiles((dir, name) -> name.startsWith("payment-1-")).length);

        Ui.click(frame, "financing");
        FinancingPlanFrame plan = Ui.await(FinancingPlanFrame.class, d -> true);
        assertEquals("Luis Mora 2", Program.<JLabel>field(Program.field(plan, "planPanel"), "clientName").getText() + " "
                + Program.<JLabel>field(Program.field(plan, "planPanel"), "cutsValue").getText());
        Ui.onEdt(plan::dispose);

        select("transactionTable", 1);
        assertEquals("150.00 0.00 150.00", rows("debitNoteTable"));
        select("debitNoteTable", 0);
        Ui.click(frame, "cancel charge");
        assertEquals("debit note has been cenceled", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("canceled", TestDatabase.value("select estatus from cliente_nota_cargo"));
        // Once the debit note is cancelled only the sale remains, 500 paid of 1000 with 500 left.
        assertEquals("sale A 10  Luis Mora 1000.00 500.00 500.00", rows("transactionTable"));
    }

    @Test
    void payingTodaySettlesTheSaleWithItsSavingsButNotAZeroOrSplitPayment() throws Exception {
        // A credit sale with total 0 and nothing paid.
        TestDatabase.execute("INSERT INTO venta(fecha, folio, condicion, estatus, cliente_id, sucursal_id, total, monto_pagado)"
                + " VALUES (now(), 11, 'credit', 'active', 7, 1, 0, 0)");
        List<StatementItem> sales = StatementItem.findByClient(Cliente.findById(7));
        FormaDePago cash = FormaDePago.of(CashPaymentKind.CASH);
        // Both entries use the same cash method, yet two entries are still refused.
        List<PaymentEntry> split = List.of(new PaymentEntry(new BigDecimal("100"), cash), new PaymentEntry(new BigDecimal("100"), cash));
        assertThrows(MultiplePaymentMethodException.class, () -> new ClientPaymentProcess(false, sales.get(0), split, AppContext.current).execute());

        open();
        select("transactionTable", 1);
        Ui.click(frame, "pay");
        assertEquals("not zero payment", Ui.answer(JOptionPane.OK_OPTION));

        select("transactionTable", 0);
        // 740 settles sale 10: the amount paid becomes 200 + 740 = 940, paid and settled are set,
        // and a cash entry of 740 is recorded.
        pay("pay", "740");
        String left = "sale 11  Luis Mora 0.00 0.00 0.00 | debit note 5  Luis Mora 150.00 0.00 150.00";
        assertEquals(left, await(() -> rows("transactionTable"), left));
        assertEquals("940.0000 true true 740.0000", TestDatabase.value("select v.monto_pagado || ' ' || v.pagada || ' ' || v.liquidada"
                + " || ' ' || c.importe from venta v, caja_det c where v.folio = 10"));
    }
}
