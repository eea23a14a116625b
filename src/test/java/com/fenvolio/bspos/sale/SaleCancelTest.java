/*
 * Tests cancelling a sale end to end. Setup seeds tax catalogues, an issuer, stamping credentials,
 * a client and a product with stock 7. It starts a local StampServer and points the "stamp url"
 * setting at it, then closes an invoiced cash sale of 3 through SaleController, which leaves stock
 * at 4. One test cancels that sale from the cancel window by ticket and checks sale, invoice,
 * inventory and kardex. The other ages the sale past a two-day limit and checks that it can only
 * be viewed. awaitFrame is also used by SaleCounterTest.
 */
package com.fenvolio.bspos.sale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.billing2.CancelInvoiceDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.billing.InvoicePayment;
import com.fenvolio.propsbs.billing.StampServer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.sales.SaleController;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Cancelling a sale (sales->sale->cancel): an invoiced cash sale of 3 chairs, with its CFDI stamped by the PAC stand-in. */
class SaleCancelTest {

    private StampServer server;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The issuer refers to regime id 1 and the client to regime 2 and use 1. This assumes ids
        // are assigned from 1 in insert order, so these inserts must keep their order.
        TestDatabase.execute("INSERT INTO cat_reg_impuesto(clave, descripcion) VALUES ('601', 'General'), ('612', 'Personas fisicas');"
                + " INSERT INTO cat_uso_cfdi(clave, descripcion) VALUES ('G03', 'Gastos en general');"
                + " INSERT INTO rfcs(rfc, activo, razon_social, cat_reg_impuesto_id, codigo_postal) VALUES ('EKU9003173C9', true, 'ESCUELA KEMPER', 1, '26015');"
                + " INSERT INTO pac(usuario, contrasena) VALUES ('stamper', 'secret');"
                + " INSERT INTO cliente(nombre, rfc, razon_social, codigo_postal_fiscal, cat_reg_impuesto_id, cat_uso_cfdi_id, activo)"
                + " VALUES ('Juan Perez', 'PEJJ800101AB1', 'JUAN PEREZ', '64000', 2, 1, true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus, gravado) VALUES ('A100', 'Silla', 'product', true, true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 80, 100);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 7)");
        // Port 0 is passed, and the port actually used is read back with getPort to build the
        // stamp url.
        server = new StampServer(0, "stamper", "secret");
        server.start();
        AppContext.settings.put("stamp url", "http://localhost:" + server.getPort());
        // the counter sale: 3 chairs paid in cash and invoiced
        SaleController sale = new SaleController(AppContext.current);
        Map<String, Object> params = new HashMap<>();
        params.put("client", Cliente.findById(1));
        sale.openSale(params);
        sale.addItem(new PriceOverride(new BigDecimal(3), Producto.findById(1)));
        params.put("pay condition", "counted");
        // The first argument is true and the first issuer is passed, so closing creates the
        // factura row the test reads as active. The single cash entry pays the controller's
        // computed total in full.
        params.put("new payment", new InvoicePayment(true, Rfcs.findAll().get(0), "01", null, "pue",
                List.of(new PaymentEntry(sale.getTotals().getTotal(), FormaDePago.of(CashPaymentKind.CASH)))));
        sale.closeSale(params);
    }

    @AfterEach
    void stop() {
        // Settings sit in the program-wide AppContext map and outlive a test, so both keys are
        // reset here, even though only the second test sets "cancel days".
        AppContext.settings.put("stamp url", null);
        AppContext.settings.put("cancel days", null);
        Program.stop();
        server.stop();
    }

    /**
     * Polls the desktop up to 200 times at 100 ms, about 20 seconds, for a showing internal frame
     * of the given type, reading the frame list on the event thread. The one-element array carries
     * the result out of the lambda, which can only capture effectively final locals. An
     * AssertionError naming the type is thrown if none appears.
     */
    static JInternalFrame awaitFrame(Class<?> type) {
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

    /** Types the text in the field and presses Enter (later, on the EDT: it may open a message). */
    private static void enter(JComponent field, String text) {
        Ui.onEdt(() -> ((javax.swing.text.JTextComponent) field).setText(text));
        // A modal message opened by the key handler would block a synchronous onEdt call until
        // answered, and only the test thread can answer it through Ui.answer, so the Enter press
        // is queued.
        SwingUtilities.invokeLater(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n')));
    }

    @Test
    void anInvoicedSaleFoundByTicketIsCancelledWithItsInvoiceAndItsStockReturns() throws Exception {
        // Stock is 4 before cancelling: the 7 seeded minus the 3 sold in setup.
        assertEquals(4, ((BigDecimal) TestDatabase.value("select cantidad from inventario")).intValue());
        assertEquals("active", TestDatabase.value("select estatus from factura"));
        Program.menu("sales->sale->cancel");
        SaleCancelFrame frame = (SaleCancelFrame) awaitFrame(SaleCancelFrame.class);
        enter(Program.field(frame, "ticketField"), "1");
        Program.type(frame, "observationField", "wrong product");
        // Waits up to about 10 seconds for the frame's inner desktop to hold at least one frame,
        // the sign that the sale was loaded, before cancel is clicked.
        for (int i = 0; i < 100 && ((javax.swing.JDesktopPane) Program.field(frame, "desktop")).getAllFrames().length == 0; i++) {
            Ui.sleep(100);
        }
        Ui.click(frame, "cancel");
        // Two confirmations come in this order, the second one about the invoiced sale, and then
        // the reason dialog opens. Index 1 picks the second reason in its combo.
        assertEquals("sure cancel note", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("sure cancel billed note", Ui.answer(JOptionPane.YES_OPTION));
        CancelInvoiceDialog reason = Ui.await(CancelInvoiceDialog.class, d -> true);
        JComboBox<?> combo = Program.field(reason, "reasonCombo");
        Ui.onEdt(() -> combo.setSelectedIndex(1));
        Ui.click(reason, "accept");
        assertEquals("sale has been canceled", Ui.answer(JOptionPane.OK_OPTION));

        // Concatenating '' returns the status as text for the string comparison.
        assertEquals("canceled", TestDatabase.value("select estatus || '' from venta"));
        assertEquals("wrong product", TestDatabase.value("select observacion_cancelacion from venta"));
        assertEquals("canceled", TestDatabase.value("select estatus from factura"));
        // Stock is back at 7, and the kardex row for the cancel of sale 1 records the 3 units
        // returned as a positive quantity.
        assertEquals(7, ((BigDecimal) TestDatabase.value("select cantidad from inventario")).intValue());
        assertEquals(3, ((BigDecimal) TestDatabase.value("select cantidad from kardex where operacion = 'sale cancel 1'")).intValue());
    }

    /** Beyond the cancel days the sale is shown but cannot be cancelled; "see sale" shows it without the cancel button. */
    @Test
    void aSaleOlderThanTheCancelDaysIsOnlyShown() throws Exception {
        // The sale is moved 10 days back and the limit is set to 2 days, so it falls beyond the
        // limit.
        TestDatabase.execute("update venta set fecha = now() - interval '10 days'");
        AppContext.settings.put("cancel days", "2");
        Program.menu("sales->sale->cancel");
        SaleCancelFrame frame = (SaleCancelFrame) awaitFrame(SaleCancelFrame.class);
        // This time the sale is looked up by id. The notice about exceeded days is answered, the
        // cancel button must be disabled, and the sale must stay active.
        enter(Program.field(frame, "saleIdField"), "1");
        assertEquals("note exceed days", Ui.answer(JOptionPane.OK_OPTION));
        assertFalse(((JButton) Program.field(frame, "cancelButton")).isEnabled());
        assertEquals("active", TestDatabase.value("select estatus || '' from venta"));

        Program.menu("sales->sale->see sale");
        // Waits for a second internal frame, the see-sale window beside the still open cancel
        // frame. The stream then takes the first frame other than the cancel frame and requires
        // its cancelButton to be hidden.
        for (int i = 0; i < 100 && MainFrame.desktop.getAllFrames().length < 2; i++) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> assertFalse(Arrays.stream(MainFrame.desktop.getAllFrames()).filter(f -> f != frame)
                .map(f -> (JButton) Program.field(f, "cancelButton")).findFirst().get().isVisible()));
    }
}
