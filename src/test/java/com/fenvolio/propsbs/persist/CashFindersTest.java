/*
 * Seeds one database for all tests with a second branch, a second user, two payment forms and
 * eight cash movements. The tests then check the static cash, sales, currency and pawn-ticket
 * finders against totals worked out by hand. Movements are compared as "key=amount" through keys.
 * Most finders are asked about 10 March for the admin user in the main branch, and passing no user
 * or using the branch-only overloads widens them to every user of the branch. Later tests add rows
 * only to other tables, so the cash rows stay the same throughout.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.amount;
import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;

/**
 * Static finders of the cash cut and the balance: cash movements, foreign exchange and pawn tickets. A range
 * that ends on a date without time takes in that whole day, as the sales totals of the same screens do.
 */
class CashFindersTest {

    /**
     * Loaded once and shared by every test: the main branch, the admin user and, after the payment
     * forms are reset, 'Efectivo', each id 1.
     */
    private static Sucursal main;
    private static Usuario admin;
    private static FormaDePago cash;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        // Restarting the sequence makes the new payment forms ids 1 and 2, which the cash rows and
        // findById(1) refer to.
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO usuario(usuario) VALUES ('caja2');"
                + "DELETE FROM forma_de_pago; ALTER SEQUENCE forma_de_pago_id_seq RESTART;" // without the seeded payment forms
                + "INSERT INTO forma_de_pago(clave, nombre) VALUES ('01', 'Efectivo'), ('03', 'Transferencia');"
                + "INSERT INTO caja_det(fecha, tipo, descripcion, importe, forma_de_pago_id, usuario_id, sucursal_id) VALUES"
                + " ('2026-03-09 10:00', 'input', 'Fondo', 100, 1, 1, 1), ('2026-03-10 09:00', 'input', 'Fondo', 50, 1, 1, 1),"
                + " ('2026-03-10 12:00', 'expense', 'Luz', -20, 1, 1, 1), ('2026-03-10 13:00', 'retirement', 'Retiro', -10, 2, 1, 1),"
                + " ('2026-03-10 14:00', 'input', 'Fondo', 7, 1, 2, 1), ('2026-03-10 15:00', 'input', 'Fondo', 9, 1, 1, 2),"
                + " ('2026-03-11 09:00', 'input', 'Fondo', 30, 1, 1, 1), ('2026-03-10 16:00', 'expense', 'Agua', -5, null, 1, 1)");
        main = EntityQueries.find(Sucursal.class, 1);
        admin = EntityQueries.find(Usuario.class, 1);
        cash = FormaDePago.findById(1);
    }

    private static List<String> keys(List<CashMovement> movements) {
        return movements.stream().map(m -> m.getKey() + "=" + amount(m.getAmount())).toList();
    }

    @Test
    void cashMovementsOfTheUserAndBranch() throws Exception {
        // Only row 2 qualifies: row 1 is the day before, row 5 belongs to user 2, row 6 to branch
        // 2 and row 7 to the next day.
        assertEquals(List.of("2=50"), keys(CajaDet.findByType("input", date(3, 10), date(3, 10), admin, main)));
        assertEquals(List.of("2=50"), keys(CajaDet.findUserByType("input", date(3, 10), date(3, 10), admin, main)));
        // Grouped by type: the expense -25 adds rows 3 (-20) and 8 (-5), although row 8 has no
        // payment form.
        assertEquals(List.of("expense=-25", "input=50", "retirement=-10"), keys(CajaDet.findMovements(date(3, 10), date(3, 10), admin, main)));
        assertEquals(List.of("expense=-25", "input=50", "retirement=-10"), keys(CajaDet.findUserMovements(date(3, 10), date(3, 10), admin, main)));
        // The ids come in the order of their times, 09:00 to 16:00.
        assertEquals(List.of(2, 3, 4, 8), ids(CajaDet.findLedger(date(3, 10), date(3, 10), admin, main)));
        assertEquals(List.of("3=-20", "8=-5"), keys(CajaDet.getDetails("expense", date(3, 10), date(3, 10), admin, main)));
        // The whole month of the given date for every user and branch: the inputs 1, 2, 5, 6 and 7
        // of March.
        assertEquals(List.of(1, 2, 5, 6, 7), ids(CajaDet.findByMonthAndType(date(3, 15), "input", AppContext.instance.database)));
        // the cash register (the branch) of every user
        assertEquals(List.of("2=50", "5=7"), keys(CajaDet.findByType("input", date(3, 10), date(3, 10), main)));
        assertEquals(List.of("expense=-25", "input=57", "retirement=-10"), keys(CajaDet.findMovements(date(3, 10), date(3, 10), main)));
        // A null user brings in row 5 of user 2 as well.
        assertEquals(List.of(2, 3, 4, 5, 8), ids(CajaDet.findLedger(date(3, 10), date(3, 10), null, main)));
    }

    @Test
    void cashTotalsBalancesAndSums() throws Exception {
        assertEquals(List.of("expense=-25", "input=50", "retirement=-10"),
                keys(CajaDet.getTotalsByType(date(3, 10), date(3, 10), admin, main)));
        assertEquals(List.of("expense=-25", "input=57", "retirement=-10"),
                keys(CajaDet.getBranchTotalsByType(date(3, 10), date(3, 10), main)));
        assertEquals(keys(CajaDet.getBranchTotalsByType(date(3, 10), date(3, 10), main)),
                keys(CajaDet.getMovementTotals(date(3, 10), date(3, 10), main)));
        // The expenses of the branch grouped by description, in name order.
        assertEquals(List.of("Agua=-5", "Luz=-20"), keys(CajaDet.getTotalsByType("expense", date(3, 10), date(3, 10), main)));
        // Form 1 is 50 - 20 = 30. Row 8, without a payment form, is left out, and form 2 holds the
        // -10 withdrawal.
        assertEquals(List.of("1=30", "2=-10"), keys(CajaDet.getTotalsByPaymentForm(date(3, 10), date(3, 10), admin, main)));
        assertEquals(List.of("1=30", "2=-10"), keys(CajaDet.totalsByPaymentForm(date(3, 10), date(3, 10), admin, main)));
        // Balances run from the first movement up to the given instant, so the 100 of 9 March
        // counts: 100 + 50 - 20 - 10 + 7 - 5 = 122. Row 7 of 11 March falls after it.
        assertEquals("122", amount(CajaDet.getBalance(date(3, 10, 23, 59), main)));
        // Without user 2's 7 the balance is 115.
        assertEquals("115", amount(CajaDet.getBalance(date(3, 10, 23, 59), admin, main)));
        assertEquals("115", amount(CajaDet.getUserBalance(date(3, 10, 23, 59), admin, main)));
        // Only the admin's cash rows: 100 + 50 - 20 = 130.
        assertEquals("130", amount(CajaDet.getBalanceByPaymentForm(date(3, 10, 23, 59), cash, admin, main)));
        assertEquals("-25", amount(CajaDet.sumUserByType("expense", date(3, 10), date(3, 10), admin, main)));
        assertEquals("57", amount(CajaDet.sumByType("input", date(3, 10), date(3, 10), main)));
        // The admin's cash rows on 10 March: 50 - 20 = 30.
        assertEquals("30", amount(CajaDet.sumAmount(date(3, 10), date(3, 10), cash, admin, main)));
    }

    @Test
    void salesProfitAndCategoriesOfTheCashRegisterAndOpenSales() throws Exception {
        TestDatabase.execute("INSERT INTO categoria(nombre) VALUES ('Anillos'), ('Relojes');"
                + "INSERT INTO producto(nombre, categoria_id) VALUES ('Anillo', 1), ('Reloj', 2), ('Bolsa', null);"
                + "INSERT INTO venta(fecha, ticket, estatus, sucursal_id, crea_uid, total) VALUES"
                + " ('2026-03-10 09:00', 'V1', 'active', 1, 1, 120), ('2026-03-10 18:00', 'V2', 'active', 1, 2, 50),"
                + " ('2026-03-10 12:00', 'V3', 'canceled', 1, 1, 30), ('2026-03-10 11:00', 'V4', 'active', 2, 1, 40),"
                + " ('2026-03-11 10:00', 'V5', 'active', 1, 1, 70), ('2026-03-10 13:00', 'V6', 'save', 1, 1, 0),"
                + " ('2026-03-10 08:00', 'V7', 'operation', 1, 1, 0), ('2026-03-10 07:00', 'V8', 'save', 2, 1, 0);"
                + "INSERT INTO venta_det(venta_id, producto_id, cantidad, total, costo) VALUES (1, 1, 2, 100, 30), (1, 3, 1, 20, 5),"
                + " (2, 2, 1, 50, 20), (3, 1, 1, 30, 1), (4, 1, 1, 40, 1), (5, 2, 1, 70, 1)");
        Usuario clerk = EntityQueries.find(Usuario.class, 2);
        // Only V1 counts: V3 is canceled, V4 is in branch 2, V5 is on 11 March, and V6 and V7 are
        // saved or in operation.
        assertEquals("120", amount(Venta.getUserTotal(date(3, 10), date(3, 10), admin, main)));
        // V2 at 18:00 still falls inside a range that ends on 10 March.
        assertEquals(1, Venta.countUserSales(date(3, 10), date(3, 10), clerk, main));
        assertEquals(2, Venta.countSales(date(3, 10), date(3, 10), main));
        // profit: total less quantity times unit cost (V1: 100 - 60 and 20 - 5; V2: 50 - 20)
        assertEquals("55", amount(Venta.getUserProfit(date(3, 10), date(3, 10), admin, main)));
        // Adds the clerk's V2: 40 + 15 + 30 = 85.
        assertEquals("85", amount(Venta.getProfit(date(3, 10), date(3, 10), main)));
        // The sale lines are totalled by product category, and Bolsa, which has none, falls under
        // 'without category'.
        assertEquals(List.of("Anillos=100", "Relojes=50", "without category=20"),
                keys(Venta.findSalesByCategory(date(3, 10), date(3, 10), main)));
        assertEquals(List.of("Relojes=50"), keys(Venta.findUserSalesByCategory(date(3, 10), date(3, 10), clerk, main)));
        assertEquals(List.of("Anillos=40", "Relojes=30", "without category=15"),
                keys(Venta.findProfitByCategory(date(3, 10), date(3, 10), main)));
        assertEquals(List.of("Anillos=40", "without category=15"),
                keys(Venta.findUserProfitByCategory(date(3, 10), date(3, 10), admin, main)));
        AppContext.current.branch = main;
        // Only the saved and in-operation sales of branch 1, V7 at 08:00 before V6 at 13:00. V8 is
        // in branch 2.
        assertEquals(List.of(7, 6), ids(Venta.listOpen(AppContext.settings)));
    }

    @Test
    void foreignExchangePendingInvestmentAndProfit() throws Exception {
        TestDatabase.execute("INSERT INTO moneda(clave, nombre, compra) VALUES ('USD', 'Dolar', 17), ('EUR', 'Euro', 15);"
                + "INSERT INTO moneda_det(moneda_id, fecha, sucursal_id, tipo, cantidad, total, tomado) VALUES"
                + " (1, '2026-03-10 10:00', 1, 'purchase', 100, -1700, false), (1, '2026-03-10 11:00', 1, 'sale', -40, 720, false),"
                + " (1, '2026-03-09', 1, 'purchase', 10, -170, true), (1, '2026-03-10', 2, 'purchase', 5, -85, false),"
                + " (2, '2026-03-10 18:00', 1, 'sale', -1, 20, false)");
        // The lower-case code still finds USD.
        Moneda dollar = Moneda.findByCode("usd");
        AppContext.current.branch = main;
        // Row 3 is already taken and row 4 belongs to branch 2, so only rows 1 and 2 remain. The
        // sums below read the same two rows.
        assertEquals(List.of(1, 2), ids(MonedaDet.findByMoneda(dollar, AppContext.current)));
        assertEquals("100", amount(MonedaDet.sumPurchased(dollar, AppContext.current)));
        assertEquals("-40", amount(MonedaDet.sumSold(dollar, AppContext.current)));
        assertEquals("-1700", amount(MonedaDet.sumPurchaseAmount(dollar, AppContext.current)));
        assertEquals("720", amount(MonedaDet.sumSoldAmount(dollar, AppContext.current)));
        // 960 matches the untaken rows of branch 1 for both currencies, negated: 1700 - 720 - 20.
        assertEquals("960", amount(MonedaDet.getInvestment(main)));
        // sales of the day at their price less the purchase rate: 720 - 40 * 17 and 20 - 1 * 15
        assertEquals("45", amount(MonedaDet.getProfit(date(3, 10), date(3, 10), main)));
    }

    @Test
    void pawnTicketsInvestmentRecoveryAndProfit() throws Exception {
        TestDatabase.execute("INSERT INTO boleta(folio, sucursal_id, estatus, prestamo, total, precio_venta, fecha_pago, fecha_venta) VALUES"
                + " (1, 1, 'in force', 100, 0, 0, null, null), (2, 1, 'separate', 50, 0, 0, null, null),"
                + " (3, 1, 'alienated', 30, 0, 0, null, null), (20, 1, 'paid', 200, 230, 0, '2026-03-10 18:00', null),"
                + " (5, 1, 'sold', 80, 0, 120, null, '2026-03-10 10:00'), (6, 1, 'countersigned', 60, 75, 0, '2026-03-10 09:00', null),"
                + " (7, 2, 'in force', 999, 0, 0, null, null), (10, 1, 'paid', 10, 12, 0, '2026-03-11 10:00', null)");
        // In force 100 plus separate 50; the 999 of branch 2 is left out.
        assertEquals("150", amount(Boleta.getBallotInvestment(main)));
        // The loan of the alienated ticket.
        assertEquals("30", amount(Boleta.getGarmentInvestment(main)));
        // The loan of the ticket paid on 10 March; the one paid on 11 March falls outside the
        // range.
        assertEquals("200", amount(Boleta.getRecoveryByPayment(date(3, 1), date(3, 10), main)));
        assertEquals("80", amount(Boleta.getRecoveryBySale(date(3, 1), date(3, 10), main)));
        // Each profit is the charged amount less the loan: 75 - 60, 230 - 200 and 120 - 80.
        assertEquals("15", amount(Boleta.getCountersignProfit(date(3, 1), date(3, 10), main)));
        assertEquals("30", amount(Boleta.getPaidProfit(date(3, 1), date(3, 10), main)));
        assertEquals("40", amount(Boleta.getSoldProfit(date(3, 1), date(3, 10), main)));
        // Both paid tickets, folio 10 (id 8) before folio 20 (id 4).
        assertEquals(List.of(8, 4), ids(Boleta.find("A.estatus = 'paid'")));
    }
}
