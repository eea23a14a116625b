/*
 * Checks the pawnshop balance panel against seeded data: cash movements (a 500 fund yesterday,
 * then 300 in, -100, -50 and a 200 fund today), seven tickets in different statuses, and a USD
 * purchase and sale. The test reads every total label and summary table into one string, then
 * widens the date range and reads it again. The totals helper fixes the order of the fields read,
 * which is the order of the expected strings.
 */
package com.fenvolio.bspos.charge.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import com.github.lgooddatepicker.components.DatePicker;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.report2.ListTableBinding;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * Pawnshop balance (sales->ballot->balance) for today: yesterday's cash fund, today's cash movements, the tickets
 * lent, alienated, paid, sold and countersigned, and foreign currency bought and sold.
 */
class BalancePanelTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // User 1 and branch 1 on every row are what put all of the cash into the single user row
        // of the users table.
        TestDatabase.execute("INSERT INTO caja_det(fecha, tipo, descripcion, importe, usuario_id, sucursal_id) VALUES"
                + " (now() - interval '1 day', 'input', 'Fondo', 500, 1, 1), (now(), 'sale payment', 'Ana', 300, 1, 1),"
                + " (now(), 'retirement', 'Banco', -100, 1, 1), (now(), 'expense', 'Luz', -50, 1, 1), (now(), 'input', 'Fondo', 200, 1, 1);"
                + " INSERT INTO boleta(folio, estatus, fecha, fecha_pago, fecha_venta, prestamo, total, precio_venta, sucursal_id) VALUES"
                + " (1, 'in force', now(), null, null, 1000, 1075, 1500, 1), (2, 'separate', now(), null, null, 400, 430, 700, 1),"
                + " (3, 'alienated', now(), null, null, 600, 650, 900, 1), (4, 'paid', now(), now(), null, 500, 560, 800, 1),"
                + " (5, 'sold', now(), null, now(), 300, 330, 450, 1), (6, 'countersigned', now(), now(), null, 200, 230, 300, 1),"
                + " (7, 'paid', now(), now() - interval '2 days', null, 900, 990, 1200, 1);"
                + " INSERT INTO moneda(clave, nombre, compra, venta, activo) VALUES ('USD', 'Dolar', 17, 18, true);"
                + " INSERT INTO moneda_det(moneda_id, fecha, usuario_id, sucursal_id, tipo, cantidad, total, tomado) VALUES"
                + " (1, now(), 1, 1, 'purchase', 100, -1700, false), (1, now(), 1, 1, 'sale', -50, 900, false)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void todaysCashInvestmentRecoveryAndProfit() {
        // Final 850 = 500 + 300 - 100 - 50 + 200. Ticket investment 1400 = the 1000 and 400 loans.
        // Profit 290 = currency 50 (50 USD sold at 18 instead of 17) + countersign 30 (230 - 200)
        // + paid 60 (560 - 500) + sold 150 (450 - 300).
        BalancePanel panel = Program.open("sales->ballot->balance", BalancePanel.class);
        // initial, final; investment: tickets, garments, currency; recovery: payment, sale; profit: currency, countersign, paid, sold
        assertEquals("500.00 850.00 | 2800.00 1400.00 600.00 800.00 | 500.00 300.00 | 290.00 50.00 30.00 60.00 150.00"
                + " | expense -50.00, input 200.00, retirement -100.00, sale payment 300.00 | Administrador 850.00 | Fondo 200.00"
                + " | Banco -100.00 | Luz -50.00", totals(panel));

        // from two days ago: no fund before, yesterday's fund is an input, the older paid ticket is recovered
        DatePicker from = Program.field(Program.field(panel, "dateRangePanel"), "fromDate");
        // The from date moves back two days and onApply is called directly to reload the panel.
        Ui.onEdt(() -> {
            from.setDate(LocalDate.now().minusDays(2));
            panel.onApply();
        });
        // Recovery becomes 1400 = 500 + ticket 7's 900 loan, and paid profit becomes 150 = 60 + 90
        // (990 - 900), so total profit is 380. Input becomes 700 = 500 + 200.
        assertEquals("0.00 850.00 | 2800.00 1400.00 600.00 800.00 | 1400.00 300.00 | 380.00 50.00 30.00 150.00 150.00"
                + " | expense -50.00, input 700.00, retirement -100.00, sale payment 300.00 | Administrador 850.00 | Fondo 700.00"
                + " | Banco -100.00 | Luz -50.00", totals(panel));
    }

    /** The panel's amounts in its order, groups apart by " | ". */
    private static String totals(BalancePanel panel) {
        List<String> groups = new ArrayList<>();
        Ui.onEdt(() -> {
            // Each string lists label fields separated by spaces; their texts are joined with
            // spaces into one group.
            for (String group : new String[] {"initialBalanceLabel finalBalanceLabel", "investmentLabel ballotLabel garmentsLabel foreignExchangeLabel",
                    "recoveryByPaymentLabel recoverySaleLabel",
                    "utilityLabel foreignExchangeIncomeLabel countersignBallotLabel paidBallotLabel soldBallotLabel"}) {
                List<String> values = new ArrayList<>();
                for (String label : group.split(" ")) {
                    values.add(((JLabel) Program.field(panel, label)).getText());
                }
                groups.add(String.join(" ", values));
            }
            // From each bound table, every row gives its first column and its last column, so only
            // the name and the amount are compared.
            for (String table : new String[] {"cashierMovementsTotal", "usersTotal", "inputTotal", "withdrawalsTotal", "expenseTotal"}) {
                JTable t = ((ListTableBinding) Program.field(panel, table)).getTable();
                List<String> rows = new ArrayList<>();
                for (int r = 0; r < t.getRowCount(); r++) {
                    rows.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, t.getColumnCount() - 1));
                }
                groups.add(String.join(", ", rows));
            }
        });
        return String.join(" | ", groups);
    }
}
