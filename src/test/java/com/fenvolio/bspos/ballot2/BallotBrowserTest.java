/*
 * Tests the pawn-ticket browsers against six tickets inserted in open(), one per status. Each test
 * opens a browser through browse(), which runs the browser's apply action so its table and totals
 * are filled. The first test reads the listed folios and the loan and total labels for every view
 * and checks them all in a single string. The second test selects the first ticket, picks another
 * location from the message dialog, and polls the database until the change appears.
 */
package com.fenvolio.bspos.ballot2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Pawn-ticket browsers: each menu item lists the tickets of its status with their totals; a ticket changes location. */
class BallotBrowserTest {

    @BeforeEach
    void open() throws Exception {
        // Turned on before the program starts; stop() sets it back to null so later tests do not
        // inherit it.
        AppContext.settings.put("location enabled", "true");
        // The inserted tickets give loan f * 100 and total f * 100 + 8, so ticket 7 has loan 700
        // and total 708; the expected totals in the first test are sums of these.
        Program.start();
        // tickets 7 and 8 in force (8 expired), 9 alienated, 10 paid, 11 sold, 12 cancelled; loan = folio * 100
        TestDatabase.execute("INSERT INTO categoria(nombre, activo) VALUES ('Oro', true);"
                + " INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Caja 1', true, 1), ('Caja 2', true, 1);"
                + " INSERT INTO cliente(nombre) VALUES ('Ana');"
                + " INSERT INTO boleta(folio, cliente_id, categoria_id, ubicacion_id, plazo, estatus, fecha, fecha_vencimiento,"
                + " fecha_comercializacion, prestamo, interes, almacenaje, gastos, iva, total, importe_adeudo, importe_pagado,"
                + " precio_venta, usuario_id, sucursal_id) SELECT f, (SELECT max(id) FROM cliente), 1, 1, 1, s, now(), current_date + d,"
                + " current_date + d, f * 100, 5, 1, 1, 1, f * 100 + 8, f * 100 + 8, 0, f * 150, 1, 1 FROM (VALUES (7, 'in force', 30),"
                + " (8, 'in force', -1), (9, 'alienated', -30), (10, 'paid', 30), (11, 'sold', -30), (12, 'canceled', 30)) t(f, s, d)");
    }

    @AfterEach
    void stop() {
        Program.stop();
        // Reset after Program.stop() so the setting is unset again once the program is down.
        AppContext.settings.put("location enabled", null);
    }

    /**
     * Opens the menu item as a browser of the given type and runs onApply on the event thread, so
     * the model and the total labels are loaded before the caller reads them.
     */
    private static BallotBrowser browse(String menu, Class<? extends BallotBrowser> type) {
        BallotBrowser browser = Program.open(menu, type);
        Ui.onEdt(browser::onApply);
        return browser;
    }

    @Test
    void eachViewListsTheTicketsOfItsStatusWithTheirTotals() {
        // A LinkedHashMap keeps insertion order, so the entries in listed come out in the same
        // order as the expected string.
        Map<String, Class<? extends BallotBrowser>> views = new LinkedHashMap<>();
        views.put("ballots", BallotBrowser.class);
        views.put("valid", ValidBallotsView.class);
        views.put("expired", ExpiredBallotsView.class);
        views.put("alienated", AlienatedBallotsView.class);
        views.put("paid", PaidBallotsView.class);
        views.put("sold", SoldBallotsView.class);
        List<String> listed = new ArrayList<>();
        for (Map.Entry<String, Class<? extends BallotBrowser>> view : views.entrySet()) {
            BallotBrowser browser = browse("sales->ballot->" + view.getKey(), view.getValue());
            BaseTableModel model = Program.field(browser, "model");
            StringBuilder folios = new StringBuilder(view.getKey() + ":");
            // The model and labels are read on the event thread, and the browser is disposed there
            // before the next view is opened.
            Ui.onEdt(() -> {
                for (int i = 0; i < model.getItemCount(); i++) {
                    folios.append(' ').append(((Boleta) model.getItem(i)).getFolio());
                }
                folios.append(" loan ").append(Program.<ValueLabel>field(browser, "loanLabel").getText())
                        .append(" total ").append(Program.<ValueLabel>field(browser, "totalLabel").getText());
                browser.dispose();
            });
            listed.add(folios.toString());
        }
        // The "ballots" view lists only tickets 7 and 8, so its loan is 700 + 800 = 1500 and its
        // total 708 + 808 = 1516. Each status view lists its single ticket, and ticket 12
        // (canceled) appears in none of them.
        assertEquals("[ballots: 7 8 loan 1500.00 total 1516.00, valid: 7 loan 700.00 total 708.00,"
                + " expired: 8 loan 800.00 total 808.00, alienated: 9 loan 900.00 total 908.00,"
                + " paid: 10 loan 1000.00 total 1008.00, sold: 11 loan 1100.00 total 1108.00]", listed.toString());
    }

    @Test
    void aTicketMovesToAnotherLocation() throws Exception {
        BallotBrowser browser = browse("sales->ballot->ballots", BallotBrowser.class);
        JTable table = Program.field(browser, "table");
        // Row 0 is expected to be ticket 7, the folio whose location the query below checks.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(browser, "location");
        // The location choices are offered in a message dialog, and clicking the "Caja 2" button
        // there makes the move.
        Ui.click(Ui.awaitMessage(), "Caja 2");
        Object location = null;
        // The update is not awaited anywhere else, so the loop polls up to 100 times at 100 ms,
        // about 10 seconds, and stops as soon as the query returns "Caja 2".
        for (int i = 0; i < 100 && !"Caja 2".equals(location); i++) {
            Ui.sleep(100);
            location = TestDatabase.value("SELECT u.nombre FROM boleta b JOIN ubicacion u ON u.id = b.ubicacion_id WHERE b.folio = 7");
        }
        assertEquals("Caja 2", location);
    }
}
