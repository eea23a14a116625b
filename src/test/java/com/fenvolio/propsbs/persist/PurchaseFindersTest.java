/*
 * Checks the static finders on the purchase side against one test database built for the whole
 * class. The @BeforeAll step creates the schema and adds a second company and branch, two
 * suppliers and two products. It then loads branch 1, supplier 1 and product 1 into static fields
 * that every test uses as its branch, supplier and product. Each test inserts its own rows and
 * asserts the ids, amounts or account lines a finder returns, so the expected ids follow the
 * serial order of that test's inserts.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.amount;
import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.account.AccountTransaction;
import com.fenvolio.propsbs.purchase.ReceivedQuantity;
import com.fenvolio.testsupport.TestDatabase;

/** Static finders of purchases, purchase orders, suppliers' notes and payments, and expenses. */
class PurchaseFindersTest {

    /**
     * Branch 1, the branch every branch-scoped finder below is asked about; rows inserted with
     * branch 2 are there to be left out.
     */
    private static Sucursal main;
    private static Proveedor supplier;
    private static Producto oil;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        // The new rows take the ids after those the created database starts with, so 'Otra' is
        // company 2 and 'Norte' is branch 2, while 'Prove' and 'Aceite' get id 1.
        TestDatabase.execute("INSERT INTO empresa(nombre) VALUES ('Otra');"
                + "INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO proveedor(nombre) VALUES ('Prove'), ('Otro');"
                + "INSERT INTO producto(nombre) VALUES ('Aceite'), ('Bolsa')");
        main = EntityQueries.find(Sucursal.class, 1);
        supplier = Proveedor.findById(1);
        oil = Producto.findById(1);
    }

    @Test
    void purchaseOrdersByStatusFilterAndTotal() throws Exception {
        TestDatabase.execute("INSERT INTO pedido_de_compra(fecha, tipo, estatus, sucursal_id) VALUES"
                + " ('2026-03-01', 'purchase', 'pending', 1), ('2026-03-10 18:00', 'purchase', 'received', 1),"
                + " ('2026-03-05', 'budget', 'pending', 1), ('2026-03-06', 'purchase', 'pending', 2),"
                + " ('2026-03-07', 'purchase', 'canceled', 1), ('2026-03-11', 'purchase', 'pending', 1);"
                + "INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id, cantidad, precio) VALUES"
                + " (1, 1, 2, 10), (2, 1, 3, 5), (3, 2, 1, 7), (4, 1, 1, 100), (5, 1, 1, 100), (6, 2, 1, 100)");
        // Pending orders 1, 3 and 6 of branch 1 come newest first; budget order 3 counts too, and
        // pending order 4 is left out as it belongs to branch 2.
        assertEquals(List.of(6, 3, 1), ids(PedidoDeCompra.findByStatus("pending", main)));
        // The filter is raw SQL on alias A with no branch, so order 4 of branch 2 is kept and
        // order 6 falls to the date bound.
        assertEquals(List.of(4, 1), ids(PedidoDeCompra.findByFilter("A.estatus = 'pending' and A.tipo = 'purchase'"
                + " and A.fecha < '2026-03-11'")));
        // 2×10 (order 1) + 3×5 (order 2) + 1×7 (order 3) = 42; order 2 at 18:00 on March 10 still
        // counts, while order 4 (branch 2), order 5 (canceled) and order 6 (March 11) do not.
        assertEquals("42", amount(PedidoDeCompra.getTotal(date(3, 1), date(3, 10), main)));
        // Detail 2 is returned over the higher oil details 4 and 5, whose orders are dated before
        // order 2's March 10.
        assertEquals(2, id(PedidoDeCompraDet.lastForProduct(oil)));
    }

    @Test
    void purchasesAndReturnableDetails() throws Exception {
        TestDatabase.execute("INSERT INTO compra(fecha, estatus, proveedor_id) VALUES ('2026-03-01', 'active', 1),"
                + " ('2026-03-02', 'canceled', 1), ('2026-03-03', 'active', 2), ('2026-03-04', 'active', 1);"
                + "INSERT INTO compra_det(compra_id, producto_id, cantidad, devuelto) VALUES (1, 1, 5, 2), (2, 1, 5, 0),"
                + " (3, 1, 5, 0), (4, 1, 3, 3), (4, 1, 4, null), (1, 2, 9, 0)");
        // Detail 1 has 3 of 5 left and detail 5 a null return, so both stay. Detail 4 is fully
        // returned (3 of 3), detail 2's purchase is canceled, detail 3 is supplier 2's and detail
        // 6 is another product; purchase 4 (March 4) comes before purchase 1.
        assertEquals(List.of(5, 1), ids(ProveedorDevolucion.findPurchaseDetails(oil, supplier, null)));
        assertEquals(3, id(Compra.find(3)));
        assertEquals(3, id(Compra.findById(3)));
        assertEquals(2, id(Proveedor.find(2)));
    }

    @Test
    void supplierNotesAndPayments() throws Exception {
        TestDatabase.execute("INSERT INTO proveedor_nota_cargo(proveedor_id, empresa_id, fecha, pagada, estatus) VALUES"
                + " (1, 1, '2026-03-02', false, 'active'), (1, 1, '2026-03-01', false, 'active'), (1, 1, '2026-03-03', true, 'active'),"
                + " (1, 1, '2026-03-04', false, 'canceled'), (1, 2, '2026-03-05', false, 'active'), (2, 1, '2026-03-06', false, 'active');"
                + "INSERT INTO proveedor_nota_credito(fecha, estatus) VALUES ('2026-03-01', 'active'), ('2026-03-03', 'active'),"
                + " ('2026-03-02', 'canceled');"
                + "INSERT INTO pago_proveedor(total) VALUES (5), (6)");
        // Only notes 1 and 2 are unpaid, active, supplier 1's and company 1's; they come oldest
        // first (March 1 then March 2).
        assertEquals(List.of(2, 1), ids(ProveedorNotaCargo.findPending(supplier, EntityQueries.find(Empresa.class, 1))));
        // The canceled note 3 is left out, and the others run newest first; find(3) below still
        // reaches it by id.
        assertEquals(List.of(2, 1), ids(ProveedorNotaCredito.listAll()));
        assertEquals(3, id(ProveedorNotaCredito.find(3)));
        assertEquals(2, id(PagoProveedor.find(2)));
        assertEquals(2, id(PagoProveedor.findById(2)));
    }

    @Test
    void supplierAccountOfTheBranch() throws Exception {
        // ids out of the way of the other tests' rows (the id is the ticket)
        TestDatabase.execute("INSERT INTO compra(id, ticket, fecha, estatus, condicion_pago, total, proveedor_id, sucursal_id,"
                + " usuario_id) VALUES (101, 101, '2026-03-01', 'active', 'credit', 100, 1, 1, 1),"
                + " (102, 102, '2026-03-05', 'active', 'credit', 50, 1, 1, 1), (103, 103, '2026-03-06', 'canceled', 'credit', 70, 1, 1, 1),"
                + " (104, 104, '2026-03-07', 'active', 'counted', 30, 1, 1, 1), (105, 105, '2026-03-08', 'active', 'credit', 40, 1, 2, 1),"
                + " (106, 106, '2026-03-09', 'active', 'credit', 20, 2, 1, 1), (107, 107, '2026-03-11', 'active', 'credit', 10, 1, 1, 1);"
                + "INSERT INTO pago_proveedor(id, fecha, total, proveedor_id, sucursal_id, usuario_id, fecha_cancelacion) VALUES"
                + " (201, '2026-03-04', 60, 1, 1, 1, null), (202, '2026-03-06 12:00', 25, 1, 1, 1, '2026-03-07'),"
                + " (203, '2026-03-09', 30, 1, 1, 1, null), (204, '2026-03-02', 11, 2, 1, 1, null);"
                + "INSERT INTO compra_pago_proveedor(compra_id, pago_proveedor_id, importe) VALUES (101, 201, 60), (102, 203, 30)");
        // before March 5: purchase 101 less the payment of March 4
        BigDecimal balance = Proveedor.getBalance(date(3, 5), supplier, main);
        assertEquals("40", amount(balance));
        // In March 5 to 9 only purchase 102 is an active credit purchase of supplier 1 in branch
        // 1. Purchase 103 is canceled, 104 is counted, 105 is in branch 2, 106 is supplier 2's and
        // 107 falls on March 11. Payment 202 has a cancellation date, so only 203 remains.
        List<AccountTransaction> moves = Proveedor.getTransactions(date(3, 5), date(3, 9), supplier, main);
        // Each line reads operation, reference, transaction, applied-to, charge and credit;
        // payment 203 applies to purchase 102 through its compra_pago_proveedor row, and the lines
        // run by date.
        assertEquals(List.of("credit 102 102 null 50 null", "pay 203 203 102 null 30"), moves.stream().map(m -> m.getOperation()
                + " " + m.getReferenceId() + " " + m.getTransaction() + " " + m.getApplies() + " " + amount(m.getCharge()) + " "
                + amount(m.getCredit())).toList());
        for (AccountTransaction m : moves) {
            // applyBalance returns the new balance rather than changing the one it gets, so the
            // result must be reassigned.
            balance = m.applyBalance(balance);
        }
        // 40 opening + 50 charged by purchase 102 − 30 credited by payment 203 = 60.
        assertEquals("60", amount(balance));
    }

    @Test
    void quantitiesReceivedInTheReviewOfAnOrder() throws Exception {
        TestDatabase.execute("INSERT INTO pedido_de_compra(id, estatus) VALUES (901, 'received'), (902, 'received');"
                + "INSERT INTO pedido_de_compra_det_revision(pedido_de_compra_id, producto_id, cantidad) VALUES"
                + " (901, 2, 1), (901, 1, 2), (901, 1, 3), (902, 1, 9)");
        // Order 901's revision rows for product 1 (2 and 3) add up to 5; order 902's row of 9 is
        // not mixed in, and the products come in id order.
        List<ReceivedQuantity> received = PedidoDeCompraDetRevision.findByOrder(EntityQueries.find(PedidoDeCompra.class, 901));
        // A ReceivedQuantity built from the product id alone matches the entry for product 2 at
        // index 1, though that entry also carries quantity 1.
        assertEquals(List.of("1=5", "2=1"), received.stream().map(r -> r.getProductId() + "=" + amount(r.getQuantity())).toList());
        // the order screen finds a product's quantity by its id
        assertEquals(1, received.indexOf(new ReceivedQuantity(2)));
    }

    @Test
    void generalAndPurchaseOrderExpensesOfTheMonthAndRange() throws Exception {
        for (String table : List.of("gasto_general", "gasto_pedido_de_compra")) {
            // Both expense tables get the same five rows: ids 1 to 5 are 10 active, 20 canceled,
            // 40 active on March 9, 80 in branch 2, and 160 at midnight of March 11.
            TestDatabase.execute("INSERT INTO " + table + "(fecha, importe, estatus, sucursal_id) VALUES"
                    + " ('2026-03-10 18:00', 10, 'active', 1), ('2026-03-10 09:00', 20, 'canceled', 1),"
                    + " ('2026-03-09 10:00', 40, 'active', 1), ('2026-03-10 10:00', 80, 'active', 2),"
                    + " ('2026-03-11 00:00', 160, 'active', 1)");
        }
        assertEquals(List.of(3, 1, 5), ids(GastoGeneral.findByDate(date(3, 10, 12, 0), main)));
        // The range keeps canceled row 2 and runs by date, while row 5 at 00:00 on March 11 falls
        // outside an end of March 10.
        assertEquals(List.of(3, 2, 1), ids(GastoGeneral.findByDateRange(date(3, 9), date(3, 10), main)));
        // Unlike the range listing, the total leaves out the canceled 20: 40 + 10 = 50.
        assertEquals("50", amount(GastoGeneral.getTotal(date(3, 9), date(3, 10), main)));
        // findById reaches row 4 even though it belongs to branch 2.
        assertEquals(4, id(GastoGeneral.findById(4)));
        assertEquals(List.of(3, 1, 5), ids(GastoPedidoDeCompra.findByDate(date(3, 10), main)));
        assertEquals(List.of(3, 2, 1), ids(GastoPedidoDeCompra.findByDateRange(date(3, 9), date(3, 10), main)));
        assertEquals("50", amount(GastoPedidoDeCompra.getTotal(date(3, 9), date(3, 10), main)));
    }
}
