/*
 * Drives the quotation windows and checks the cotizacion rows and the printed files they produce.
 * Each test starts the program with printing pointed at a temporary folder and a fixture of
 * product A1 and two customers, the first made the default client. A GreenMail SMTP server on a
 * free port receives mail once the mail settings point at it, and teardown clears every setting
 * the tests touch. Lines are added through the searcher with a typed price and read back through
 * lines() and awaitValue, which poll until a query returns a value.
 */
package com.fenvolio.bspos.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.orders2.CustomerOrderTest;
import com.fenvolio.bspos.payment.PaymentPanel;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Quotations: written in the quotation window (sales->quot->quot) at a typed price, saved and printed; listed
 * (sales->quot->query) and, in the viewer, printed, mailed and cancelled; modified as the estimate opens them.
 */
class QuotationTest {

    /**
     * Shared SMTP server on a dynamic port with one user; the mail test points BranchMailer's
     * settings at this port and user.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("tienda@example.com", "secret"));

    @TempDir
    Path printed;

    /** A1 lists at 15; the counter customer Mostrador, and Ana with her e-mail. */
    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        TestDatabase.execute("INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('A1', 'Arroz', 'Arroz 1 kg', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 8, 15);"
                + " INSERT INTO cliente_estatus(nombre, contado, credito, activo) VALUES ('Normal', true, true, true);"
                + " INSERT INTO cliente(nombre, email, activo, cliente_estatus_id) VALUES ('Mostrador', null, true, 1), ('Ana', 'ana@example.com', true, 1)");
        AppContext.current.defaultClient = Cliente.findById(1);
    }

    @AfterEach
    void stop() {
        // Clears the print folder and all four mail settings whether or not the test set them, so
        // none carries over into the next test.
        for (String key : new String[] {"print folder", BranchMailer.HOST_SETTING, BranchMailer.PORT_SETTING,
                BranchMailer.USER_SETTING, BranchMailer.PASSWORD_SETTING}) {
            AppContext.settings.put(key, null);
        }
        Program.stop();
    }

    /** Ana's active quotation number 7 of 2 A1 at 15 (total 30), made today. */
    private static void savedQuotation() throws Exception {
        // The first quotation row, so its id is 1, as quotation() expects; it expires 7 days from
        // today.
        TestDatabase.execute("INSERT INTO cotizacion(numero, fecha, fecha_vencimiento, estatus, cliente_id, lista_de_precio_id, usuario_id, sucursal_id)"
                + " VALUES (7, now(), current_date + 7, 'active', 2, 1, 1, 1);"
                + " INSERT INTO cotizacion_det(cotizacion_id, producto_id, cantidad, cantidad_cotizada, precio, total) VALUES (1, 1, 2, 2, 15, 30)");
    }

    /** Types the code and quantity; the company's prices are manual: the price is typed in its dialog. */
    private static void add(SaleDialogView form, String code, String price) {
        enter(form.getSearcher().getCodeField(), code);
        // The quantity is always 1; its Enter leads to the price dialog awaited next.
        enter(form.getSearcher().getQuantityField(), "1");
        AmountInputDialog dialog = Ui.await(AmountInputDialog.class, d -> true);
        Program.type(dialog, "amountField", price);
        Ui.click(dialog, "accept");
        // Waits up to 50 tries for the first row; a form that already has rows passes at once.
        for (int i = 0; i < 50 && form.getDetailsTable().getRowCount() == 0; i++) {
            Ui.sleep(100);
        }
    }

    private static Cotizacion quotation() throws AppException {
        // A lambda can't assign a local variable, so the loaded entity comes out through an array;
        // id 1 is the fixture's quotation.
        Cotizacion[] quot = new Cotizacion[1];
        AppContext.persistence.execute(em -> quot[0] = em.find(Cotizacion.class, 1));
        return quot[0];
    }

    /** Types the text in the field and presses Enter, as the user does. */
    private static void enter(JTextField field, String text) {
        // The text is set and waited for; the Enter is then posted without waiting, because a
        // listener may open a dialog that the caller awaits, as add does with the price.
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    private static Object awaitValue(String sql) throws Exception {
        Object value = null;
        // Up to 100 tries; returns null if the query never yields a value.
        for (int i = 0; i < 100 && value == null; i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return value;
    }

    private static String lines() throws Exception {
        // One row per quotation: number, status, then each line as quantity x price = total in
        // line order, e.g. '7 active 2x15.00=30.00'.
        return (String) awaitValue("select c.numero || ' ' || c.estatus || ' ' || string_agg(d.cantidad::int || 'x' || round(d.precio, 2)"
                + " || '=' || round(d.total, 2), ' ' order by d.id) from cotizacion c join cotizacion_det d on d.cotizacion_id = c.id group by c.id");
    }

    @Test
    void quotationsAreSavedAtTheirTypedPricesAndPrinted() throws Exception {
        QuotEditor quot = Program.open("sales->quot->quot", QuotEditor.class);
        SaleDialogView form = Program.field(quot, "form");
        // The price is typed as 12, not the list price 15.
        add(form, "A1", "12");
        Ui.click(quot, "save");
        // Number 1 as the first quotation, with one line at 12.
        assertEquals("1 active 1x12.00=12.00", lines());
        assertEquals(1, CustomerOrderTest.printed(printed, "quot-1-", 1));
        // the window is ready for the next quotation
        Ui.onEdt(() -> assertEquals(0, form.getDetailsTable().getRowCount()));

        // the touch window: A1 touched, its price typed on the keypad; the next number
        NewQuotEditor touch = Program.open("sales->quot->touch quot", NewQuotEditor.class);
        // The product button is found by its component name, the product code.
        AbstractButton product = Ui.findAll(touch, AbstractButton.class).stream().filter(b -> "A1".equals(b.getName())).findFirst().get();
        // Posted without waiting, since the click leads to the keypad dialog awaited next.
        SwingUtilities.invokeLater(product::doClick);
        QuantityDialog keypad = Ui.await(QuantityDialog.class, d -> true);
        Program.type(keypad, "entryField", "13");
        Ui.click(keypad, "accept");
        SaleDialogView touchForm = Program.field(touch, "form");
        for (int i = 0; i < 50 && touchForm.getDetailsTable().getRowCount() == 0; i++) {
            Ui.sleep(100);
        }
        Ui.click(touch, "save");
        // The touch quotation takes number 2, with the keypad price 13.00 as its total.
        assertEquals("active 13.00", awaitValue("select c.estatus || ' ' || round(d.total, 2) from cotizacion c"
                + " join cotizacion_det d on d.cotizacion_id = c.id where c.numero = 2"));
        assertEquals(1, CustomerOrderTest.printed(printed, "quot-2-", 1));
    }

    @Test
    void aListedQuotationIsPrintedMailedAndCancelledInItsViewer() throws Exception {
        savedQuotation();
        // The mail settings point at the test server and its user, so sending reaches it.
        AppContext.settings.put(BranchMailer.HOST_SETTING, "localhost");
        AppContext.settings.put(BranchMailer.PORT_SETTING, String.valueOf(mail.getSmtp().getPort()));
        AppContext.settings.put(BranchMailer.USER_SETTING, "tienda@example.com");
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, "secret");
        QuotPanel list = Program.open("sales->quot->query", QuotPanel.class);
        // Accepting the date filter runs the query; the quotation made today is the one row.
        Ui.onEdt(() -> Program.<QueryPanel>field(list, "dateFilter").accept());
        JTable table = Program.field(list, "quotTable");
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            assertEquals("7", table.getValueAt(0, 0));
            table.setRowSelectionInterval(0, 0);
        });
        // The double-click is sent through dispatchEvent, so it reaches the table's listeners by
        // the component's own event processing.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        QuotViewer viewer = Ui.await(QuotViewer.class, d -> true);

        Ui.click(viewer, "print");
        assertEquals(1, CustomerOrderTest.printed(printed, "quot-7-", 1));

        Ui.click(viewer, "send");
        // The first answer confirms sending; the second closes the result message 'send quot'.
        Ui.answer(JOptionPane.YES_OPTION);
        assertEquals("send quot", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(mail.waitForIncomingEmail(10_000, 1));
        MimeMessage sent = mail.getReceivedMessages()[0];
        // Sent to the quotation customer's address, with a PDF as body part 1.
        assertEquals("ana@example.com", sent.getAllRecipients()[0].toString());
        assertTrue(((MimeMultipart) sent.getContent()).getBodyPart(1).getFileName().endsWith(".pdf"));

        Ui.click(viewer, "cancel");
        // Cancelling asks for confirmation first; then the status must become 'canceled' and the
        // viewer close.
        assertEquals("sure cancel this quot", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("canceled", awaitValue("select estatus from cotizacion where estatus <> 'active'"));
        for (int i = 0; i < 50 && viewer.isShowing(); i++) {
            Ui.sleep(100);
        }
        assertFalse(viewer.isShowing());
    }

    @Test
    void aQuotationOpenedToModifyIsSavedOnClosingAndACancelledOneIsRefused() throws Exception {
        savedQuotation();
        QuotEditor[] editor = new QuotEditor[1];
        // as the drywall estimate opens the quotation it saved
        Ui.onEdt(() -> {
            try {
                // Built on the EDT from the loaded quotation and a new PaymentPanel; the
                // constructor's checked AppException is rethrown as an error.
                editor[0] = new QuotEditor(quotation(), new PaymentPanel());
            } catch (AppException ex) {
                throw new AssertionError(ex);
            }
            MainFrame.openFrame(editor[0], "sales->quot->modify");
        });
        SaleDialogView form = Program.field(editor[0], "form");
        add(form, "A1", "14");
        // This click ends the editing; the loop then waits for the window to hide.
        Ui.onEdt(() -> form.getTotalField().doClick());
        for (int i = 0; i < 50 && editor[0].isShowing(); i++) {
            Ui.sleep(100);
        }
        // same number, its line and the added one; not printed again
        assertEquals("7 active 2x15.00=30.00 1x14.00=14.00", lines());
        // The modification prints nothing, so the folder stays empty.
        assertEquals(0, printed.toFile().list().length);

        // With the quotation cancelled, the constructor must refuse it with 'document is not
        // active'.
        TestDatabase.execute("UPDATE cotizacion SET estatus = 'canceled'");
        Cotizacion canceled = quotation();
        Ui.onEdt(() -> assertEquals("document is not active",
                assertThrows(AppException.class, () -> new QuotEditor(canceled, new PaymentPanel())).getMessage()));
    }

    @Test
    void aDiscountNeedsTheUsersLimitAndAFinancedQuotationGetsItsPaymentPlan() throws Exception {
        // A 60-day plan and the company's financing flag give the saved quotation a payment plan.
        TestDatabase.execute("INSERT INTO cat_plan_financiamiento(nombre, plazo_dias, lista_de_precio_id, activo) VALUES ('Dos meses', 60, 1, true)");
        AppContext.current.company.setGenerateFinancingPlan(true);
        QuotEditor quot = Program.open("sales->quot->quot", QuotEditor.class);
        SaleDialogView form = Program.field(quot, "form");
        add(form, "A1", "15");
        // Item 0 of the first menu opens the discount dialog; the click is posted, so the dialog
        // can be awaited.
        SwingUtilities.invokeLater(() -> quot.getJMenuBar().getMenu(0).getItem(0).doClick());
        DiscountDialog discount = Ui.await(DiscountDialog.class, d -> true);
        Program.type(discount, "amountField", "10");
        Ui.click(discount, "accept");
        // the administrator has no discount limit of his own: refused; with 20% the 10% lowers the price
        assertEquals("have not allowed this percentage", Ui.answer(JOptionPane.OK_OPTION));
        // a $2 discount takes 2 off the 15 (a $ one needs a 100% limit: the quotation weighs it against no total); then it goes
        TestDatabase.execute("UPDATE usuario SET descuento = 100");
        // The user is read again, so the raised limit of 100 applies and not just the updated row.
        AppContext.current.discountPolicy = Usuario.findById(1);
        SwingUtilities.invokeLater(() -> quot.getJMenuBar().getMenu(0).getItem(0).doClick());
        DiscountDialog dollars = Ui.await(DiscountDialog.class, d -> true);
        Ui.onEdt(() -> Program.<JRadioButton>field(dollars, "dollarButton").setSelected(true));
        Program.type(dollars, "amountField", "2");
        Ui.click(dollars, "accept");
        // 15 less the $2 discount gives 13.00 on the unit label.
        for (int i = 0; i < 50 && !"$13.00".equals(((JLabel) form.getUnitLabel()).getText()); i++) {
            Ui.sleep(100);
        }
        assertEquals("$13.00", ((JLabel) form.getUnitLabel()).getText());
        // Item 1 of the same menu is clicked before the limit is lowered; the next price shows the
        // $2 no longer counts.
        SwingUtilities.invokeLater(() -> quot.getJMenuBar().getMenu(0).getItem(1).doClick());
        TestDatabase.execute("UPDATE usuario SET descuento = 20");
        AppContext.current.discountPolicy = Usuario.findById(1);
        SwingUtilities.invokeLater(() -> quot.getJMenuBar().getMenu(0).getItem(0).doClick());
        discount = Ui.await(DiscountDialog.class, d -> true);
        Program.type(discount, "amountField", "10");
        Ui.click(discount, "accept");
        // 10% of 15 is 1.50, giving 13.50; allowed now that the limit is 20.
        for (int i = 0; i < 50 && !"$13.50".equals(((JLabel) form.getUnitLabel()).getText()); i++) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> {
            // Index 3 of the payment choices and index 0 of the tax choices are picked for the
            // financed save.
            form.getPaymentField().setSelectedIndex(3);
            form.getTaxField().setSelectedIndex(0);
        });
        Ui.click(quot, "save");
        // Number 1 again, as this test's database holds no other quotation, saved at the
        // discounted 13.50.
        assertEquals("1 active 1x13.50=13.50", lines());
        // The plan is by month in 2 cortes: 13.50 / 2 = 6.75 each.
        assertEquals("month 2 13.50 6.75", awaitValue("select p.periodo || ' ' || p.cortes || ' ' || round(p.importe, 2) || ' ' || round(p.pago, 2)"
                + " from cotizacion c join plan_pago p on p.id = c.plan_pago_id"));
    }
}
