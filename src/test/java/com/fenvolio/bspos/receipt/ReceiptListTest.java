/*
 * Checks the forfeited goods list against three pawn tickets dated today, each with one item. The
 * tickets have the statuses alienated, separate and in force. The test applies the filter, reads
 * seven columns of every row and expects only the alienated and the separate ticket. It then
 * checks the money column type and the loan label.
 */
package com.fenvolio.bspos.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Forfeited goods (sales->ballot->receipt): today's alienated and separate pawn tickets, not the one in force. */
class ReceiptListTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // The boleta_det rows refer to boleta ids 1 to 3, which assumes the three tickets get
        // those ids in insert order.
        TestDatabase.execute("INSERT INTO categoria(nombre, activo) VALUES ('Oro', true);"
                + " INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Caja 1', true, 1);"
                + " INSERT INTO cliente(nombre) VALUES ('Ana');"
                + " INSERT INTO boleta(folio, folio_original, cliente_id, categoria_id, ubicacion_id, plazo, estatus, fecha, fecha_vencimiento,"
                + " fecha_enajenacion, prestamo, interes, almacenaje, gastos, iva, total, importe_adeudo, importe_pagado, precio_venta,"
                + " usuario_id, sucursal_id) VALUES"
                + " (7, 3, 1, 1, 1, 1, 'alienated', now(), current_date - 1, now(), 1000, 50, 10, 5, 10.4, 1075.4, 1075.4, 0, 1500, 1, 1),"
                + " (8, 8, 1, 1, 1, 1, 'separate', now(), current_date - 1, now(), 400, 20, 4, 2, 4.16, 430.16, 430.16, 0, 700, 1, 1),"
                + " (9, 9, 1, 1, 1, 1, 'in force', now(), current_date + 30, null, 300, 15, 3, 1, 3, 322, 322, 0, 450, 1, 1);"
                + " INSERT INTO boleta_det(boleta_id, descripcion, avaluo, prestamo, precio) VALUES (1, 'Anillo', 1400, 1000, 1500),"
                + " (2, 'Reloj', 650, 400, 700), (3, 'Cadena', 420, 300, 450)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void listsForfeitedTicketsWithAppraisalLoanAndPrice() {
        ReceiptListPanel panel = Program.open("sales->ballot->receipt", ReceiptListPanel.class);
        // onApply runs on the event thread and fills the table before it is read.
        Ui.onEdt(panel::onApply);
        JTable table = Program.field(panel, "table");
        List<String> rows = new ArrayList<>();
        Ui.onEdt(() -> {
            // Columns 0, 1, 4, 5, 8, 9 and 10 give folio, original folio, item, status, appraisal,
            // loan and price.
            for (int r = 0; r < table.getRowCount(); r++) {
                rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1) + " " + table.getValueAt(r, 4) + " " + table.getValueAt(r, 5)
                        + " " + table.getValueAt(r, 8) + " " + table.getValueAt(r, 9) + " " + table.getValueAt(r, 10));
            }
        });
        // Ticket 9, in force and due in 30 days, is absent. Money comes back with four decimals.
        assertEquals(List.of("7 3 Anillo alienated 1400.0000 1000.0000 1500.0000", "8 8 Reloj separate 650.0000 400.0000 700.0000"), rows);
        assertEquals(BigDecimal.class, table.getModel().getColumnClass(8));
        // The label shows 1000 + 400 = 1400.00, the loans of the two listed tickets.
        assertEquals("1400.00", ((ValueLabel) Program.field(panel, "loanLabel")).getText());
    }
}
