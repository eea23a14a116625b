/*
 * Tests foreign exchange: buying and selling a currency through the exchange dialog, and the
 * totals dialog. Setup seeds USD (buy 17, sell 18) and EUR (buy 19, sell 21). trade opens a menu
 * path and picks the currency by typing its code and Enter into the selector's search field. It
 * then checks the rate placed in the price, enters a quantity and saves. The second test seeds
 * exchange rows directly and reads the six total labels before and after switching currency.
 */
package com.fenvolio.bspos.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Foreign exchange (sales->exchange): a currency bought and sold at its rates, and the totals per currency. */
class ExchangeTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // USD and EUR are expected to get ids 1 and 2, which the moneda_id filters rely on.
        TestDatabase.execute("INSERT INTO moneda(clave, nombre, compra, venta, activo) VALUES ('USD', 'Dolar', 17, 18, true),"
                + " ('EUR', 'Euro', 19, 21, true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Chooses the currency by its code (Enter), checks the rate put in the price and saves the quantity. */
    private static void trade(String path, String code, String rate, String quantity) {
        Program.menu(path);
        ExchangeDialog dialog = Ui.await(ExchangeDialog.class, d -> true);
        // The search field sits inside the currency selector, so the field helper is applied
        // twice.
        JTextField search = Program.field(Program.field(dialog, "currencySelector"), "searchField");
        Ui.onEdt(() -> {
            search.setText(code);
            KeyEvent enter = new KeyEvent(search, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : search.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        // stripTrailingZeros and toPlainString turn a price such as 17.0000 into '17' for
        // comparison.
        assertEquals(rate, Program.<NumericField>field(dialog, "priceField").getDecimal().stripTrailingZeros().toPlainString());
        Program.type(dialog, "quantityField", quantity);
        Ui.click(dialog, "save");
        Ui.await(javax.swing.JFrame.class, f -> !dialog.isShowing());
    }

    @Test
    void aCurrencyBoughtAndSoldAtItsRatesMovesTheCash() throws Exception {
        trade("sales->exchange->buy", "USD", "17", "100");
        // Lower-case 'usd' still finds the dollar.
        trade("sales->exchange->sell", "usd", "18", "40");
        // A purchase stores a positive quantity and a negative total, 100 × 17 = 1700 paid; a sale
        // stores -40 and 40 × 18 = 720 received.
        assertEquals("purchase 100.0000 -1700.0000 | sale -40.0000 720.0000", TestDatabase.value("select string_agg(tipo || ' '"
                + " || cantidad || ' ' || total, ' | ' order by id) from moneda_det where moneda_id = 1 and usuario_id = 1 and not tomado"));
        // Each trade adds a cash movement in cash that refers to its exchange row, ids 1 and 2.
        assertEquals("foreign exchange -1700.0000 1 Efectivo | foreign exchange 720.0000 2 Efectivo", TestDatabase.value(
                "select string_agg(c.tipo || ' ' || c.importe || ' ' || c.referencia_id || ' ' || f.nombre, ' | ' order by c.id)"
                + " from caja_det c join forma_de_pago f on f.id = c.forma_de_pago_id"));
    }

    @Test
    void theTotalsFollowTheChosenCurrencyAndATakenLotLeavesThem() throws Exception {
        // Four rows: the dollar's purchase and sale, the euro's open purchase of 50 for 950, and a
        // euro purchase of 10 already taken.
        TestDatabase.execute("INSERT INTO moneda_det(moneda_id, fecha, usuario_id, sucursal_id, tipo, cantidad, total, tomado) VALUES"
                + " (1, now(), 1, 1, 'purchase', 100, -1700, false), (1, now(), 1, 1, 'sale', -40, 720, false),"
                + " (2, now(), 1, 1, 'purchase', 50, -950, false), (2, now(), 1, 1, 'purchase', 10, -190, true)");
        Program.menu("sales->exchange->totals");
        ExchangeTotalsDialog dialog = Ui.await(ExchangeTotalsDialog.class, d -> true);
        String[] values = {"purchaseValue", "soldValue", "totalValue", "purchaseAmountValue", "soldAmountValue", "utilityValue"};
        StringBuilder totals = new StringBuilder();
        // Rebuilds one space-separated string from the six labels each time it runs on the event
        // thread.
        Runnable read = () -> {
            totals.setLength(0);
            for (String v : values) {
                totals.append(Program.<JLabel>field(dialog, v).getText()).append(' ');
            }
        };
        // For the dollar: 100 − 40 = 60 units, and −1700 + 720 = −980.
        Ui.onEdt(read);
        // the dollar first (by name); utility is what the sales brought in less what the purchases paid
        assertEquals("100.0000 -40.0000 60.0000 -1700.0000 720.0000 -980.0000 ", totals.toString());
        JTable table = Program.field(dialog, "table");
        // Ticking column 0 of row 1, the dollar sale with id 2, writes tomado to the database
        // straight from the table.
        Ui.onEdt(() -> table.setValueAt(Boolean.TRUE, 1, 0));
        assertEquals(true, TestDatabase.value("select tomado from moneda_det where id = 2"));
        assertEquals(true, table.getValueAt(1, 0));
        // the euro chosen: its totals and lots, without the one already taken
        Ui.onEdt(() -> Program.<JComboBox<?>>field(dialog, "currencyCombo").setSelectedIndex(1));
        Ui.onEdt(read);
        // Only the open euro lot counts: 50 units for −950, nothing sold, and the taken lot of 10
        // is out of both the totals and the table.
        assertEquals("50.0000 0 50.0000 -950.0000 0 -950.0000 ", totals.toString());
        assertEquals(1, table.getRowCount());
    }
}
