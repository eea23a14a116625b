/*
 * Drives the layaway windows end to end through their Swing UI against a test database, then
 * checks the rows written and the PDFs left in a per-test print folder. Each test starts with one
 * customer status, two customers, one product at base price 100 with 10 in stock, and company
 * terms that require a deposit of at least 10% and a payment plan. The static helpers pick the
 * customer, add the line, fill the payment dialog and poll the database or folder, because the
 * windows finish their work on the event thread. Every test runs the same order of steps: capture
 * the line, choose the plan period, save, pay, then answer the plan-print question before anything
 * is queried.
 */
package com.fenvolio.bspos.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.sale.ui.QuantityEditorTable;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Laying goods away from the menu: Ana chosen by id, a product typed by code (its price typed, the company's
 * prices are manual), a weekly plan, the deposit paid in cash: the layaway, its lines, the payment with its cash
 * entry, the note, receipt and plan printed; the stock stays, reserved. The same in the ticket layout; then the
 * discount ($ or %), the deposit's limits and the stock that other layaways reserve.
 */
class LayawayTest {

    /**
     * JUnit gives each test a fresh folder, so printed() only ever counts the PDFs of the running
     * test.
     */
    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Sends every printed PDF into the per-test folder, where printed() reads the file names.
        AppContext.settings.put("print folder", printed.toString());
        // The inserts name their foreign keys as 1 (status, product, warehouse, inventory), so
        // these tables must start empty; the counter customer gets id 1 and the layaway customer
        // id 2, which capture() types.
        TestDatabase.execute("INSERT INTO cliente_estatus(nombre, contado, credito, activo) VALUES ('Normal', true, true, true);"
                + " INSERT INTO cliente(nombre, activo, cliente_estatus_id) VALUES ('Mostrador', true, 1), ('Ana', true, 1);"
                + " INSERT INTO producto(clave, nombre, descripcion, tipo, estatus) VALUES ('A1', 'Arroz', 'Arroz 1 kg', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 80, 100);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 10);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 10)");
        // the company's layaway terms: a 10% deposit at least, payment plans
        AppContext.current.company.setSeparateHitch(new java.math.BigDecimal(10));
        // With the deposit mandatory, a payment below 10% of the total is refused, as the last
        // test shows with 10 against 180.
        AppContext.current.company.setMandatorySeparateHitch(true);
        // With plans generated, each save ends with the question whether to print the payment
        // plan, and every test answers it.
        AppContext.current.company.setGenerateFinancingPlan(true);
        // the counter customer, as the login reads it from the setting "counter customer"
        AppContext.current.defaultClient = Cliente.findById(1);
    }

    @AfterEach
    void stop() {
        // Cleared so later tests do not print into a folder JUnit has already deleted.
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /** Types the text in the field and presses Enter (later, on the EDT). */
    static void enter(JTextField field, String text) {
        // The text is set right away, but the Enter press is queued with invokeLater so the test
        // thread is not held while the handler runs; a handler may open a modal price dialog that
        // the test must then find and answer.
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            // Only the field's own key listeners get this KEY_PRESSED event; nothing goes through
            // the focus system, and no typed or released events follow.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** Chooses the client by id and adds the product by its code, 2 of them at the typed price 90 (manual prices). */
    static SaleDialogView capture(LayawayFormBase window) {
        SaleDialogView form = Program.field(window, "form");
        // Each enter() queues its key press, so the id, the code and the quantity are handled on
        // the EDT in that order.
        enter(form.getInfoPanel().getIdField(), "2");
        enter(form.getSearcher().getCodeField(), "A1");
        enter(form.getSearcher().getQuantityField(), "2");
        // List prices open no dialog; with manual prices the ticket layout asks on its keypad and
        // the menu form asks in an amount dialog, and either way 2 × 90 gives the 180 the tests
        // expect.
        if (!"manual".equals(AppContext.current.priceMode)) {
            // the list price
        } else if (window instanceof CreditSaleForm) {
            QuantityDialog keypad = Ui.await(QuantityDialog.class, d -> true);
            Program.type(keypad, "entryField", "90");
            Ui.click(keypad, "accept");
        } else {
            AmountInputDialog price = Ui.await(AmountInputDialog.class, d -> true);
            Program.type(price, "amountField", "90");
            Ui.click(price, "accept");
        }
        JTable lines = form.getDetailsTable();
        // Waits up to 50 × 100 ms = 5 s for the line to appear; if it never does, the assertion
        // below fails.
        for (int i = 0; i < 50 && lines.getRowCount() == 0; i++) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> assertEquals(1, lines.getRowCount()));
        return form;
    }

    /** Types the cash amount into the payment dialog's first row. */
    static void pay(PaymentDialog payment, String amount) {
        // Both fields are read by name; the cash component is the text the table edits in row 0,
        // column 1.
        JTable table = Program.field(payment, "table");
        JTextComponent cash = Program.field(payment, "cashField");
        Ui.onEdt(() -> {
            // Starting the edit first is needed: without an active editor getCellEditor() would
            // return null, and stopCellEditing() is what commits the typed amount to the table
            // before accept.
            table.changeSelection(0, 1, false, false);
            table.editCellAt(0, 1);
            cash.setText(amount);
            table.getCellEditor().stopCellEditing();
        });
        // The same dialog is used again after a refused amount, as the last test does three times.
        Ui.click(payment, "accept");
    }

    /**
     * Sleeps before every query and stops at the first non-null value or after 100 tries (10 s); a
     * null result then fails the caller's assertEquals.
     */
    static Object awaitValue(String sql) throws Exception {
        Object value = null;
        for (int i = 0; i < 100 && value == null; i++) {
            Ui.sleep(100);
            value = TestDatabase.value(sql);
        }
        return value;
    }

    /**
     * Waits until at least count PDFs are present or 10 s have passed, then reduces each name to
     * its kind; the TreeSet sorts the kinds and merges duplicates.
     */
    static TreeSet<String> printed(Path folder, int count) {
        String[] names = {};
        for (int i = 0; i < 100 && names.length < count; i++) {
            Ui.sleep(100);
            names = folder.toFile().list((dir, name) -> name.endsWith(".pdf"));
        }
        TreeSet<String> kinds = new TreeSet<>();
        for (String name : names) {
            // Cuts from a dash followed by eight digits onward, so "layaway-1-12345678-a.pdf"
            // becomes "layaway-1".
            kinds.add(name.replaceAll("-\\d{8}-.*", ""));
        }
        return kinds;
    }

    @Test
    void goodsLaidAwayWithADepositLeaveTheLayawayItsPaymentAndPrints() throws Exception {
        NewLayawayForm window = Program.open("sales->separate->separate", NewLayawayForm.class);
        SaleDialogView form = capture(window);
        JComboBox<?> period = form.getPaymentField();
        // Index 1 is stored as the weekly period, as the "week" assertion below shows.
        Ui.onEdt(() -> period.setSelectedIndex(1));
        Ui.click(window, "save");
        PaymentDialog payment = Ui.await(PaymentDialog.class, d -> true);
        pay(payment, "50");
        // Ui.answer returns the message it answered; YES prints the plan, which makes it the third
        // PDF.
        assertEquals("print payment plan", Ui.answer(JOptionPane.YES_OPTION));

        // One layaway line of 2 at 90 gives the 180 total.
        assertEquals("in force Ana 180.00 2 90.00 180.00", awaitValue("select a.estatus || ' ' || c.nombre || ' ' || a.total::numeric(8,2)"
                + " || ' ' || d.cantidad::int || ' ' || d.precio::numeric(8,2) || ' ' || d.total::numeric(8,2)"
                + " from apartado a join cliente c on c.id = a.cliente_id join apartado_det d on d.apartado_id = a.id"));
        // The 50 paid appears three times: as the payment total, as its share of the layaway and
        // as the cash entry.
        assertEquals("separate 50.00 50.00 50.00", awaitValue("select p.tipo || ' ' || p.total::numeric(8,2) || ' ' || ap.importe::numeric(8,2)"
                + " || ' ' || cd.importe::numeric(8,2) from pago p join apartado_pago ap on ap.pago_id = p.id"
                + " join caja_det cd on cd.referencia_id = p.id"));
        // The plan's deposit is 18, that is 10% of 180, and not the 50 actually paid.
        assertEquals("week 18.00", TestDatabase.value("select pp.periodo || ' ' || pp.enganche::numeric(8,2) from plan_pago pp"
                + " join apartado a on a.plan_pago_id = pp.id"));
        // the goods stay in stock, reserved for the layaway
        assertEquals(10, TestDatabase.value("select sum(cantidad)::int from inventario"));
        // No kardex rows, so no stock movement was recorded.
        assertEquals(0L, TestDatabase.value("select count(*) from kardex"));
        assertEquals("[layaway-1, payment-1, payment-plan-1]", printed(printed, 3).toString());
    }

    @Test
    void theTicketLayoutLaysGoodsAwayWithTheDepositOnItsKeypad() throws Exception {
        // In the ticket layout capture() types the price on a QuantityDialog keypad.
        CreditSaleForm window = Program.open("sales->separate->touch separate", CreditSaleForm.class);
        JComboBox<?> period = capture(window).getPaymentField();
        // Index 2 is stored as the biweekly period, as asserted below.
        Ui.onEdt(() -> period.setSelectedIndex(2));
        Ui.click(window, "save");

        // This layout pays through a QuantityEditorTable, not a PaymentDialog, so pay() cannot be
        // used here.
        QuantityEditorTable payment = Ui.await(QuantityEditorTable.class, d -> true);
        // the deposit's cell opens the keypad; its amount pays
        JTable table = Program.field(payment, "table");
        // Queued with invokeLater because the press opens the modal keypad that the test awaits
        // next.
        SwingUtilities.invokeLater(() -> {
            table.changeSelection(0, 1, false, false);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        QuantityDialog keypad = Ui.await(QuantityDialog.class, d -> true);
        Program.type(keypad, "entryField", "40");
        Ui.click(keypad, "accept");
        // the plan is kept, not printed
        assertEquals("print payment plan", Ui.answer(JOptionPane.NO_OPTION));

        assertEquals("in force Ana 180.00 2 90.00 180.00", awaitValue("select a.estatus || ' ' || c.nombre || ' ' || a.total::numeric(8,2)"
                + " || ' ' || d.cantidad::int || ' ' || d.precio::numeric(8,2) || ' ' || d.total::numeric(8,2)"
                + " from apartado a join cliente c on c.id = a.cliente_id join apartado_det d on d.apartado_id = a.id"));
        // 40 is more than the 18 minimum and less than 180; this query does not check a cash
        // entry.
        assertEquals("separate 40.00 40.00", awaitValue("select p.tipo || ' ' || p.total::numeric(8,2) || ' ' || ap.importe::numeric(8,2)"
                + " from pago p join apartado_pago ap on ap.pago_id = p.id"));
        assertEquals("biweek", TestDatabase.value("select pp.periodo from plan_pago pp join apartado a on a.plan_pago_id = pp.id"));
        // Only two PDFs, because NO kept the plan from printing.
        assertEquals("[layaway-1, payment-1]", printed(printed, 2).toString());
    }

    /** Chooses the window's menu item operations -> (index). */
    private static void operation(LayawayFormBase window, int index) {
        // Clicked later on the EDT because item 0 opens a modal DiscountDialog that the caller
        // then awaits.
        SwingUtilities.invokeLater(() -> window.getJMenuBar().getMenu(0).getItem(index).doClick());
    }

    /**
     * A one-element array carries the label's text out of the EDT lambda, which cannot assign a
     * local variable.
     */
    private static String total(SaleDialogView form) {
        String[] text = new String[1];
        Ui.onEdt(() -> text[0] = form.getUnitLabel().getText());
        return text[0];
    }

    @Test
    void aDiscountInDollarsTakesThatAmountOffEachUnitAndOneInPercentThatShare() throws Exception {
        // list prices, 50; the administrator may discount all
        AppContext.current.priceMode = "list";
        // With a base price of 50 and every user allowed a 100 discount, two units total $100.00.
        TestDatabase.execute("UPDATE producto_precio SET precio_base = 50; UPDATE usuario SET descuento = 100");
        // The discount limit is taken from user 1.
        AppContext.current.discountPolicy = Usuario.findById(1);
        NewLayawayForm window = Program.open("sales->separate->separate", NewLayawayForm.class);
        SaleDialogView form = capture(window);
        assertEquals("$100.00", total(form));

        operation(window, 0);
        DiscountDialog discount = Ui.await(DiscountDialog.class, d -> true);
        // A dollar discount of 10 comes off each unit: 2 × (50 − 10) = $80.00.
        Ui.onEdt(() -> Program.<JRadioButton>field(discount, "dollarButton").setSelected(true));
        Program.type(discount, "amountField", "10");
        Ui.click(discount, "accept");
        // Polls up to 5 s for the label to show the discounted total.
        for (int i = 0; i < 50 && !"$80.00".equals(total(form)); i++) {
            Ui.sleep(100);
        }
        assertEquals("$80.00", total(form));
        // Item 1 is chosen before item 0 again; the $90.00 expected next is 10% off 100, not off
        // 80, so the dollar discount no longer counts.
        operation(window, 1);
        operation(window, 0);
        // Skips the first dialog instance, which may not yet be gone.
        DiscountDialog percent = Ui.await(DiscountDialog.class, d -> d != discount);
        // Without the dollar button the 10 is a percent: 50 − 5 = 45 a unit, 2 × 45 = $90.00.
        Program.type(percent, "amountField", "10");
        Ui.click(percent, "accept");
        for (int i = 0; i < 50 && !"$90.00".equals(total(form)); i++) {
            Ui.sleep(100);
        }
        assertEquals("$90.00", total(form));

        Ui.onEdt(() -> form.getPaymentField().setSelectedIndex(3));
        Ui.click(window, "save");
        // 20 covers the 9 minimum (10% of 90) and stays below the 90 total.
        pay(Ui.await(PaymentDialog.class, d -> true), "20");
        Ui.answer(JOptionPane.NO_OPTION);
        // The line stores the discounted unit price, 45, and its total, 90.
        assertEquals("2 45.00 90.00", awaitValue("select cantidad::int || ' ' || precio::numeric(8,2) || ' ' || total::numeric(8,2) from apartado_det"));
    }

    @Test
    void theDepositMustCoverTheMinimumButNotTheTotalAndTheGoodsMustBeFree() throws Exception {
        // 9 of the 10 in stock are in another layaway
        TestDatabase.execute("INSERT INTO apartado(fecha, estatus, total, cliente_id, sucursal_id) VALUES (now(), 'in force', 900, 2, 1);"
                + " INSERT INTO apartado_det(apartado_id, producto_id, cantidad, precio, total) VALUES (1, 1, 9, 100, 900)");
        NewLayawayForm window = Program.open("sales->separate->separate", NewLayawayForm.class);
        JComboBox<?> period = capture(window).getPaymentField();
        Ui.onEdt(() -> period.setSelectedIndex(1));
        Ui.click(window, "save");
        PaymentDialog payment = Ui.await(PaymentDialog.class, d -> true);
        // 10% of 180 at least, less than 180
        pay(payment, "10");
        assertEquals("need cover hitch", Ui.answer(JOptionPane.OK_OPTION));
        // Paying the whole 180 is refused too, so the deposit must stay below the total.
        pay(payment, "180");
        assertEquals("exceed cash", Ui.answer(JOptionPane.OK_OPTION));
        // 18 meets the minimum exactly, so the stock check is the next to refuse.
        pay(payment, "18");
        assertTrue(Ui.answer(JOptionPane.OK_OPTION).startsWith("insufficient stock of A1 Arroz"));
        // Only the seeded layaway exists and no payment was written, so the refusals saved
        // nothing.
        assertEquals(1L, TestDatabase.value("select count(*) from apartado"));
        assertEquals(0L, TestDatabase.value("select count(*) from pago"));
    }
}
