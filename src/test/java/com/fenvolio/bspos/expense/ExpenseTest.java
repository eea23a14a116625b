/*
 * Tests expenses. A general expense is authorised in the purchase expense form, then opened from
 * the notification inbox and paid with printing on. The cancel screen cancels a general expense
 * and a purchase order expense and refuses a second cancel. The purchase order expense table model
 * and comparator are checked apart from any screen. Tickets go to a temporary print folder, and
 * cash movements are checked through cash(), a summary of caja_det in id order.
 */
package com.fenvolio.bspos.expense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.notification.NotificationFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.service.ExpenseService;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** General expenses (purchase->expense->general) paid from their notification, and expenses cancelled (->cancel). */
class ExpenseTest {

    @TempDir
    Path printed;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("print folder", null);
    }

    /**
     * Joins every cash movement as 'type amount reference' in id order; with no rows the aggregate
     * is null, which String.valueOf renders as "null".
     */
    private static String cash() throws Exception {
        return String.valueOf(TestDatabase.value("select string_agg(tipo || ' ' || importe || ' ' || referencia_id, ' | ' order by id)"
                + " from caja_det"));
    }

    @Test
    void anAuthorizedExpenseOpenedFromItsNotificationIsPaidWithItsTicket() throws Exception {
        Program.menu("purchase->expense->general");
        PurchaseExpenseForm form = Ui.await(PurchaseExpenseForm.class, d -> true);
        Program.type(form, "descriptionField", "Renta");
        Program.type(form, "amountField", "1200");
        // Authorising stores the expense unpaid and leaves a notification for it.
        Ui.click(form, "authorize");
        assertEquals("expense has been authorize", Ui.answer(JOptionPane.OK_OPTION));

        Program.menu("administration->user->notifications");
        NotificationFrame inbox = Ui.await(NotificationFrame.class, d -> true);
        JTable list = Ui.find(inbox, JTable.class);
        Ui.onEdt(() -> {
            list.setRowSelectionInterval(0, 0);
            list.editCellAt(0, 4);
        });
        Ui.click(inbox, "open");
        // A second form, not the one used above, opens with the authorised expense.
        PurchaseExpenseForm pending = Ui.await(PurchaseExpenseForm.class, d -> d != form);
        // The description is loaded and the amount field is disabled, so the authorised amount is
        // not edited here.
        assertEquals("Renta false", Program.<javax.swing.JTextField>field(pending, "descriptionField").getText() + " "
                + Program.<javax.swing.JTextField>field(pending, "amountField").isEnabled());
        Ui.onEdt(() -> Program.<JCheckBox>field(pending, "printCheckBox").setSelected(true));
        Ui.click(pending, "save");
        assertEquals("expense has been recorded", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("active", TestDatabase.value("select estatus from gasto_general"));
        // Paying moves 1200 out of cash, referring to expense 1.
        assertEquals("expense -1200.0000 1", cash());
        // the authorization's ticket, then the payment's
        File[] tickets = printed.toFile().listFiles((dir, name) -> name.startsWith("expense-1-"));
        // Sorting by file name puts the payment's ticket second.
        Arrays.sort(tickets);
        assertEquals(2, tickets.length);
        String text = new PdfTextExtractor(new PdfReader(Files.readAllBytes(tickets[1].toPath()))).getTextFromPage(1);
        // The amount is printed with grouping and two decimals: $1,200.00.
        assertTrue(text.contains("Gasto 1") && text.contains("Renta") && text.contains("$1,200.00"), text);
    }

    @Test
    void cancelledExpensesGiveTheirCashBack() throws Exception {
        // Expenses are recorded through the service rather than the screen: 300 in general and 80
        // on a blank active purchase order.
        FormaDePago cash = FormaDePago.of(CashPaymentKind.CASH);
        ExpenseService.recordExpense(new BigDecimal("300"), cash, "Luz", null, null, AppContext.current.user, AppContext.current.branch);
        TestDatabase.execute("INSERT INTO pedido_de_compra(fecha, tipo, estatus, sucursal_id, usuario_id) VALUES (now(), 'blank', 'active', 1, 1)");
        // Index 0 is taken as the order just inserted.
        PedidoDeCompra order = PedidoDeCompra.findByStatus("active", AppContext.current.branch).get(0);
        ExpenseService.recordPurchaseOrderExpense(new BigDecimal("80"), cash, "Flete", order, AppContext.current.user, AppContext.current.branch);

        Program.menu("purchase->expense->cancel");
        JInternalFrame[] frame = new JInternalFrame[1];
        for (int i = 0; i < 200 && frame[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> frame[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof CancelExpensesPanel).findFirst().orElse(null));
        }
        CancelExpensesPanel panel = (CancelExpensesPanel) frame[0];
        // Accepting the date range runs the query that fills the tables.
        Ui.onEdt(() -> Program.<QueryPanel>field(panel, "dateRange").accept());
        JTable general = Program.field(panel, "generalTable");
        Ui.onEdt(() -> general.setRowSelectionInterval(0, 0));
        Ui.click(panel, "cancel");
        assertEquals("expenses has been canceled", Ui.answer(JOptionPane.OK_OPTION));
        // Column 2 shows the cancelled status right after the cancel.
        assertEquals("canceled", general.getValueAt(0, 2));
        Ui.onEdt(() -> general.setRowSelectionInterval(0, 0));
        Ui.click(panel, "cancel");
        // Cancelling the same expense again is refused.
        assertEquals("document is canceled", Ui.answer(JOptionPane.OK_OPTION));

        JTable orders = Program.field(panel, "orderTable");
        Ui.onEdt(() -> {
            // The order expenses are on tab 1, and their row is selected after the switch.
            Program.<JTabbedPane>field(panel, "tabs").setSelectedIndex(1);
            orders.setRowSelectionInterval(0, 0);
        });
        Ui.click(panel, "cancel");
        assertEquals("expenses has been canceled", Ui.answer(JOptionPane.OK_OPTION));
        // The cross join pairs the one row in each table and gives both statuses; the cash summary
        // that follows shows each cancellation putting back exactly its own amount, 300 and 80,
        // after the two outflows.
        assertEquals("canceled canceled", TestDatabase.value("select g.estatus || ' ' || p.estatus from gasto_general g, gasto_pedido_de_compra p"));
        // the same ids in both tables: each cancellation gives back only its own expense
        assertEquals("expense -300.0000 1 | expense -80.0000 1 | cancellation 300.0000 1 | cancellation 80.0000 1", cash());
    }

    @Test
    void orderExpensesShowTheirNumberAndSortByStatus() throws Exception {
        // Both order expenses are inserted with no order, getting ids 1 and 2 in this order.
        TestDatabase.execute("INSERT INTO gasto_pedido_de_compra(fecha, descripcion, importe, estatus, sucursal_id) VALUES"
                + " (now(), 'Flete', 50, 'canceled', 1), (now(), 'Maniobra', 900, 'active', 1)");
        PurchaseExpenseTableModel model = new PurchaseExpenseTableModel();
        // Today to today finds both rows, since they were inserted with now().
        List<GastoPedidoDeCompra> rows = new ArrayList<>(GastoPedidoDeCompra.findByDateRange(new Date(), new Date(), AppContext.current.branch));
        model.setRows(rows);
        // Column 1 shows the expense's number, its id, and column 2 its description.
        assertEquals("1 Flete | 2 Maniobra", model.getValueAt(0, 1) + " " + model.getValueAt(0, 2) + " | "
                + model.getValueAt(1, 1) + " " + model.getValueAt(1, 2));
        // The comparator on column 4 with true puts the active expense before the cancelled one.
        rows.sort(new PurchaseExpenseComparator(4, true));
        assertEquals("active canceled", rows.get(0).getStatus() + " " + rows.get(1).getStatus());
        // Column 5 with false puts 'Maniobra' (900) before 'Flete' (50).
        rows.sort(new PurchaseExpenseComparator(5, false));
        assertEquals("Maniobra Flete", rows.get(0).getDescription() + " " + rows.get(1).getDescription());
    }
}
