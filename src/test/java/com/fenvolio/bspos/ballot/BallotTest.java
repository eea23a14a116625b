package com.fenvolio.bspos.ballot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.ballot2.AlienatedBallotsView;
import com.fenvolio.bspos.ballot2.BallotBrowser;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Pawn tickets: open one from its browser and pay it off, renew it, pay capital, alienate, recover, cancel or sell it. */
class BallotTest {

    @TempDir
    Path printed;

    private BallotBrowser browser;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        // ticket 7: loan 1000, monthly interest 50 + storage 10 + expenses 5 + IVA 10.40, sale price 1500
        TestDatabase.execute("INSERT INTO categoria(nombre, activo) VALUES ('Oro', true);"
                + " INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Caja 1', true, 1);"
                + " INSERT INTO cliente(nombre) VALUES ('Ana');"
                + " INSERT INTO boleta(folio, cliente_id, categoria_id, ubicacion_id, plazo, estatus, fecha, fecha_vencimiento,"
                + " fecha_comercializacion, prestamo, interes, almacenaje, gastos, iva, total, importe_adeudo, importe_pagado,"
                + " precio_venta, usuario_id, sucursal_id) SELECT 7, max(c.id), 1, 1, 1, 'in force', now(), current_date + 30,"
                + " current_date + 30, 1000, 50, 10, 5, 10.4, 1075.4, 1075.4, 0, 1500, 1, 1 FROM cliente c;"
                + " INSERT INTO boleta_det(boleta_id, descripcion, avaluo, prestamo, precio) VALUES (1, 'Anillo', 1500, 1000, 1500)");
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("print folder", null);
    }

    /** Opens the browser of the menu item and double-clicks its first ticket. */
    private BallotDialog ticket(String menu, Class<? extends BallotBrowser> type) {
        browser = Program.open(menu, type);
        Ui.onEdt(browser::onApply);
        JTable table = Program.field(browser, "table");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        return Ui.await(BallotDialog.class, d -> d.isShowing());
    }

    /** Pays in the payment dialog that opens: the amount typed in cash, or (null) the total it proposes. */
    private void pay(String cash) {
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        if (cash != null) {
            JTable table = Program.field(dialog, "table");
            JTextComponent editor = Program.field(dialog, "cashField");
            Ui.onEdt(() -> {
                table.changeSelection(0, 1, false, false);
                table.editCellAt(0, 1);
                editor.setText(cash);
                table.getCellEditor().stopCellEditing();
            });
        }
        Ui.click(dialog, "accept");
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Ui.sleep(100);
        }
    }

    /** The query's value once it is the expected one (the job saves on the event thread), or its last value. */
    private static Object await(String sql, Object expected) throws Exception {
        Object value = TestDatabase.value(sql);
        for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(value)); i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return String.valueOf(value);
    }

    /** The window's text once it is the expected one, or its last text. */
    private static String await(java.util.function.Supplier<String> text, String expected) {
        String[] value = new String[1];
        for (int i = 0; i < 100 && !expected.equals(value[0]); i++) {
            Ui.sleep(i == 0 ? 0 : 100);
            Ui.onEdt(() -> value[0] = text.get());
        }
        return value[0];
    }

    /** The printed files whose names start so, once there are that many (or after 10 s). */
    private int printed(String prefix, int count) {
        String[] files = printed.toFile().list((d, n) -> n.startsWith(prefix));
        for (int i = 0; i < 100 && files.length < count; i++) {
            Ui.sleep(100);
            files = printed.toFile().list((d, n) -> n.startsWith(prefix));
        }
        return files.length;
    }

    @Test
    void payOffChargesLoanAndOneMonthAndPrintsTheReceipt() throws Exception {
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "pay");
        pay(null);
        assertEquals("paid 1075.4000", await("SELECT estatus || ' ' || importe_pagado FROM boleta WHERE id = 1", "paid 1075.4000"));
        assertEquals("ballot ballot payment 7 1075.4000", TestDatabase.value("SELECT tipo || ' ' || concepto || ' ' || folio || ' ' || total FROM pago"));
        assertEquals("1075.4000", String.valueOf(TestDatabase.value("SELECT importe FROM caja_det WHERE tipo = 'ballot'")));
        assertEquals(1, printed("payment-1-", 1));
    }

    @Test
    void countersignChargesTheMonthAndIssuesANewTicketForTheSameLoan() throws Exception {
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "countersign");
        pay(null);
        Ui.answer(JOptionPane.YES_OPTION);
        assertEquals("countersigned 75.4000", await("SELECT estatus || ' ' || importe_pagado FROM boleta WHERE id = 1", "countersigned 75.4000"));
        assertEquals("8 7 in force 1000.0000 1075.4000 true Anillo", TestDatabase.value("SELECT b.folio || ' ' || b.folio_original || ' '"
                + " || b.estatus || ' ' || b.prestamo || ' ' || b.total || ' ' || (b.fecha_vencimiento = current_date + interval '1 month')"
                + " || ' ' || d.descripcion FROM boleta b JOIN boleta_det d ON d.boleta_id = b.id WHERE b.id = 2"));
        assertEquals("ballot countersign 75.4000", TestDatabase.value("SELECT concepto || ' ' || total FROM pago"));
        assertEquals("1000.00 1075.40", await(() -> Program.<ValueLabel>field(browser, "loanLabel").getText() + " "
                + Program.<ValueLabel>field(browser, "balanceLabel").getText(), "1000.00 1075.40"));
        assertEquals("1 1 1", printed("payment-1-", 1) + " " + printed("ballot-8-", 1) + " " + printed("clauses", 1));
    }

    @Test
    void capitalPaymentLowersTheLoanOfTheNewTicket() throws Exception {
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "capital compost");
        pay("400");
        pay(null);
        Ui.answer(JOptionPane.NO_OPTION);
        assertEquals("in force 600.0000 675.4000", await("SELECT estatus || ' ' || prestamo || ' ' || total FROM boleta WHERE id = 2",
                "in force 600.0000 675.4000"));
        assertEquals("ballot capital compost 400.0000, ballot countersign 75.4000",
                TestDatabase.value("SELECT string_agg(concepto || ' ' || total, ', ' ORDER BY id) FROM pago"));
        assertEquals("countersigned", TestDatabase.value("SELECT estatus FROM boleta WHERE id = 1"));
    }

    @Test
    void aTicketIsAlienatedRecoveredAndCancelled() throws Exception {
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "alienate");
        assertEquals("alienated true", await("SELECT estatus || ' ' || (fecha_enajenacion IS NOT NULL) FROM boleta WHERE id = 1",
                "alienated true"));
        Ui.click(ticket("sales->ballot->alienated", AlienatedBallotsView.class), "recover");
        assertEquals("in force true", await("SELECT estatus || ' ' || (fecha_enajenacion IS NULL) FROM boleta WHERE id = 1", "in force true"));
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "cancel");
        assertEquals("canceled", await("SELECT estatus FROM boleta WHERE id = 1", "canceled"));
    }

    @Test
    void anAlienatedTicketIsSoldToTheBuyer() throws Exception {
        TestDatabase.execute("UPDATE boleta SET estatus = 'alienated', fecha_enajenacion = now() WHERE id = 1");
        Ui.click(ticket("sales->ballot->alienated", AlienatedBallotsView.class), "to sell");
        JDialog question = Ui.awaitMessage();
        JOptionPane pane = Ui.find(question, JOptionPane.class);
        Ui.onEdt(() -> {
            pane.setInputValue("Luis");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        pay(null);
        assertEquals("sold Luis 1500.0000 true", await("SELECT estatus || ' ' || comprador || ' ' || importe_pagado || ' '"
                + " || (fecha_venta IS NOT NULL) FROM boleta WHERE id = 1", "sold Luis 1500.0000 true"));
        assertEquals("ballot sale 1500.0000", TestDatabase.value("SELECT concepto || ' ' || total FROM pago"));
        assertEquals(1, printed("payment-1-", 1));
    }
}
