/*
 * Consults the sales, credit and purchase reports through their windows and checks the text of the
 * filled reports. consult() finds the window by its "menu path" client property and sets the query
 * panel's from-date to a number of days back and the ticket box. It then clicks consult, waits for
 * the PrintJob frame on the window's own desktop, waits for that job to finish and disposes the
 * window. await() polls a Callable on the event thread, and text() appends each text element
 * followed by "|". The tests choose the days back to put the seeded rows of yesterday or 40 days
 * ago in or out of range.
 */
package com.fenvolio.bspos.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * The sales, credit and purchase reports, opened from their menu items and consulted: the filled report's text.
 * Today: sale 1 counted to Ana (A1 2 x 50 from purchase order 1's entry, B2 1 x 50, returned), sale 2 on credit to
 * Beto (A1 1 x 80, 30 paid), sale 3 cancelled; 40 days ago sale 4 on credit to Ana (200, 50 paid 10 days ago).
 * Yesterday: a purchase on credit from Granos SA (A1 10 x 30, 100 paid).
 */
class SalesCreditPurchaseReportsTest {

    /**
     * 22 menu paths, each consulted as a report and as a ticket in everyReportOpensAndFills.
     */
    private static final List<String> PATHS = List.of("reports->sales->sales", "reports->sales->sales detail",
            "reports->sales->net sales detail", "reports->sales->sales by product", "reports->sales->sales profit",
            "reports->sales->daily totals", "reports->sales->product totals", "reports->sales->sorted product totals",
            "reports->sales->return", "reports->credit->credit", "reports->credit->credit detail",
            "reports->credit->credit payment", "reports->credit->credit total by client",
            "reports->credit->credit total by provider", "reports->credit->overdue", "reports->credit->collection",
            "reports->purchase->purchase", "reports->purchase->purchase payments",
            "reports->purchase->purchase order received", "reports->purchase->purchase order expense",
            "reports->purchase->purchase order profit", "reports->purchase->purchase order profit totals");

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // The rows refer to each other by id in insert order: venta_det 2 is sale 1's B2 line, the
        // one returned, and inventario_det 1 links sale 1's A1 line to purchase order 1. Payment
        // forms 1 and 3 are not inserted here; the collection test expects the names Efectivo and
        // Transferencia for them.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A1', 'Arroz', 'product', true), ('B2', 'Frijol', 'product', true);"
                + " INSERT INTO cliente(nombre, plazo_credito, activo) VALUES ('Ana', 30, true), ('Beto', 0, true);"
                + " INSERT INTO proveedor(nombre, activo) VALUES ('Granos SA', true);"
                + " INSERT INTO venta(fecha, estatus, condicion, sucursal_id, cliente_id, crea_uid, total, monto_pagado, pagada) VALUES"
                + " (now(), 'active', 'counted', 1, 1, 1, 150, 150, true), (now(), 'active', 'credit', 1, 2, 1, 80, 30, false),"
                + " (now(), 'canceled', 'counted', 1, 2, 1, 999, 0, false), (now() - interval '40 days', 'active', 'credit', 1, 1, 1, 200, 50, false);"
                + " INSERT INTO pedido_de_compra(fecha, estatus, sucursal_id, proveedor_id) VALUES (now(), 'supply', 1, 1);"
                + " INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id, cantidad_solicitada, cantidad, precio) VALUES (1, 1, 12, 10, 30);"
                + " INSERT INTO gasto_pedido_de_compra(fecha, descripcion, importe, estatus, pedido_de_compra_id, sucursal_id) VALUES (now(), 'Flete', 45, 'active', 1, 1);"
                + " INSERT INTO inventario(almacen_id, producto_id, cantidad, pedido_de_compra_id) VALUES (1, 1, 8, 1);"
                + " INSERT INTO inventario_det(inventario_id, cantidad) VALUES (1, 10);"
                + " INSERT INTO venta_det(venta_id, producto_id, cantidad, cantidad_devuelta, precio_unitario, costo, total, inventario_det_id) VALUES"
                + " (1, 1, 2, 0, 50, 30, 100, 1), (1, 2, 1, 1, 50, 20, 50, NULL), (2, 1, 1, 0, 80, 30, 80, NULL),"
                + " (3, 2, 9, 0, 111, 0, 999, NULL), (4, 2, 4, 0, 50, 20, 200, NULL);"
                + " INSERT INTO cliente_devolucion_det(venta_det_id, cantidad, total, fecha, usuario_id) VALUES (2, 1, 50, now(), 1);"
                + " INSERT INTO pago(fecha, tipo, total, cliente_id, sucursal_id, usuario_id) VALUES (now(), 'sale', 150, 1, 1, 1),"
                + " (now(), 'sale payment', 30, 2, 1, 1), (now() - interval '10 days', 'sale payment', 50, 1, 1, 1);"
                + " INSERT INTO venta_pago(venta_id, pago_id, monto) VALUES (1, 1, 150), (2, 2, 30), (4, 3, 50);"
                + " INSERT INTO caja_det(fecha, tipo, forma_de_pago_id, importe, referencia_id, usuario_id, sucursal_id) VALUES"
                + " (now(), 'sale', 1, 150, 1, 1, 1), (now(), 'sale payment', 3, 30, 2, 1, 1);"
                + " INSERT INTO compra(fecha, estatus, condicion_pago, total, pagado, proveedor_id, usuario_id, sucursal_id) VALUES"
                + " (now() - interval '1 day', 'active', 'credit', 300, 100, 1, 1, 1);"
                + " INSERT INTO compra_det(compra_id, producto_id, cantidad, precio, total) VALUES (1, 1, 10, 30, 300);"
                + " INSERT INTO pago_proveedor(fecha, tipo, total, proveedor_id, sucursal_id, usuario_id) VALUES (now() - interval '1 day', 'purchase', 100, 1, 1, 1);"
                + " INSERT INTO compra_pago_proveedor(compra_id, pago_proveedor_id, importe) VALUES (1, 1, 100)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Opens the report from its menu, from the given days back to today, ticket or not, consults it: its job. */
    private static PrintJob consult(String path, int daysBack, boolean ticket) throws Exception {
        Program.menu(path);
        // Matching on the menu path client property picks the window of this report even if other
        // frames are open.
        ReportBase screen = await(() -> (ReportBase) Arrays.stream(MainFrame.desktop.getAllFrames())
                .filter(f -> path.equals(f.getClientProperty("menu path"))).findFirst().orElse(null));
        QueryPanel dates = Program.field(screen, "session");
        JCheckBox ticketBox = Program.field(screen, "ticketBox");
        Ui.onEdt(() -> {
            // A daysBack of 0 keeps today only, 1 takes in yesterday's purchase, and 60 also
            // covers the sale from 40 days ago.
            dates.setFromDate(LocalDate.now().minusDays(daysBack));
            ticketBox.setSelected(ticket);
        });
        Ui.click(screen, "consult");
        JDesktopPane desktop = Program.field(screen, "desktop");
        // The job is the first internal frame on the report window's desktop, and it is taken as
        // soon as one exists.
        PrintJob job = await(() -> desktop.getAllFrames().length == 0 ? null : (PrintJob) desktop.getAllFrames()[0]);
        // waitFor blocks until the job is done, so its print, name and failure state can be read.
        job.waitFor();
        Ui.onEdt(screen::dispose);
        return job;
    }

    private static String text(String path, int daysBack, boolean ticket) throws Exception {
        StringBuilder text = new StringBuilder();
        JasperPrint print = consult(path, daysBack, ticket).getJasperPrint();
        print.getPages().forEach(page -> append(page.getElements(), text));
        return text.toString();
    }

    private static void append(List<JRPrintElement> elements, StringBuilder text) {
        for (JRPrintElement e : elements) {
            if (e instanceof JRPrintText) {
                // StringBuilder appends a null String as "null", so a null text still leaves a
                // segment here, followed by "|".
                text.append(((JRPrintText) e).getFullText()).append('|');
            } else if (e instanceof JRPrintFrame) {
                append(((JRPrintFrame) e).getElements(), text);
            }
        }
    }

    private static <T> T await(java.util.concurrent.Callable<T> value) {
        for (int i = 0; i < 200; i++) {
            // The one-element array carries the value out of the lambda. A checked exception from
            // the Callable is rethrown unchecked, because the Runnable cannot throw it.
            Object[] found = new Object[1];
            Ui.onEdt(() -> {
                try {
                    found[0] = value.call();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            if (found[0] != null) {
                @SuppressWarnings("unchecked") T result = (T) found[0];
                return result;
            }
            Ui.sleep(100);
        }
        // Reached after 200 tries of 100 ms, about 20 s, with nothing found.
        throw new AssertionError("not found");
    }

    @Test
    void salesReportsShowTodaysActiveSales() throws Exception {
        String detail = text("reports->sales->sales detail", 0, false);
        assertTrue(detail.contains("Ana|counted|150.00|Clave|Producto|Cantidad|Precio|Importe|A1|Arroz|2.00|50.00|100.00|B2|Frijol|1.00|50.00|50.00|")
                && detail.contains("Beto|credit|80.00|") && detail.endsWith("Total|230.00|"), detail);
        String totals = text("reports->sales->product totals", 0, false);
        // A1 is 2 + 1 = 3 units for 100 + 80 = 180. B2 still counts 1 x 50 although it was
        // returned. The condition block splits the 230 into 150 counted and 80 on credit.
        assertTrue(totals.contains("A1|Arroz|3.00|180.00|B2|Frijol|1.00|50.00|Total|230.00|Condicion|Ventas|Total|counted|1|150.00|credit|1|80.00|"), totals);
        String profit = text("reports->sales->sales profit", 0, false);
        // The cost is A1 2 x 30 + B2 1 x 20 + A1 1 x 30 = 110, and the profit is 230 − 110 = 120.
        assertTrue(profit.endsWith("Total|230.00|110.00|120.00|"), profit);
        String ticket = text("reports->sales->sales", 0, true);
        // Ticket rows give the sale number, the client and the total.
        assertTrue(ticket.contains("1|Ana|150.00|2|Beto|80.00|Total|230.00|"), ticket);
    }

    @Test
    void creditReportsShowBalancesPaymentsAndOverdue() throws Exception {
        String credits = text("reports->credit->credit", 0, false);
        // Beto owes 80 − 30 = 50. Ana's only credit sale is 40 days old, before today's filter.
        assertTrue(credits.contains("Beto|80.00|30.00|50.00|Total|80.00|30.00|50.00|") && !credits.contains("Ana"), credits);
        String byClient = text("reports->credit->credit total by client", 0, false);
        // Ana owes 200 − 50 = 150.
        assertTrue(byClient.contains("Ana|200.00|50.00|150.00|") && !byClient.contains("Beto"), byClient);
        String overdue = text("reports->credit->overdue", 0, false);
        // The overdue total of 150.00 is Ana's balance, 200 − 50.
        assertTrue(overdue.contains("Ana|") && overdue.endsWith("Total|150.00|") && !overdue.contains("Beto"), overdue);
        // The collection ticket consulted next runs with this flag true, and its job name is
        // checked.
        AppContext.current.smallTicket = true;
        PrintJob collection = consult("reports->credit->collection", 0, true);
        assertEquals("Relacion de cobros ticket", collection.getJobName());
        String text = text("reports->credit->collection", 0, false);
        // The collection total is 150 cash from sale 1 + 30 by transfer from sale 2 = 180. The
        // trailing space in "Transferencia " is part of the expected text.
        assertTrue(text.contains("Ana|Efectivo|counted|150.00|") && text.contains("Beto|Transferencia |credit|30.00|")
                && text.endsWith("Total|180.00|"), text);
    }

    @Test
    void purchaseReportsShowPurchasesPaymentsExpensesAndOrderProfit() throws Exception {
        // One day back takes in yesterday's purchase: A1 10 x 30 = 300.
        String purchases = text("reports->purchase->purchase", 1, false);
        assertTrue(purchases.contains("Granos SA|A1|Arroz|10.00|30.00|300.00|Total|300.00|"), purchases);
        String payments = text("reports->purchase->purchase payments", 1, false);
        // Payment 1 of 100 to Granos SA is the only supplier payment.
        assertTrue(payments.contains("|1|Granos SA|100.00|Total|100.00|"), payments);
        String expenses = text("reports->purchase->purchase order expense", 0, false);
        // The "||" is an empty text element between the description and the amount.
        assertTrue(expenses.contains("Flete||45.00|Total|45.00|"), expenses);
        String profit = text("reports->purchase->purchase order profit", 0, false);
        // Order 1 sold 2 A1 for 100 at a cost of 2 x 30 = 60, a profit of 40.
        assertTrue(profit.contains("1|A1|Arroz|2.00|100.00|60.00|40.00|"), profit);
    }

    @Test
    void everyReportOpensAndFills() throws Exception {
        for (String path : PATHS) {
            for (boolean ticket : new boolean[] {false, true}) {
                PrintJob job = consult(path, 60, ticket);
                // The check fails if the job reports a failure or the filled report has no pages.
                assertFalse(job.hasFailed() || job.getJasperPrint().getPages().isEmpty(), path);
            }
        }
        // Flipping the flag consults the collection ticket once more with the other ticket size
        // than the loop used.
        AppContext.current.smallTicket = !AppContext.current.smallTicket;
        assertFalse(consult("reports->credit->collection", 60, true).hasFailed());
    }
}
