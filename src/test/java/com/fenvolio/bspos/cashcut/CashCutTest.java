/*
 * Drives the cash-cut screens of the running program end to end, then checks the database rows,
 * printed files and mailed messages they leave behind. Each test seeds rows with
 * TestDatabase.execute and opens a screen through a menu path. It then types into named fields and
 * waits for dialogs or internal frames by polling. Setup points the "print folder" setting at a
 * fresh temporary directory, so ticket files and the cash-drawer log land where printedAs and
 * drawerOpened look. Teardown clears both settings before stopping the program. A GreenMail SMTP
 * server with one account receives the partial cut's mail.
 */
package com.fenvolio.bspos.cashcut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.PiePlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.report2.ListTableBinding;
import com.fenvolio.bspos.report2.PieChartData;
import com.fenvolio.bspos.sale.view.SaleDetailDialog;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The cash drawer and its cuts: capital entry, withdrawal, the cut detail, the partial cut (ticket and mailed
 * reports), its review and the cashier balance. The cut detail opens a sale in sale.view.SaleDetailDialog.
 */
class CashCutTest {

    /**
     * Static, so one SMTP server serves every test in the class. Its account name and password are
     * the ones the partial cut test puts into the BranchMailer settings.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("tienda@example.com", "secret"));

    /**
     * JUnit creates a new directory for each test, so files printed by one test are never counted
     * by another.
     */
    @TempDir
    Path printed;

    /** A sale of 200 by the administrator a minute ago: product A1, 2 at cost 60; paid 150 cash and 50 by card. */
    private static final String SALE = "INSERT INTO producto(clave, nombre, tipo) VALUES ('A1', 'Arroz', 'product');"
            + " INSERT INTO cliente(nombre, activo, sucursal_id) VALUES ('Ana', true, 1);"
            + " INSERT INTO venta(fecha, estatus, sucursal_id, cliente_id, crea_uid, total) VALUES (now() - interval '1 minute', 'active', 1, 1, 1, 200);"
            + " INSERT INTO venta_det(venta_id, producto_id, cantidad, total, costo) VALUES (1, 1, 2, 200, 60);"
            + " INSERT INTO pago(fecha, tipo, total, cliente_id, sucursal_id, usuario_id) VALUES (now() - interval '1 minute', 'sale', 200, 1, 1, 1);"
            + " INSERT INTO venta_pago(venta_id, pago_id, monto) VALUES (1, 1, 200);"
            + " INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, referencia_id, usuario_id, sucursal_id) VALUES"
            + " (now() - interval '1 minute', 'sale', 'Ana', 1, 150, 1, 1, 1), (now() - interval '1 minute', 'sale', 'Ana', 4, 50, 1, 1, 1);";

    /**
     * The settings are written after Program.start. When the drawer opens, drawerOpened finds its
     * trace as cash-drawer.log in the print folder.
     */
    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        AppContext.settings.put("open cash drawer", "true");
    }

    @AfterEach
    void stop() {
        // Both settings are cleared before stopping, so the next test starts without this test's
        // folder or drawer flag.
        AppContext.settings.put("print folder", null);
        AppContext.settings.put("open cash drawer", null);
        Program.stop();
    }

    /**
     * Returns whatever TestDatabase gives back for the single value. That is why the queries cast
     * with ::int when they are compared against int literals.
     */
    private static Object value(String sql) throws Exception {
        return TestDatabase.value(sql);
    }

    /**
     * Polls the desktop up to 200 times at 100 ms, about 20 seconds. Frames are read on the EDT
     * into a one-element array, because a lambda cannot assign a local. It returns the first
     * showing frame of the type and otherwise fails the test.
     */
    private static JInternalFrame awaitFrame(Class<?> type) {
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

    /** The files printed as that job (waits for the first). */
    private File[] printedAs(String job) {
        // Sleeps before each look, for up to 100 tries (about 10 seconds), and stops at the first
        // non-empty listing. The prefix is job plus "-", so "partial" does not match files of
        // other jobs that only start with that word. On timeout it returns the empty array, so a
        // length assertion fails.
        File[] files = {};
        for (int i = 0; i < 100 && files.length == 0; i++) {
            Ui.sleep(100);
            files = printed.toFile().listFiles((dir, name) -> name.startsWith(job + "-"));
        }
        return files;
    }

    /**
     * Checks once, without waiting, so callers use it after the screen has closed or printed.
     */
    private boolean drawerOpened() {
        return new File(printed.toFile(), "cash-drawer.log").exists();
    }

    /**
     * Waits up to about 10 seconds for the window to go, then asserts that it did.
     */
    private static void awaitClosed(java.awt.Window window) {
        for (int i = 0; i < 100 && window.isShowing(); i++) {
            Ui.sleep(100);
        }
        assertTrue(!window.isShowing());
    }

    /** Double-clicks a cell (later, on the EDT: it may open a modal dialog). */
    private static void doubleClick(JTable table, int row, int column) {
        // Uses invokeLater rather than Ui.onEdt so that a modal dialog opened by a listener does
        // not block the test thread. The row is selected first so listeners read the right row.
        // The synthetic click has a click count of 2 and is passed straight to each MouseListener,
        // not dispatched through the event queue.
        SwingUtilities.invokeLater(() -> {
            table.changeSelection(row, column, false, false);
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
    }

    /**
     * Reads the label's text on the EDT and carries it out through a one-element array.
     */
    private static String text(Object screen, String label) {
        String[] text = new String[1];
        Ui.onEdt(() -> text[0] = ((CaptionLabel2) Program.field(screen, label)).getText());
        return text[0];
    }

    /**
     * Answers the login dialog that the screen raises for authorization, typing "admin" into its
     * first and second fields.
     */
    private static void authorize() {
        LoginDialog login = Ui.await(LoginDialog.class, d -> true);
        Ui.type(login, 0, "admin");
        Ui.type(login, 1, "admin");
        Ui.click(login, "accept");
    }

    @Test
    void aCapitalEntryPutsMoneyInTheDrawerAndOpensIt() throws Exception {
        Program.menu("sales->cut->capital entry");
        CapitalEntryDialog entry = Ui.await(CapitalEntryDialog.class, d -> true);
        Program.type(entry, "descriptionField", "Fondo de caja");
        Program.type(entry, "amountField", "500");
        Ui.click(entry, "save");
        awaitClosed(entry);
        // The query yields a single value, which holds because no caja_det row is seeded before
        // the entry is saved.
        assertEquals("capital Fondo de caja 500 Efectivo admin", value("select c.tipo || ' ' || c.descripcion || ' ' || c.importe::int"
                + " || ' ' || f.nombre || ' ' || u.usuario from caja_det c join forma_de_pago f on f.id = c.forma_de_pago_id"
                + " join usuario u on u.id = c.usuario_id where c.sucursal_id = 1"));
        assertTrue(drawerOpened());
    }

    @Test
    void aWithdrawalAuthorizedBySupervisorLeavesTheDrawerWithTicket() throws Exception {
        // the administrator is bound to caja2: preset in the hidden user list, but bind stays unticked
        TestDatabase.execute("INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id)"
                + " VALUES (now() - interval '1 minute', 'capital', 'Fondo', 1, 1000, 1, 1);"
                + " INSERT INTO usuario(usuario, sucursal_id) VALUES ('caja2', 1); UPDATE usuario SET usuario_vinculado_id = 2 WHERE id = 1");
        // Reloads user 1 after the UPDATE so the session user is read with the link just written.
        AppContext.current.user = Usuario.findById(1);
        Program.menu("sales->cut->withdrawall");
        WithdrawalDialog withdrawal = Ui.await(WithdrawalDialog.class, d -> true);
        Program.type(withdrawal, "descriptionField", "Deposito al banco");
        Program.type(withdrawal, "amountField", "300");
        Ui.click(withdrawal, "save");
        // Saving raises the login dialog, and the withdrawal completes only after it is accepted.
        authorize();
        awaitClosed(withdrawal);
        // Nothing is recorded under caja2 and no branch transfer is written, even though the
        // administrator is linked to caja2.
        assertEquals(0, value("select count(*)::int from caja_det where usuario_id = 2 or sucursal_traspaso_id is not null"));
        // The withdrawal is stored as a negative amount, -300, in payment form 1, with
        // "Administrador" in the observations.
        assertEquals("retirement Deposito al banco -300 1 Administrador", value("select tipo || ' ' || descripcion || ' ' || importe::int"
                + " || ' ' || forma_de_pago_id || ' ' || observaciones from caja_det where tipo = 'retirement'"));
        assertEquals("withdrawal 300 1", value("select tipo || ' ' || monto::int || ' ' || usuario_id from retiro_parcial"));
        assertEquals(1, printedAs("withdrawal-1").length);
        assertTrue(drawerOpened());
    }

    @Test
    void theCutDetailEditsObservationsAnswersShipmentsOpensSalesAndPrints() throws Exception {
        // two shipments from user caja2 to the administrator, pending
        TestDatabase.execute(SALE + " INSERT INTO usuario(usuario, sucursal_id) VALUES ('caja2', 1);"
                + " INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id, envio, estatus)"
                + " VALUES (now(), 'retirement', 'Envio A', 1, 100, 1, 1, now(), 'pending'), (now(), 'retirement', 'Envio B', 1, 40, 1, 1, now(), 'pending')");
        Program.menu("sales->cut->detail");
        CashCutDialog detail = (CashCutDialog) awaitFrame(CashCutDialog.class);
        JTable table = Program.field(detail, "cashCutTable");
        // Four rows: the two sale payments (150 cash, 50 card), then the two shipments. Column 7
        // is a running total, so the last row reads 150 + 50 + 100 + 40 = 340.00.
        Ui.onEdt(() -> {
            assertEquals(4, table.getRowCount());
            assertEquals("pending", table.getValueAt(2, 2));
            assertEquals("Envio A", table.getValueAt(2, 3));
            assertEquals(new BigDecimal("340.00"), table.getValueAt(3, 7));
        });
        // Double-clicking the status column of a pending shipment asks a question. Ui.answer picks
        // the option and returns the question's text.
        doubleClick(table, 2, 2);
        assertEquals("accept shipping?", Ui.answer(JOptionPane.YES_OPTION));
        doubleClick(table, 3, 2);
        assertEquals("accept shipping?", Ui.answer(JOptionPane.NO_OPTION));
        String shipments = "select string_agg(descripcion || ' ' || estatus || ' ' || envio_aceptado || ' ' || importe::int, ', '"
                + " order by id) from caja_det where envio is not null";
        // Polls up to 50 times at 100 ms until the rejection appears.
        for (int i = 0; i < 50 && !String.valueOf(value(shipments)).contains("Envio B rejected"); i++) {
            Ui.sleep(100); // the answer is saved after the question closes
        }
        // Accepting keeps the amount of 100. Rejecting sets envio_aceptado to false and the amount
        // to 0.
        assertEquals("Envio A accepted true 100, Envio B rejected false 0", value(shipments));
        // Row 0 is the first sale payment, caja_det id 1. Its description column opens the
        // observation input.
        doubleClick(table, 0, 3);
        LabelInputDialog observation = Ui.await(LabelInputDialog.class, d -> true);
        Ui.type(observation, 0, "revisada");
        Ui.click(observation, "accept");
        awaitClosed(observation);
        assertEquals("revisada", value("select observaciones from caja_det where id = 1"));
        // Column 0 of a sale row opens that sale in SaleDetailDialog. The dialog is disposed so it
        // does not stay open over the detail frame.
        doubleClick(table, 0, 0);
        SaleDetailDialog sale = Ui.await(SaleDetailDialog.class, d -> true);
        Ui.onEdt(sale::dispose);
        Ui.click(detail, "print");
        assertEquals(1, printedAs("detalle_de_corte").length);
    }

    @Test
    void aPartialCutCountsTheDrawerPrintsItsTicketAndMailsItsReports() throws Exception {
        // The branch address is the sender and correos_reporte is the recipient checked below.
        TestDatabase.execute(SALE + " UPDATE sucursal SET email = 'tienda@example.com', correos_reporte = 'gerente@example.com' WHERE id = 1");
        // The current branch is reloaded from the database so the mailer reads the addresses just
        // written.
        AppContext.current.branch = Sucursal.findAll().stream().filter(b -> b.getId() == 1).findFirst().get();
        // Points the mailer at the GreenMail port, using the account configured on the extension.
        AppContext.settings.put(BranchMailer.HOST_SETTING, "localhost");
        AppContext.settings.put(BranchMailer.PORT_SETTING, String.valueOf(mail.getSmtp().getPort()));
        AppContext.settings.put(BranchMailer.USER_SETTING, "tienda@example.com");
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, "secret");
        Program.menu("sales->cut->partial");
        PartialCutFrame cut = Ui.await(PartialCutFrame.class, d -> true);
        JTable forms = Program.field(cut, "denominationTable");
        // One row per payment form. Row 0 is cash, expected at 150.
        Ui.onEdt(() -> {
            assertEquals(2, forms.getRowCount());
            assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) forms.getValueAt(0, 2)));
        });
        // One 100 bill and one 50 bill make 150 counted cash. The card's 50 is typed straight into
        // column 1 of row 1.
        Program.type(cut, "fieldBill100", "1");
        Program.type(cut, "fieldBill50", "1");
        Ui.onEdt(() -> forms.setValueAt(new BigDecimal("50"), 1, 1));
        Ui.onEdt(() -> assertEquals(new BigDecimal("150.00"), forms.getValueAt(0, 1)));
        Ui.click(cut, "make partial");
        awaitClosed(cut);
        // Amount 200 = 150 cash + 50 card. The adjustment is 0 because the counted money matches.
        // This is cut number 1.
        assertEquals("partial 200 0 1", value("select tipo || ' ' || monto::int || ' ' || ajuste::int || ' ' || corte from retiro_parcial"));
        // After the cut, the administrator's drawer movements sum to zero.
        assertEquals(0, value("select sum(importe)::int from caja_det where usuario_id = 1"));
        assertEquals(1, printedAs("partial").length);
        // Waits up to 30 seconds for one message.
        assertTrue(mail.waitForIncomingEmail(30_000, 1));
        MimeMessage received = mail.getReceivedMessages()[0];
        assertEquals("gerente@example.com", received.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) received.getContent();
        List<String> names = new ArrayList<>();
        // Starts at part 1, skipping part 0. Each later part must be a PDF, and their names are
        // checked in order.
        for (int i = 1; i < parts.getCount(); i++) {
            assertTrue(parts.getBodyPart(i).isMimeType("application/pdf"));
            names.add(parts.getBodyPart(i).getFileName());
        }
        assertEquals(List.of("partial cut: 1.pdf", "totals by product.pdf"), names);
    }

    @Test
    void aPartialCutIsReviewedAndReprinted() throws Exception {
        // The seeded partial of 480 matches the 500 capital less the 20 expense.
        TestDatabase.execute("INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id) VALUES"
                + " (now() - interval '90 minutes', 'capital', 'Fondo', 1, 500, 1, 1), (now() - interval '80 minutes', 'expense', 'Luz', 1, -20, 1, 1);"
                + " INSERT INTO retiro_parcial(fecha_inicial, fecha, usuario_id, sucursal_id, tipo, monto, ajuste, corte)"
                + " VALUES (now() - interval '2 hours', now() - interval '1 hour', 1, 1, 'partial', 480, 0, 1)");
        Program.menu("sales->cut->print");
        PartialReportView review = (PartialReportView) awaitFrame(PartialReportView.class);
        Ui.click(review, "partials");
        PartialCutDialog partials = Ui.await(PartialCutDialog.class, d -> true);
        QueryPanel range = Program.field(partials, "dateRangePanel");
        Ui.onEdt(() -> { // from yesterday: two hours ago may be before midnight
            range.setFromDate(LocalDate.now().minusDays(1));
            range.accept();
        });
        JTable table = Program.field(partials, "table");
        // Selects the only listed partial. After accept, the review frame holds it, which is
        // checked by its id of 1.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(partials, "accept");
        awaitClosed(partials);
        assertEquals(1, ((RetiroParcial) Program.field(review, "partial")).getId());
        Ui.click(review, "print");
        assertEquals(1, printedAs("partial").length);
    }

    @Test
    void theCashierBalanceShowsBalancesSalesProfitAndCategories() throws Exception {
        TestDatabase.execute(SALE + " INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id) VALUES"
                + " (now() - interval '2 minutes', 'input', 'Fondo', 1, 100, 1, 1), (now() - interval '1 minute', 'expense', 'Luz', 1, -30, 1, 1)");
        Program.menu("sales->cut->balance");
        CashBalancePanel balance = (CashBalancePanel) awaitFrame(CashBalancePanel.class);
        // Initial 0.00, since nothing precedes the seeded rows. Final 270.00 = 150 + 50 sale
        // payments + 100 input − 30 expense.
        assertEquals("0.00", text(balance, "initialBalanceLabel"));
        assertEquals("270.00", text(balance, "finalBalanceLabel"));
        assertEquals("200.00", text(balance, "totalSaleLabel"));
        assertEquals("1", text(balance, "saleCountLabel"));
        // Profit 80 = 200 sale − 2 × 60 cost. Net profit 50 = 80 − 30.
        assertEquals("80.00", text(balance, "profitLabel"));
        assertEquals("-30.00", text(balance, "expenseLabel"));
        // net profit: the profit less the expenses (stored as money going out)
        assertEquals("50.00", text(balance, "netProfitLabel"));
        ListTableBinding expenses = Program.field(balance, "expenseTotalList");
        PieChartData chart = Program.field(balance, "categorySalesChart");
        Ui.onEdt(() -> {
            assertEquals("Luz", expenses.getView().getValueAt(0, 0));
            // Product A1 has no category, so all 200 of the sale falls in the "without category"
            // slice.
            assertEquals(200, ((PiePlot) chart.getChartPanel().getChart().getPlot()).getDataset().getValue("without category").intValue());
        });
    }

    // ------------------------------------------------------------------ rules

    @Test
    void theRangedDetailOfAllUsersShowsEachUserAndPrints() throws Exception {
        // Each user gets one capital row: 100 for the administrator and 20 for caja2.
        TestDatabase.execute("INSERT INTO usuario(usuario, sucursal_id) VALUES ('caja2', 1);"
                + " INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id) VALUES"
                + " (now() - interval '2 minutes', 'capital', 'Fondo', 1, 100, 1, 1), (now() - interval '1 minute', 'capital', 'Cambio', 1, 20, 2, 1)");
        Program.menu("sales->cut->range detail");
        CashCutDialog detail = (CashCutDialog) awaitFrame(CashCutDialog.class);
        JComboBox<?> users = Program.field(detail, "userCombo");
        // Clearing the user selection shows every user's movements, and onApply reloads the table
        // with it.
        Ui.onEdt(() -> users.setSelectedItem(null));
        Ui.onEdt(detail::onApply);
        JTable table = Program.field(detail, "cashCutTable");
        Ui.onEdt(() -> {
            assertEquals(2, table.getRowCount());
            // Row 1 is caja2's row. Its description begins with "Cambio, " followed by more text.
            assertTrue(table.getValueAt(1, 3).toString().startsWith("Cambio, "));
            // Running total: 100 + 20 = 120.00.
            assertEquals(new BigDecimal("120.00"), table.getValueAt(1, 7));
        });
        Ui.click(detail, "print");
        assertEquals(1, printedAs("detalle_de_corte").length);
    }

    @Test
    void aMissingAmountIsAdjustedAndTheNextCutStartsEmpty() throws Exception {
        TestDatabase.execute(SALE);
        Program.menu("sales->cut->partial");
        PartialCutFrame cut = Ui.await(PartialCutFrame.class, d -> true);
        // Counts 100 cash plus 50 card, which is 150 against the 200 expected. This makes the
        // screen ask whether to continue with money missing.
        Program.type(cut, "fieldBill100", "1");
        JTable forms = Program.field(cut, "denominationTable");
        Ui.onEdt(() -> forms.setValueAt(new BigDecimal("50"), 1, 1));
        Ui.click(cut, "make partial");
        assertTrue(Ui.answer(JOptionPane.YES_OPTION).startsWith("sure continue missing"));
        awaitClosed(cut);
        // The amount is the counted 150 and the adjustment records the missing 50.
        assertEquals("150 50", value("select monto::int || ' ' || ajuste::int from retiro_parcial"));
        // A second partial cut right after finds no movements left to count.
        Program.menu("sales->cut->partial");
        PartialCutFrame next = Ui.await(PartialCutFrame.class, d -> true);
        JTable nextForms = Program.field(next, "denominationTable");
        Ui.onEdt(() -> assertEquals(0, nextForms.getRowCount()));
    }

    @Test
    void thePartialTicketDetailsTheMovementsOfItsOwnBranch() throws Exception {
        // Adds branch 2. Both expenses belong to user 1 but are in different branches.
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id) VALUES"
                + " (now() - interval '2 minutes', 'expense', 'Luz matriz', 1, -20, 1, 1), (now() - interval '1 minute', 'expense', 'Luz norte', 1, -30, 1, 2)");
        Sucursal north = Sucursal.findAll().stream().filter(b -> b.getId() == 2).findFirst().get();
        // A partial covering the last hour for user 1, built without saving. buildDocument is
        // given branch 2.
        RetiroParcial partial = new RetiroParcial();
        partial.setFechaInicial(new Date(System.currentTimeMillis() - 3_600_000));
        partial.setFecha(new Date());
        partial.setUsuario(Usuario.findById(1));
        // Collects the description attribute of every "detalle" element. Only branch 2's expense
        // may appear.
        NodeList lines = PartialReportView.buildDocument(partial, north).getElementsByTagName("detalle");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lines.getLength(); i++) {
            texts.add(((Element) lines.item(i)).getAttribute("description"));
        }
        assertTrue(texts.contains("Luz norte"), texts.toString());
        assertTrue(!texts.contains("Luz matriz"), texts.toString());
    }
}
