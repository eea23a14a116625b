/*
 * Runs the report windows of the inventory, cash and audit menu groups end to end. consult() opens
 * a menu item, waits for a shown ReportBase frame, sets its ticket box, presses consult, waits for
 * the PrintJob it adds, disposes the window and returns the filled JasperPrint. text() flattens
 * every page's text elements, descending into frames, into one "|"-joined string that the tests
 * match. Each test seeds its own rows after Program.start(). stop() also clears the "small ticket"
 * setting, so only the test that sets it runs with it.
 */
package com.fenvolio.bspos.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * The report windows of the inventory, cash and audit groups: each opens from its menu item and, on "consult",
 * fills its Jasper report with the rows of the day that its filter selects.
 */
class ReportWindowsTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
        // Clearing the setting after the stop keeps the 58 mm test from changing the ticket width
        // of later tests.
        AppContext.settings.put("small ticket", null);
    }

    /** Opens the report of the menu item, ticks "ticket" if asked and consults: the filled report. */
    private static JasperPrint consult(String path, boolean ticket) throws Exception {
        Program.menu(path);
        JInternalFrame report = null;
        // Polls every 100 ms for up to 20 s. If no frame shows, report stays null and the field
        // lookup below fails the test.
        for (long end = System.currentTimeMillis() + 20_000; report == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            // The first showing ReportBase is taken; this works because every consult disposes its
            // window before returning.
            report = Arrays.stream(MainFrame.desktop.getAllFrames()).filter(f -> f instanceof ReportBase && f.isShowing())
                    .findFirst().orElse(null);
        }
        JInternalFrame frame = report;
        Ui.onEdt(() -> Program.<CheckBox>field(frame, "ticketBox").setSelected(ticket));
        Ui.click(frame, "consult");
        PrintJob[] job = new PrintJob[1];
        // Up to 100 tries of 100 ms. If no PrintJob appears, job[0] stays null and getJasperPrint
        // throws, failing the test.
        for (int i = 0; i < 100 && job[0] == null; i++) {
            Ui.sleep(100);
            // The component tree is searched on the event thread.
            Ui.onEdt(() -> job[0] = Ui.find(frame, PrintJob.class));
        }
        JasperPrint filled = job[0].getJasperPrint();
        // The window is disposed so that the next consult does not find it as the shown report.
        Ui.onEdt(frame::dispose);
        return filled;
    }

    /** The texts of the filled report, joined with "|". */
    private static String text(JasperPrint print) {
        List<String> texts = new ArrayList<>();
        for (JRPrintPage page : print.getPages()) {
            collect(page.getElements(), texts);
        }
        return String.join("|", texts);
    }

    private static void collect(List<JRPrintElement> elements, List<String> texts) {
        for (JRPrintElement e : elements) {
            // Texts whose full text is null are skipped, so they add no entry between separators.
            if (e instanceof JRPrintText && ((JRPrintText) e).getFullText() != null) {
                texts.add(((JRPrintText) e).getFullText());
            } else if (e instanceof JRPrintFrame) {
                collect(((JRPrintFrame) e).getElements(), texts);
            }
        }
    }

    private static void products() throws Exception {
        // A1 and B2 become products 1 and 2, with cost 10 and 20 and base price 15 and 30.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A1', 'Arroz', 'product', true),"
                + " ('B2', 'Frijol', 'product', true);"
                + " INSERT INTO producto_precio(producto_id, precio_costo, precio_base) VALUES (1, 10, 15), (2, 20, 30)");
    }

    @Test
    void inventoryReportsShowStockItsInvestmentAndTheDaysWaste() throws Exception {
        products();
        // A1 has two stock rows, 5 + 3 = 8. The active waste is A1 2 x 10 = 20; the cancelled one
        // is B2.
        TestDatabase.execute("INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 5), (1, 1, 3), (1, 2, 2);"
                + " INSERT INTO merma(sucursal_id, usuario_id, fecha, estatus, descripcion) VALUES"
                + " (1, 1, now(), 'active', 'rotos'), (1, 1, now(), 'canceled', 'error');"
                + " INSERT INTO merma_det(merma_id, producto_id, cantidad, precio_unitario, almacen_id) VALUES (1, 1, 2, 10, 1), (2, 2, 1, 20, 1)");
        String stock = text(consult("reports->inventory->inventory", false));
        // The 8.00 shows that the two A1 rows are summed into one line.
        assertTrue(stock.startsWith("Inventario|Matriz|Clave|Producto|Existencia|A1|Arroz|8.00|B2|Frijol|2.00"), stock);
        // the ticket of an 80 mm printer (the default)
        JasperPrint ticket = consult("reports->inventory->inventory", true);
        assertEquals(227, ticket.getPageWidth());
        assertTrue(text(ticket).contains("A1 Arroz|8.00|B2 Frijol|2.00"), text(ticket));

        // Investment is stock times cost, not base price: 8 x 10 = 80, 2 x 20 = 40, total 120.
        assertTrue(text(consult("reports->inventory->investment", false))
                .endsWith("A1|Arroz|8.00|10.00|80.00|B2|Frijol|2.00|20.00|40.00|Total|120.00"));
        // the canceled waste is not waste
        String waste = text(consult("reports->inventory->waste", false));
        // The regex expects waste number 1, its date and time, A1 2 x 10 = 20.00 and a total of
        // 20.00. B2 never appears.
        assertTrue(waste.matches(".*\\|1\\|[0-9/]+ [0-9:]+\\|A1\\|Arroz\\|2.00\\|10.00\\|20.00\\|Total\\|20.00"), waste);
    }

    @Test
    void theTicketsOfASmallPrinterAre58mmWide() throws Exception {
        // The setting is changed while the program is stopped, and the windows below come from the
        // restarted program.
        Program.stop();
        AppContext.settings.set("small ticket", true);
        Program.start();
        JasperPrint ticket = consult("reports->inventory->inventory", true);
        // The ticket is 165 wide against 227 with the default, and it uses the ticket report by
        // name. The cash delivery ticket gets the same width.
        assertEquals(165, ticket.getPageWidth());
        assertEquals("inventario_ticket", ticket.getName());
        assertEquals(165, consult("reports->cash->cash delivery", true).getPageWidth());
    }

    @Test
    void cashReportsShowDeliveriesExpensesAndTheIncomeStatement() throws Exception {
        // The 06:40 withdrawal of 100 and the 06:50 partial of 50 are today; the 7 from 2 days ago
        // is outside the filter. Expenses are 30 + 12 = 42 and the sale is 500.
        TestDatabase.execute("INSERT INTO retiro_parcial(fecha, usuario_id, sucursal_id, tipo, monto) VALUES"
                + " (current_date + time '06:40', 1, 1, 'withdrawal', 100), (current_date + time '06:50', 1, 1, 'partial', 50), (now() - interval '2 days', 1, 1, 'partial', 7);"
                + " INSERT INTO gasto_tipo(nombre) VALUES ('Luz');"
                + " INSERT INTO gasto_general(fecha, descripcion, detalle, importe, estatus, gasto_tipo_id, sucursal_id, usuario_id) VALUES"
                + " (now(), 'Recibo', 'bimestre', 30, 'active', 1, 1, 1), (now(), 'Focos', null, 12, 'active', 1, 1, 1);"
                + " INSERT INTO venta(fecha, estatus, condicion, sucursal_id, total) VALUES (now(), 'active', 'counted', 1, 500)");
        String delivery = text(consult("reports->cash->cash delivery", false));
        // the delivery's time, not 00:00
        assertTrue(delivery.matches(".* 06:40\\|admin\\|withdrawal\\|100.00\\|.*\\|admin\\|partial\\|50.00\\|Total\\|150.00"), delivery);
        String expenses = text(consult("reports->cash->general expense", false));
        // In the regex, "\\|+" means one or more bars, so the line for Focos matches whether or
        // not its missing detail leaves a text.
        assertTrue(expenses.matches(".*Luz\\|Recibo\\|bimestre\\|30.00\\|.*Luz\\|Focos\\|+12.00\\|Total\\|42.00"), expenses);

        String statement = text(consult("reports->cash->income statement", false));
        // The net profit is 500 − 0 order expenses − 42 general expenses = 458.
        assertTrue(statement.contains("Ventas brutas|500.00|") && statement.contains("Ventas netas|500.00|")
                && statement.contains("Utilidad bruta|500.00|Gastos por pedido|0.00|Gastos generales|42.00|Utilidad neta|458.00"), statement);
        // the general expenses subreport, with the same filter
        assertTrue(statement.contains("Gastos generales|Matriz|Fecha|") && statement.endsWith("Total|42.00"), statement);
    }

    @Test
    void auditReportsShowAuthorizationsTheUserLogAndPartnerAttendance() throws Exception {
        // The session detail is attached to the newest session row through max(id), and Juan Perez
        // is given two attendances.
        TestDatabase.execute("INSERT INTO autorizacion(fecha, observacion, estatus, usuario_id, operacion, sucursal_id) VALUES"
                + " (now(), 'descuento 10%', 'pending', 1, 'on sale, make discount', 1);"
                + " INSERT INTO sesion_det(sesion_id, operacion, estatus, entrada) SELECT max(id), 'sales->sale->sale', 'finish', now() FROM sesion;"
                + " INSERT INTO socio(nombre, activo) VALUES ('Juan Perez', true);"
                + " INSERT INTO asistencia_socio(socio_id, fecha, sucursal_id, usuario_id) VALUES (1, now(), 1, 1), (1, now(), 1, 1)");
        String authorizations = text(consult("reports->audit->authorizations", false));
        assertTrue(authorizations.endsWith("|on sale, make discount|descuento 10%|pending|admin"), authorizations);
        assertTrue(text(consult("reports->audit->user log", false)).contains("admin|sales->sale->sale|finish|"));
        String attendance = text(consult("reports->audit->partner attendance", false));
        // Both attendance rows are listed, and the count line reads 2.
        assertTrue(attendance.matches(".*\\|Juan Perez\\|admin\\|.*\\|Juan Perez\\|admin\\|Asistencias: 2"), attendance);
    }

    @Test
    void everyReportOfTheGroupsFillsItsReportAndItsTicket() throws Exception {
        String[] names = {"inventory", "inventory by route", "inventory by purchase order", "investment", "investment by date",
            "revision", "waste", "production", "conversion log", "transfer", "route transfers", "warehouse transfer"};
        // 12 inventory, 4 cash and 3 audit paths, each consulted as a report and as a ticket: 38
        // consults.
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add("reports->inventory->" + name);
        }
        for (String name : new String[] {"cash delivery", "contribution", "general expense", "income statement"}) {
            paths.add("reports->cash->" + name);
        }
        for (String name : new String[] {"authorizations", "user log", "partner attendance"}) {
            paths.add("reports->audit->" + name);
        }
        for (String path : paths) {
            for (boolean ticket : new boolean[] {false, true}) {
                // Only checks that a filled report came back; consult itself fails if the window
                // or the job never appears.
                assertFalse(consult(path, ticket) == null, path);
            }
        }
    }
}
