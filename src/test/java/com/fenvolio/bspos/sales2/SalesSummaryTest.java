package com.fenvolio.bspos.sales2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Daily summary (sales->sale->daily summary): the user's cash and credit sales and credit payments of the day. */
class SalesSummaryTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private static String text(SalesSummaryFrame frame, String field) {
        String[] text = new String[1];
        Ui.onEdt(() -> text[0] = ((JTextComponent) Program.field(frame, field)).getText());
        return text[0];
    }

    @Test
    void aCashSaleAndACreditSaleShowTheirAmounts() throws Exception {
        TestDatabase.execute("INSERT INTO cliente(nombre, activo) VALUES ('Ana', true);"
                + " INSERT INTO venta(fecha, ticket, estatus, condicion, sucursal_id, cliente_id, crea_uid, total) VALUES"
                + " (now(), '1', 'active', 'counted', 1, 1, 1, 120), (now(), '2', 'active', 'credit', 1, 1, 1, 80),"
                + " (now() - interval '1 day', '3', 'active', 'counted', 1, 1, 1, 999);"
                + " INSERT INTO pago(fecha, tipo, total, usuario_id) VALUES (now(), 'sale payment', 30, 1)");
        SalesSummaryFrame frame = Program.open("sales->sale->daily summary", SalesSummaryFrame.class);
        Ui.click(frame, "search");
        for (int i = 0; i < 50 && "0.00".equals(text(frame, "countedField")); i++) {
            Ui.sleep(100);
        }
        assertEquals("120.00", text(frame, "countedField"));
        assertEquals("80.00", text(frame, "creditField"));
        assertEquals("30.00", text(frame, "creditPaymentsField"));
        // the cash in hand: the cash sales and the credit payments
        assertEquals("150.00", text(frame, "totalField"));
    }
}
