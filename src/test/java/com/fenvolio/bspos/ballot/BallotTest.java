/*
 * End-to-end tests of pawn tickets, each run against seeded ticket 7 for client Ana. The ticket
 * has a loan of 1000 and monthly charges of 50 interest, 10 storage, 5 expenses and 10.40 tax (16%
 * of those 65), for a total of 1075.40. Its one ring has a sale price of 1500. Tests mostly open
 * the ticket through a browser, press an action, and answer the payment dialog and any prompts.
 * They then poll the database and the print folder, since the program saves and prints after the
 * dialogs close.
 */
package com.fenvolio.bspos.ballot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JSpinner;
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
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Pawn tickets: open one from its browser and pay it off, renew it, pay capital, alienate, recover, cancel, reprint it; sell or lay away forfeited goods. */
class BallotTest {

    @TempDir
    Path printed;

    /**
     * Kept so a test can read the browser's labels after acting on a ticket.
     */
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
        // Settings persist between tests, so each one a test may set is cleared here.
        AppContext.settings.put("charge days editable", null);
    }

    /** Opens the browser of the menu item and double-clicks its first ticket. */
    private BallotDialog ticket(String menu, Class<? extends BallotBrowser> type) {
        browser = Program.open(menu, type);
        // Applying loads the browser's rows before the first one is selected.
        Ui.onEdt(browser::onApply);
        JTable table = Program.field(browser, "table");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        // A double-click with a click count of 2, posted later because the ticket window it opens
        // is waited for below.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        return Ui.await(BallotDialog.class, d -> d.isShowing());
    }

    /** Opens the ticket's window as its browser does (no fixed view lists the laid-away tickets). */
    private static BallotDialog ticket(int id) throws Exception {
        Boleta[] ballot = new Boleta[1];
        // Loads the ticket by id through the persistence context, then shows its window later on
        // the event thread.
        AppContext.persistence.execute(em -> ballot[0] = em.find(Boleta.class, id));
        SwingUtilities.invokeLater(() -> new BallotDialog(ballot[0]).setVisible(true));
        return Ui.await(BallotDialog.class, d -> d.isShowing());
    }

    /** Pays in the payment dialog that opens: the amount typed in cash, or (null) the total it proposes; until it closes or objects. */
    private void pay(String cash) {
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        // A typed amount replaces the cash cell of the first row through the cell editor,
        // committed with stopCellEditing.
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
        // Waits up to 10 s until the dialog closes or any dialog holding a message pane appears,
        // such as a refusal.
        for (int i = 0; i < 100 && dialog.isShowing() && Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing()
                && w instanceof JDialog && Ui.find((JDialog) w, JOptionPane.class) != null); i++) {
            Ui.sleep(100);
        }
    }

    /** Answers the buyer's name that the job asks for. */
    private static void buyer(String name) {
        JOptionPane pane = Ui.find(Ui.awaitMessage(), JOptionPane.class);
        Ui.onEdt(() -> {
            // Setting the input and the OK value closes the buyer prompt as if the name had been
            // typed and accepted.
            pane.setInputValue(name);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** The query's value once it is the expected one (the job saves on the event thread), or its last value. */
    private static Object await(String sql, Object expected) throws Exception {
        Object value = TestDatabase.value(sql);
        // Values are compared as strings, so a decimal from the database matches its text. The
        // result is a string either way.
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
            // The first read is immediate; later ones wait 100 ms each, for up to 100 reads.
            Ui.sleep(i == 0 ? 0 : 100);
            Ui.onEdt(() -> value[0] = text.get());
        }
        return value[0];
    }

    /** The printed files whose names start so, once there are that many (or after 10 s). */
    private int printed(String prefix, int count) {
        // Counts the files whose names start with the prefix, polling up to 10 s until there are
        // at least that many.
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
        // Paying off charges the full 1075.40: the ticket becomes paid, with one payment, one cash
        // entry and one receipt.
        assertEquals("paid 1075.4000", await("SELECT estatus || ' ' || importe_pagado FROM boleta WHERE id = 1", "paid 1075.4000"));
        assertEquals("ballot ballot payment 7 1075.4000", TestDatabase.value("SELECT tipo || ' ' || concepto || ' ' || folio || ' ' || total FROM pago"));
        assertEquals("1075.4000", String.valueOf(TestDatabase.value("SELECT importe FROM caja_det WHERE tipo = 'ballot'")));
        assertEquals(1, printed("payment-1-", 1));
    }

    @Test
    void countersignChargesTheCashiersPeriodsAndIssuesANewTicketForTheSameLoan() throws Exception {
        AppContext.settings.put("charge days editable", "true");
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "countersign");
        ChargeDialog charge = Ui.await(ChargeDialog.class, d -> true);
        // Two periods of 75.40 charges (50 + 10 + 5 + 10.40 each) give 150.80.
        Ui.onEdt(() -> Program.<JSpinner>field(charge, "daysSpinner").setValue(2));
        Ui.click(charge, "accept");
        pay(null);
        // The prompt after payment is answered yes. The new ticket 8 then keeps the loan of 1000
        // and the total of 1075.40, falls due a month from today, and names 7 as its original.
        Ui.answer(JOptionPane.YES_OPTION);
        assertEquals("countersigned 150.8000", await("SELECT estatus || ' ' || importe_pagado FROM boleta WHERE id = 1", "countersigned 150.8000"));
        assertEquals("8 7 in force 1000.0000 1075.4000 true Anillo", TestDatabase.value("SELECT b.folio || ' ' || b.folio_original || ' '"
                + " || b.estatus || ' ' || b.prestamo || ' ' || b.total || ' ' || (b.fecha_vencimiento = current_date + interval '1 month')"
                + " || ' ' || d.descripcion FROM boleta b JOIN boleta_det d ON d.boleta_id = b.id WHERE b.id = 2"));
        assertEquals("ballot countersign 150.8000", TestDatabase.value("SELECT concepto || ' ' || total FROM pago"));
        // The browser's labels show the new ticket's loan and balance.
        assertEquals("1000.00 1075.40", await(() -> Program.<ValueLabel>field(browser, "loanLabel").getText() + " "
                + Program.<ValueLabel>field(browser, "balanceLabel").getText(), "1000.00 1075.40"));
        // One receipt is printed, along with the new ticket and its clauses.
        assertEquals("1 1 1", printed("payment-1-", 1) + " " + printed("ballot-8-", 1) + " " + printed("clauses", 1));
    }

    @Test
    void capitalPaymentLowersTheLoanOfTheNewTicket() throws Exception {
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "capital compost");
        // The first payment takes 400 of capital, and the second pays the proposed charges of
        // 75.40.
        pay("400");
        pay(null);
        Ui.answer(JOptionPane.NO_OPTION);
        // the charges and the good's loan fall with the loan (600 / 1000); the good's appraisal and price stay
        assertEquals("in force 600.0000 645.2400", await("SELECT estatus || ' ' || prestamo || ' ' || total FROM boleta WHERE id = 2",
                "in force 600.0000 645.2400"));
        // Every charge scales by 0.6: 50 to 30, 10 to 6, 5 to 3 and 10.40 to 6.24, so the total is
        // 600 + 45.24 = 645.24.
        assertEquals("30.0000 6.0000 3.0000 6.2400 645.2400 | 1500.0000 600.0000 1500.0000", TestDatabase.value("SELECT b.interes || ' '"
                + " || b.almacenaje || ' ' || b.gastos || ' ' || b.iva || ' ' || b.importe_adeudo || ' | ' || d.avaluo || ' ' || d.prestamo"
                + " || ' ' || d.precio FROM boleta b JOIN boleta_det d ON d.boleta_id = b.id WHERE b.id = 2"));
        assertEquals("ballot capital compost 400.0000, ballot countersign 75.4000",
                TestDatabase.value("SELECT string_agg(concepto || ' ' || total, ', ' ORDER BY id) FROM pago"));
        // The old ticket ends countersigned, as it does with a plain countersign.
        assertEquals("countersigned", TestDatabase.value("SELECT estatus FROM boleta WHERE id = 1"));
    }

    @Test
    void aTicketIsAlienatedRecoveredAndCancelled() throws Exception {
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "alienate");
        assertEquals("alienated true", await("SELECT estatus || ' ' || (fecha_enajenacion IS NOT NULL) FROM boleta WHERE id = 1",
                "alienated true"));
        // The alienated browser lists the ticket, and recovering it puts it back in force and
        // clears the date.
        Ui.click(ticket("sales->ballot->alienated", AlienatedBallotsView.class), "recover");
        assertEquals("in force true", await("SELECT estatus || ' ' || (fecha_enajenacion IS NULL) FROM boleta WHERE id = 1", "in force true"));
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "cancel");
        assertEquals("canceled", await("SELECT estatus FROM boleta WHERE id = 1", "canceled"));
    }

    @Test
    void theReprintIsChargedAsACashSaleOfTheReprintProduct() throws Exception {
        // A service product without stock, code CIMPC and priced 20, stands for the reprint
        // charge.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus, sin_inventario) VALUES ('CIMPC', 'Reimpresion', 'service', true, true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) SELECT id, 0, 20 FROM producto");
        Ui.click(ticket("sales->ballot->ballots", BallotBrowser.class), "print");
        // Accepting the charge prints a sale, then the ticket again with its clauses.
        Ui.answer(JOptionPane.YES_OPTION);
        assertEquals(1, printed("sale-1-", 1));
        // The sale is a cash sale of 20 to the ticket's client, paid by one sale payment.
        assertEquals("active counted 20.0000 Ana | sale 20.0000", TestDatabase.value("SELECT v.estatus || ' ' || v.condicion || ' ' || v.total"
                + " || ' ' || c.nombre || ' | ' || p.tipo || ' ' || p.total FROM venta v JOIN cliente c ON c.id = v.cliente_id, pago p"));
        assertEquals("1 1", printed("ballot-7-", 1) + " " + printed("clauses", 1));
    }

    @Test
    void anAlienatedTicketIsRepricedAndSoldToTheBuyer() throws Exception {
        TestDatabase.execute("UPDATE boleta SET estatus = 'alienated', fecha_enajenacion = now() WHERE id = 1");
        BallotDialog dialog = ticket("sales->ballot->alienated", AlienatedBallotsView.class);
        JTable table = Program.field(dialog, "ballotTable");
        // Column 3 of the goods table is the one whose double-click asks for a new price.
        Ui.onEdt(() -> table.changeSelection(0, 3, false, false));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        AmountInputDialog price = Ui.await(AmountInputDialog.class, d -> true);
        Ui.type(price, 0, "1200");
        Ui.click(price, "accept");
        assertEquals("1200.0000", await("SELECT precio_venta FROM boleta WHERE id = 1", "1200.0000"));
        Ui.click(dialog, "to sell");
        // The buyer's name is asked first, then the new price of 1200 is paid in full.
        buyer("Luis");
        pay(null);
        assertEquals("sold Luis 1200.0000 true", await("SELECT estatus || ' ' || comprador || ' ' || importe_pagado || ' '"
                + " || (fecha_venta IS NOT NULL) FROM boleta WHERE id = 1", "sold Luis 1200.0000 true"));
        assertEquals("ballot sale 1200.0000", TestDatabase.value("SELECT concepto || ' ' || total FROM pago"));
        assertEquals(1, printed("payment-1-", 1));
    }

    @Test
    void aLayawayTakesTheMinimumDepositAndItsCancelReturnsTheGoodsToAlienated() throws Exception {
        TestDatabase.execute("UPDATE boleta SET estatus = 'alienated', fecha_enajenacion = now() WHERE id = 1");
        // This company value sets the minimum deposit for a layaway.
        AppContext.current.company.setSeparateHitch(BigDecimal.TEN);
        Ui.click(ticket("sales->ballot->alienated", AlienatedBallotsView.class), "to separate");
        buyer("Luis");
        pay("100");
        // A deposit of 100 is refused as too small, while 500 is accepted.
        assertEquals("need cover hitch", Ui.answer(JOptionPane.OK_OPTION));
        pay("500");
        assertEquals("separate Luis 500.0000", await("SELECT estatus || ' ' || comprador || ' ' || importe_pagado FROM boleta WHERE id = 1",
                "separate Luis 500.0000"));
        assertEquals(1, printed("payment-1-", 1));
        // The laid-away ticket is opened directly by its id.
        Ui.click(ticket(1), "cancel separate");
        Ui.answer(JOptionPane.YES_OPTION);
        // Cancelling clears the buyer and the amount paid, so the coalesce yields 0.0000, and the
        // ticket is alienated again.
        assertEquals("alienated 0.0000", await("SELECT estatus || ' ' || coalesce(comprador, importe_pagado::text) FROM boleta WHERE id = 1",
                "alienated 0.0000"));
        // The deposit's payment stays recorded after the cancel.
        assertEquals("ballot separate 500.0000", TestDatabase.value("SELECT string_agg(concepto || ' ' || total, ', ') FROM pago"));
    }
}
