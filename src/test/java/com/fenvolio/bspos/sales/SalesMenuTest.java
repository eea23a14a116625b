/*
 * Covers four sales menu entries. Each test opens its window through awaitFrame, which selects the
 * menu path and then polls for the frame. Setup seeds one client and sends printed files to a
 * temporary folder. An order request is marked answered from the order list. A client statement is
 * shown to start from a previous balance of 100 and to print a PDF totalling 150. A credit request
 * and a family aval are saved and printed, and an advance payment is shown to leave a payment, a
 * credit note and a cash row of 50 each.
 */
package com.fenvolio.bspos.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Sales menu items: order requests, statement, credit request and advance payment. */
class SalesMenuTest {

    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        TestDatabase.execute("INSERT INTO cliente(nombre, activo, cat_pais_id) VALUES ('Ana', true, 1)");
    }

    @AfterEach
    void stop() {
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Uses the same polling as SaleCancelTest.awaitFrame, up to about 20 seconds, but selects the
     * menu path first.
     */
    private static JInternalFrame awaitFrame(String path, Class<?> type) {
        Program.menu(path);
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /**
     * The client inserted in setup, with id 1, read again on each call.
     */
    private static Cliente ana() throws Exception {
        return Cliente.findById(1);
    }

    @Test
    void aRequestOrderIsAnswered() throws Exception {
        // onApply is called before row 0 is selected, so the table holds this order in 'request'
        // status.
        TestDatabase.execute("INSERT INTO pedido(fecha, fecha_entrega, estatus, sucursal_id) VALUES (now(), now(), 'request', 1)");
        OrderListFrame list = (OrderListFrame) awaitFrame("sales->order->query", OrderListFrame.class);
        JTable table = Program.field(list, "orderTable");
        Ui.onEdt(() -> {
            list.onApply();
            table.setRowSelectionInterval(0, 0);
        });
        Ui.click(list, "request answered");
        // The status change may land after the click returns, so the loop waits up to about 5
        // seconds while the status still reads 'request'.
        for (int i = 0; i < 50 && "request".equals(TestDatabase.value("select estatus from pedido")); i++) {
            Ui.sleep(100);
        }
        assertEquals("active", TestDatabase.value("select estatus from pedido"));
    }

    @Test
    void theStatementStartsFromThePreviousBalanceAndPrints() throws Exception {
        TestDatabase.execute("INSERT INTO venta(fecha, condicion, total, cliente_id, sucursal_id) VALUES"
                + " (now() - interval '40 days', 'credit', 100, 1, 1)");
        CustomerStatementDialog statement = (CustomerStatementDialog) awaitFrame("sales->client->statement",
                CustomerStatementDialog.class);
        Cliente ana = ana();
        Ui.onEdt(() -> ((com.fenvolio.bspos.clientselect.ClientPanel) Program.field(statement, "clientSelector")).setClient(ana));
        assertEquals(0, new com.fenvolio.propsbs.factory.PlazoFactory(ana(), AppContext.current)
                .getPreviousBalance(new java.util.Date(), null, AppContext.current.branch).compareTo(new java.math.BigDecimal(100)));
        // a sale of 50 today: balances 100 and 150; the printed total is the final balance
        TestDatabase.execute("INSERT INTO venta(fecha, condicion, total, cliente_id, sucursal_id) VALUES (now(), 'credit', 50, 1, 1)");
        // The date panel is accepted after the second sale is inserted, so the printed statement
        // can include it. The ticket-format question is answered yes.
        Ui.onEdt(() -> Program.<QueryPanel>field(statement, "datePanel").accept());
        Ui.click(statement, "print");
        assertEquals("sure ticket format", Ui.answer(JOptionPane.YES_OPTION));
        // The empty onEdt call returns only after the event-thread work queued before it, so the
        // PDF exists before the folder is listed.
        Ui.onEdt(() -> { }); // printed on the EDT
        File[] pdf = printed.toFile().listFiles((dir, name) -> name.startsWith("statement-Ana"));
        assertEquals(1, pdf.length);
        // Only page 1 is read. The final balance, 100 + 50 = 150, must appear as its total.
        String text = new PdfTextExtractor(new PdfReader(Files.readAllBytes(pdf[0].toPath()))).getTextFromPage(1);
        assertTrue(text.contains("Total: 150.00"), text);
    }

    @Test
    void aCreditRequestIsSavedWithItsFamilyAvalAndPrinted() throws Exception {
        awaitFrame("sales->client->credit request", CreditRequestPanel.class);
        // The panel is only opened. The request and the aval are saved and loaded through the
        // service classes, and loadClient must bring the family aval back for the client.
        com.fenvolio.propsbs.service.RequestService service = new com.fenvolio.propsbs.service.RequestService();
        service.save("single", "male", "college", null, "CURP1", "week", null, new java.math.BigDecimal(500), null, 3, null,
                null, null, null, "Acme", null, null, null, null, null, null, null, ana(), AppContext.current);
        com.fenvolio.propsbs.manager.AvalManager.save("Luis", "family", false, "Calle 1", "Centro", "D", "P", "brother", null,
                "100", null, null, null, null, null, null, null, null, null, null, null, ana(), null);
        service.loadClient(ana());
        assertEquals("Luis", service.getFamilyAval().getName());
        MainFrame.cashDrawer.printCreditRequest(service.getFamilyAval(), null, null, service.getRequest());
        // Checks the CURP and the household count of 3 given to save, and that printCreditRequest
        // wrote at least one file into the print folder.
        assertEquals("CURP1 3", TestDatabase.value("select curp || ' ' || habitantes from cliente_solicitud"));
        assertTrue(printed.toFile().list().length > 0);
    }

    @Test
    void anAdvancePaymentLeavesPaymentCreditNoteAndCashRows() throws Exception {
        // The first payment form in the table is used, and execute records an advance of 50 paid
        // with it.
        FormaDePago cash = FormaDePago.findAll().get(0);
        new com.fenvolio.propsbs.cancellation.customer.AdvancePaymentCancel("anticipo", ana(),
                List.of(new PaymentEntry(new java.math.BigDecimal(50), cash)), AppContext.current).execute();
        // One joined row must link the payment typed 'advance payment', its credit note and its
        // cash row, each for 50.
        assertEquals("advance payment 50 50 50", TestDatabase.value("select p.tipo || ' ' || p.total::int || ' '"
                + " || n.importe::int || ' ' || c.importe::int from pago p join cliente_nota_credito n on n.pago_id = p.id"
                + " join caja_det c on c.referencia_id = p.id"));
        assertTrue(printed.toFile().list().length > 0);
    }
}
