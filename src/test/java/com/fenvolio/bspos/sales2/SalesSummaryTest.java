/*
 * Drives the daily summary screen against a seeded test database. The test seeds today's sales, an
 * older sale and a payment, opens the screen by its menu path and clicks search. It then polls
 * until the cash field leaves its zero value, checks the four amounts and clicks the credit amount
 * to read the line table. Every Swing read goes through Ui.onEdt, with a one-element array
 * carrying the value out of the lambda.
 */
package com.fenvolio.bspos.sales2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Daily summary (sales->sale->daily summary): the user's cash and credit sales and credit payments of the day;
 * clicking an amount lists its lines.
 */
class SalesSummaryTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Reads the field's text on the EDT; the array slot exists because a lambda may only capture
     * effectively final locals.
     */
    private static String text(SalesSummaryFrame frame, String field) {
        String[] text = new String[1];
        Ui.onEdt(() -> text[0] = ((JTextComponent) Program.field(frame, field)).getText());
        return text[0];
    }

    @Test
    void aCashSaleAndACreditSaleShowTheirAmounts() throws Exception {
        // Sale 1 is counted for 120 and sale 2 is credit for 80, both today; sale 3 is dated a day
        // back with 999, so its amount must stay out of today's totals.
        TestDatabase.execute("INSERT INTO cliente(nombre, activo) VALUES ('Ana', true);"
                + " INSERT INTO venta(fecha, ticket, estatus, condicion, sucursal_id, cliente_id, crea_uid, total) VALUES"
                + " (now(), '1', 'active', 'counted', 1, 1, 1, 120), (now(), '2', 'active', 'credit', 1, 1, 1, 80),"
                + " (now() - interval '1 day', '3', 'active', 'counted', 1, 1, 1, 999);"
                + " INSERT INTO pago(fecha, tipo, total, usuario_id) VALUES (now(), 'sale payment', 30, 1);"
                + " INSERT INTO producto(clave, nombre) VALUES ('S1', 'Silla');"
                + " INSERT INTO venta_det(venta_id, producto_id, cantidad, precio_unitario, total) VALUES (1, 1, 1, 120, 120),"
                + " (2, 1, 2, 40, 80)");
        SalesSummaryFrame frame = Program.open("sales->sale->daily summary", SalesSummaryFrame.class);
        Ui.click(frame, "search");
        // The amounts fill in after the search, so this polls up to 50 times, 100 ms apart (about
        // 5 s), while the counted field still shows 0.00.
        for (int i = 0; i < 50 && "0.00".equals(text(frame, "countedField")); i++) {
            Ui.sleep(100);
        }
        assertEquals("120.00", text(frame, "countedField"));
        assertEquals("80.00", text(frame, "creditField"));
        assertEquals("30.00", text(frame, "creditPaymentsField"));
        // the cash in hand: the cash sales and the credit payments
        assertEquals("150.00", text(frame, "totalField"));
        // clicking the credit amount lists the credit sale's lines
        JTable table = Program.field(frame, "salesTable");
        // The MOUSE_CLICKED at (5,5) with a click count of 1 is dispatched straight to the field
        // on the EDT, so its mouse listeners run before the table is read.
        Ui.onEdt(() -> {
            JComponent credit = Program.field(frame, "creditField");
            credit.dispatchEvent(new MouseEvent(credit, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        String[] line = new String[1];
        // The expected row is the credit sale's only line: 2 units at 40.00 give 80.00.
        Ui.onEdt(() -> line[0] = table.getRowCount() + ": " + table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " "
                + table.getValueAt(0, 2) + " " + table.getValueAt(0, 3) + " " + table.getValueAt(0, 4));
        assertEquals("1: S1 Silla 2.00 40.00 80.00", line[0]);
    }
}
