/*
 * Seeds one month's sales and expenses, plus one expense dated the day before the month starts,
 * then opens the monthly balance frame and runs its search. The tests check the balance table's
 * running totals and the rows of the movements dialog that a double click on an expense row opens.
 * Each test gets a fresh program and fresh data through open and stop. The report and table fields
 * are set once in open and read by the tests and by detail. rows flattens any table to one string,
 * so a whole table is compared in one assertion.
 */
package com.fenvolio.bspos.reports2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The monthly balance (reports->cash->monthly balance) and its drill-down into the month's expenses. */
class MonthlyBalanceTest {

    /**
     * The balance frame, found among the desktop's internal frames after the menu opens it; it
     * stays null if none appears within the 20 seconds of the loop in open.
     */
    private MonthlyBalanceReport report;
    private JTable table;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // this month: sales 500, an order expense 20, general expenses 30 and 12 (the 1st), a payroll 100; last month an expense 99
        TestDatabase.execute("INSERT INTO venta(fecha, estatus, condicion, sucursal_id, total) VALUES (now(), 'active', 'counted', 1, 500);"
                + " INSERT INTO gasto_pedido_de_compra(fecha, descripcion, detalle, importe, estatus, sucursal_id) VALUES (now(), 'Flete', 'pedido 7', 20, 'active', 1);"
                + " INSERT INTO gasto_general(fecha, descripcion, detalle, importe, estatus, sucursal_id) VALUES (now(), 'Luz', 'recibo', 30, 'active', 1),"
                + " (date_trunc('month', now()), 'Agua', null, 12, 'active', 1),"
                + " (date_trunc('month', now()) - interval '1 day', 'Renta', null, 99, 'active', 1);"
                + " INSERT INTO nomina(fecha, descripcion, importe, estatus, sucursal_id) VALUES (current_date, 'Semana 1', 100, 'active', 1)");
        Program.menu("reports->cash->monthly balance");
        // Polls every 100 ms for up to 20 seconds, because the menu action may show the frame
        // later; the loop stops as soon as report is set.
        for (long end = System.currentTimeMillis() + 20_000; report == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            report = (MonthlyBalanceReport) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof MonthlyBalanceReport).findFirst().orElse(null);
        }
        table = Program.field(report, "table");
        Ui.click(report, "search");
        // An empty task through Ui.onEdt after the search click, used so the work queued by the
        // search goes ahead of the tests' reads of the table.
        Ui.onEdt(() -> { });
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Reads every cell inside Ui.onEdt with String.valueOf, so a null cell shows as "null" and an
     * empty one as nothing; cells are joined with a space, rows with "|", and an empty table gives
     * "".
     */
    private static String rows(JTable table) {
        List<String> rows = new ArrayList<>();
        Ui.onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < table.getColumnCount(); c++) {
                    cells.add(String.valueOf(table.getValueAt(r, c)));
                }
                rows.add(String.join(" ", cells));
            }
        });
        return String.join("|", rows);
    }

    /** Double-clicks the balance row: the movements dialog's rows. */
    private String detail(int row) {
        Ui.onEdt(() -> table.changeSelection(row, 0, false, false));
        // Posts a synthetic double click (click count 2, button 1, at point 1,1) with invokeLater
        // after selecting the row, so this thread does not run the click's handler itself and goes
        // on to look for the dialog.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 2, false, MouseEvent.BUTTON1)));
        MovementsDialog dialog = Ui.await(MovementsDialog.class, d -> true);
        String rows = rows(Program.field(dialog, "table"));
        // Disposes the dialog so a later detail call is not given this one again.
        Ui.onEdt(dialog::dispose);
        return rows;
    }

    @Test
    void theMonthsMovementsLeaveTheirBalance() {
        // The third column is the running balance: sales 500, minus order expense 20 gives 480,
        // general expenses 30 + 12 = 42 give 438, payroll 100 gives 338; the 12 dated the 1st
        // counts, while the 99 of the previous month is left out.
        assertEquals("VENTAS 500.00 500.00|BONIFICACIONES 0.00 500.00|COMPRAS 0.00 500.00|GASTOS DE PEDIDO 20.00 480.00"
                + "|GASTOS 42.00 438.00|NOMINA 100.00 338.00", rows(table));
    }

    @Test
    void eachExpenseShowsItsMonthsMovementsWithDescriptionDetailAndAmount() {
        // Rows 3, 4 and 5 are order expenses, general expenses and payroll; "null" is Agua's
        // missing detail, and the payroll's detail cell is empty text, hence the two spaces before
        // its amount, shown with four decimals.
        assertEquals("Flete pedido 7 20.0000", detail(3));
        assertEquals("Agua null 12.0000|Luz recibo 30.0000", detail(4));
        assertEquals("Semana 1  100.0000", detail(5));
    }
}
