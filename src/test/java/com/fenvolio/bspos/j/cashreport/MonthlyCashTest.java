/*
 * Seeds three cash movements of this month and one from two months ago, opens the monthly cash
 * screen from the menu and polls the desktop for it. The summary table is read row by row into
 * text. Double-clicking the sale row opens a detail dialog, whose count, total and rows are then
 * checked.
 */
package com.fenvolio.bspos.j.cashreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The monthly cash (sales->cut->monthly): this month's cash movements totalled by type, and a type's detail. */
class MonthlyCashTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // Now: sales of 500 and 250 and an expense of -100; the sale of 900 two months ago falls
        // outside this month.
        TestDatabase.execute("INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, usuario_id, sucursal_id)"
                + " VALUES (now(), 'sale', 'Venta 1', 1, 500, 1, 1), (now(), 'sale', 'Venta 2', 1, 250, 1, 1),"
                + " (now(), 'expense', 'Luz', 1, -100, 1, 1), (now() - interval '2 months', 'sale', 'Vieja', 1, 900, 1, 1)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Cells are joined by a space and rows by " | ", read on the event thread; two rows of two
     * cells give "a b | c d".
     */
    private static String rows(JTable table) {
        StringBuilder text = new StringBuilder();
        Ui.onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    text.append(c == 0 ? (r == 0 ? "" : " | ") : " ").append(table.getValueAt(r, c));
                }
            }
        });
        return text.toString();
    }

    @Test
    void theMonthsTotalsByTypeOpenTheTypesMovements() throws Exception {
        Program.menu("sales->cut->monthly");
        JInternalFrame[] frame = new JInternalFrame[1];
        // Up to 200 polls 100 ms apart, taking the first desktop frame of that class.
        for (int i = 0; i < 200 && frame[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> frame[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof MonthlyCashDialog).findFirst().orElse(null));
        }
        JTable table = Program.field(frame[0], "table");
        // by type, with the balance carried from type to type; not the movement of two months ago
        assertEquals("expense -100.00 -100.00 | sale 750.00 650.00", rows(table));

        // Posted to the event thread so this thread can wait for the detail dialog; row 1 is the
        // sale row.
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(1, 1);
            // A click count of 2 makes this a double-click.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        CashDetailDialog detail = Ui.await(CashDetailDialog.class, d -> true);
        // Two sale movements of this month, 500 + 250 = 750.00.
        assertEquals("2 750.00", Program.<JLabel>field(detail, "countLabel").getText() + " "
                + Program.<JLabel>field(detail, "totalLabel").getText());
        // The date-and-time texts are removed before comparing, since they carry the time of the
        // insert.
        assertEquals("sale  Administrador Venta 1 Efectivo 500.00 | sale  Administrador Venta 2 Efectivo 250.00",
                rows(Program.field(detail, "table")).replaceAll("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d ", ""));
    }
}
