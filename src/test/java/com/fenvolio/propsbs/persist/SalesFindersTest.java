/*
 * Checks the static finders on the sales side against one test database built for the whole class.
 * The @BeforeAll step adds a second and third branch (the third in company 2), a second user, two
 * clients, eight sales and their lines. It then keeps branch 1, user 1 and both clients in static
 * fields shared by every test. Each test reads those sales or inserts further rows, and asserts
 * the ids, amounts or summary lines a finder returns. The lines helper turns the summary rows'
 * Object arrays into comparable strings, and one test sets AppContext.current.branch for the
 * finders that read the branch from the context.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.amount;
import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.billing.BillRow;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.documents.layaway.LayawayEntry;
import com.fenvolio.testsupport.TestDatabase;

/** Static finders of sales, their details, payments, invoices, layaways, orders and payment forms. */
class SalesFindersTest {

    private static Sucursal main;
    private static Usuario admin;
    private static Cliente ana;
    private static Cliente beto;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        // The sales get ids 1 to 8 in insert order, so T1 is sale 1. Branch 'Ajena' is id 3 and
        // belongs to company 2, and user 'caja2' is id 2, which only sale 5 uses.
        TestDatabase.execute("INSERT INTO empresa(nombre) VALUES ('Otra');"
                + "INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1), ('Ajena', 2);"
                + "INSERT INTO usuario(usuario) VALUES ('caja2');"
                + "INSERT INTO cliente(nombre) VALUES ('Ana'), ('Beto');"
                + "INSERT INTO venta(fecha, ticket, estatus, condicion, sucursal_id, cliente_id, crea_uid, total,"
                + " pagada, facturada, fecha_cancelacion, usuario_cancela_id) VALUES"
                + " ('2026-03-10 09:00', 'T1', 'active', 'counted', 1, 1, 1, 100, true, false, null, null),"
                + " ('2026-03-10 18:00', 'T2', 'active', 'credit', 1, 1, 1, 50, false, false, null, null),"
                + " ('2026-03-10 12:00', 'T3', 'canceled', 'counted', 1, 2, 1, 30, true, false, '2026-03-10 13:00', 1),"
                + " ('2026-03-11 10:00', 'T4', 'active', 'counted', 1, 2, 1, 70, true, false, null, null),"
                + " ('2026-03-10 11:00', 'T5', 'active', 'counted', 2, 2, 2, 40, true, false, null, null),"
                + " ('2026-03-10 11:00', 'T6', 'active', 'counted', 3, 2, 1, 20, true, false, null, null),"
                + " ('2026-03-10 15:00', 'T7', 'active', 'counted', 1, 1, 1, 10, true, true, null, null),"
                + " ('2026-03-09 16:00', 'T8', 'canceled', 'credit', 1, 1, 1, 25, false, false, '2026-03-10 17:00', null);"
                + "INSERT INTO producto(clave, nombre) VALUES ('A1', 'Anillo');"
                + "INSERT INTO venta_det(venta_id, producto_id, cantidad, precio_unitario, total) VALUES (1, 1, 1, 40, 40),"
                + " (2, 1, 1, 50, 50), (1, 1, 2, 30, 60), (3, 1, 3, 10, 30), (8, 1, 1, 25, 25)");
        main = EntityQueries.find(Sucursal.class, 1);
        admin = EntityQueries.find(Usuario.class, 1);
        ana = Cliente.findById(1);
        beto = Cliente.findById(2);
    }

    @Test
    void saleByIdTicketPayableAndFilter() throws Exception {
        assertEquals(1, id(Venta.findById(1)));
        assertEquals(1, id(Venta.find(1)));
        assertEquals(1, id(Venta.reload(Venta.findById(1))));
        // The surrounding spaces of the ticket are trimmed before the match.
        assertEquals(2, id(Venta.findByTicket(" T2 ")));
        assertNull(Venta.findByTicket(""));
        // Sale 2 is an unpaid credit sale; sale 1 is paid, so it gives null.
        assertEquals(2, id(Venta.findPayable(2)));
        assertNull(Venta.findPayable(1));
        // The filter is plain SQL on alias A; canceled sales 8 and 3 of branch 1 come with 8
        // first, although it is the older sale.
        assertEquals(List.of(8, 3), ids(Venta.findBy("A.estatus = 'canceled' and A.sucursal_id = 1")));
        // A tautology returns all eight sales, canceled ones and other branches included, so the
        // filter is the only restriction.
        assertEquals(8, Venta.findBy("1 = 1").size());
        // the sales screen filters by user, seller and payment condition under their first-commit names
        assertEquals(List.of(5), ids(Venta.findBy("crea_uid = 2 and vende_uid is null and condicion = 'counted'")));
    }

    @Test
    void salesForTheGlobalBillAndTheClientsCredit() throws Exception {
        Empresa company = EntityQueries.find(Empresa.class, 1);
        // Sales 1 and 5 are counted, active and in company 1's branches. Credit sale 2, canceled
        // sale 3, sale 4 of March 11 and sale 6 of company 2 stay out, and so does sale 7, which
        // differs from sale 1 only in its hour and in being invoiced.
        assertEquals(List.of(1, 5), ids(Venta.findForDiscount(date(3, 10, 12, 0), false, company)));
        // With March 11 and true, sale 4 joins after the March 10 sales in date order; invoiced
        // sale 7 stays out here as well.
        assertEquals(List.of(1, 5, 4), ids(Venta.findForDiscount(date(3, 11), true, company)));
        // Ana's latest sale is T2 at 18:00, later than T1, T7 and the canceled T8.
        assertEquals(date(3, 10, 18, 0), Venta.findLastSaleDate(ana));
        // Ana has active unpaid credit sale 2; all of Beto's sales are counted.
        assertTrue(Venta.hasCredit(ana));
        assertFalse(Venta.hasCredit(beto));
    }

    @Test
    void countsAndTotalsOfTheBranchAndUser() throws Exception {
        // active sales of branch 1 on March 10: T1 100, T2 50, T7 10
        assertEquals(3, Venta.count(date(3, 10), date(3, 10), null, main));
        assertEquals(3, Venta.countSales(date(3, 10), date(3, 10), admin, main));
        // 100 + 50 + 10 = 160; sale 3 is canceled, sales 5 and 6 are in other branches and sale 8
        // is dated March 9.
        assertEquals("160", amount(Venta.getTotal(date(3, 10), date(3, 10), main)));
        // The range through March 11 adds T4's 70: 160 + 70 = 230.
        assertEquals("230", amount(Venta.getTotal(date(3, 10), date(3, 11), admin, main)));
        // With the end at noon only T1 (09:00) counts; T7 at 15:00 and T2 at 18:00 fall after it.
        assertEquals("100", amount(Venta.getSalesTotal(date(3, 10), date(3, 10, 12, 0), admin, main)));
    }

    /** The summary table's rows as "code product quantity price total". */
    private static List<String> lines(List<Object[]> rows) {
        // Slots 2 to 4 of every summary row are cast to BigDecimal, so a finder that puts another
        // numeric type there fails with ClassCastException.
        return rows.stream().map(r -> r[0] + " " + r[1] + " " + amount((BigDecimal) r[2]) + " " + amount((BigDecimal) r[3])
                + " " + amount((BigDecimal) r[4])).toList();
    }

    @Test
    void dailySummaryByPaymentConditionAndDevolution() throws Exception {
        // the user's sales of the day in any branch (T6 is in another company's branch)
        assertEquals("130", amount(Venta.sumCounted(date(3, 10, 8, 0), admin, null)));
        // the lines of those sales (T6 and T7 have none)
        assertEquals(List.of("A1 Anillo 1 40 40", "A1 Anillo 2 30 60"), lines(Venta.findCounted(date(3, 10), admin, null)));
        // The last argument takes a connection, here the context's current one instead of null;
        // the 50 is credit sale T2, the admin's only credit sale on March 10.
        assertEquals("50", amount(Venta.sumCredit(date(3, 10), admin, AppContext.current.connection)));
        assertEquals(List.of("A1 Anillo 1 50 50"), lines(Venta.findCredit(date(3, 10), admin, null)));
        // Canceled counted sale T3 brings back its 30.
        assertEquals("30", amount(Venta.sumCountedDevolution(date(3, 10), admin, null)));
        assertEquals(List.of("A1 Anillo 3 10 30"), lines(Venta.findCountedDevolution(date(3, 10), admin, null)));
        // T8 was sold on March 9 but canceled on March 10, so its 25 falls on the cancellation
        // day; its canceling user is null, yet it is found under admin, the user who created it.
        assertEquals("25", amount(Venta.sumCreditDevolution(date(3, 10), admin, null)));
        assertEquals(List.of("A1 Anillo 1 25 25"), lines(Venta.findCreditDevolution(date(3, 10), admin, null)));
    }

    @Test
    void detailsDrinksAndDeliveries() throws Exception {
        TestDatabase.execute("INSERT INTO bebida(venta_id) VALUES (2), (1);"
                + "INSERT INTO entrega(venta_id, sucursal_id, entregado, fecha) VALUES (1, 1, false, '2026-03-10'),"
                + " (2, 1, true, '2026-03-11'), (4, 2, false, '2026-03-12')");
        Venta sale = Venta.findById(1);
        // Sale 1's lines are details 1 and 3, in id order.
        assertEquals(List.of(1, 3), ids(VentaDet.findBySale(sale)));
        assertEquals(List.of(1, 3), ids(VentaDet.listBySale(sale)));
        // Drink 2 is the row pointing at sale 1; drink 1 belongs to sale 2.
        assertEquals(2, id(Bebida.fromSale(sale)));
        // Deliveries of branch 1 come newest first, the delivered one included.
        assertEquals(List.of(2, 1), ids(Entrega.findByCondition("A.sucursal_id = 1")));
        // the delivery order is the sale's latest shipment
        TestDatabase.execute("INSERT INTO embarque(venta_id) VALUES (1), (2), (1)");
        // Sale 1 has shipments 1 and 3, and the higher one is returned.
        assertEquals(3, id(sale.getDeliveryOrder()));
        assertNull(Venta.findById(4).getDeliveryOrder());
    }

    @Test
    void creditPaymentsInvoicesAndLayaways() throws Exception {
        // Payments 1 to 5 get folios 11 to 15. Payment 3 is canceled, payment 4 is a layaway
        // payment and payment 5 falls on March 11. Bill 1 is canceled, and bill 3 covers credit
        // sale 2.
        TestDatabase.execute("INSERT INTO pago(fecha, tipo, total, usuario_id, fecha_cancelacion) VALUES"
                + " ('2026-03-10 10:00', 'sale payment', 40, 1, null), ('2026-03-10 11:00', 'sale payment', 15, 2, null),"
                + " ('2026-03-10 12:00', 'sale payment', 99, 1, '2026-03-10 13:00'), ('2026-03-10 12:30', 'layaway', 7, 1, null),"
                + " ('2026-03-11 10:00', 'sale payment', 5, 1, null);"
                + "UPDATE pago SET folio = 10 + id, concepto = 'abono';"
                + "INSERT INTO factura(uuid, estatus, fecha, sucursal_id) VALUES ('zz-99', 'canceled', '2026-03-10', 1),"
                + " ('ab-12', 'active', '2026-03-11', 1), ('cd-34', 'active', '2026-03-12', 2);"
                + "INSERT INTO factura_venta(factura_id, venta_id) VALUES (1, 1), (2, 1), (3, 2);"
                + "INSERT INTO factura_pago(factura_id, pago_id) VALUES (1, 1), (3, 1);"
                + "INSERT INTO apartado(estatus, sucursal_id) VALUES ('in force', 1), ('canceled', 1), ('in force', 2);"
                + "INSERT INTO apartado_det(apartado_id, producto_id, cantidad) VALUES (1, 1, 2), (1, 1, 1), (2, 1, 5), (3, 1, 4);"
                + "INSERT INTO apartado_pago(apartado_id, pago_id) VALUES (1, 4), (2, 5);"
                + "INSERT INTO cliente_nota_credito(apartado_id, fecha) VALUES (1, '2026-03-02'), (1, '2026-03-01'), (2, '2026-03-01')");
        // each payment as a summary line: folio, concept, quantity 1 and its amount
        assertEquals(List.of("11 abono 1 40 40", "12 abono 1 15 15"), lines(Pago.find(date(3, 10), null, null)));
        // Payment 2 was taken by user 2, so only payment 1 is the admin's.
        assertEquals(List.of("11 abono 1 40 40"), lines(Pago.find(date(3, 10), admin, null)));
        // 40 + 15 = 55; canceled payment 3, layaway payment 4 and payment 5 of March 11 are not
        // added.
        assertEquals("55", amount(Pago.sum(date(3, 10), null, null)));
        assertEquals("40", amount(Pago.sum(date(3, 10), admin, null)));
        // Every payment, canceled and layaway ones included, in descending id order.
        assertEquals(List.of(5, 4, 3, 2, 1), ids(Pago.listAll()));
        assertEquals(3, id(Pago.findById(3)));
        // The stored uuid is lower case, so the match ignores case and trims the trailing space.
        assertEquals(2, id(Factura.findByUuid("AB-12 ")));
        // Payment 1 is linked to bills 1 and 3, and bill 1 is canceled; bill 3 is returned.
        assertEquals(3, id(Factura.findByPayment(Pago.findById(1))));
        // Sale 1 is covered by canceled bill 1 and by bill 2; bill 2 is returned.
        assertEquals(2, id(Factura.fromSale(Venta.findById(1))));
        assertEquals(List.of(3, 2), ids(Factura.findAll("A.estatus = 'active'")));
        // Alias D reaches the covered sale's columns; only bill 3 covers a credit sale.
        assertEquals(List.of(3), ids(Factura.findAll("D.condicion = 'credit'")));
        assertEquals(1, id(Factura.find(1)));
        assertEquals(1, id(Factura.findById(1)));
        // the bill prints as paid unless it covers a credit sale; its relation lists the sales it covers
        TestDatabase.execute("INSERT INTO factura_venta(factura_id, venta_id) VALUES (2, 4)");
        // Bill 2 now covers sales 1 and 4, both counted.
        assertTrue(Factura.getReport(Factura.find(2)));
        assertFalse(Factura.getReport(Factura.find(3)));
        assertEquals(List.of(1, 4), ids(Factura.findRelation(2)));
        Apartado layaway = Apartado.load(1);
        assertEquals(2, layaway.getDetails().size());
        assertEquals(1, id(Apartado.find(1)));
        assertEquals(List.of(4), ids(Apartado.getPayments(layaway)));
        // Layaway 1's credit notes run by date: note 2 (March 1) before note 1 (March 2); note 3
        // belongs to layaway 2.
        assertEquals(List.of(2, 1), ids(Apartado.getCreditNotes(layaway)));
        Producto ring = Producto.findById(1);
        // Layaway 1 reserves 2 + 1 = 3. The 5 of canceled layaway 2 and the 4 of branch 2's
        // layaway 3 are not counted.
        assertEquals("3", amount(ApartadoDet.totalReserved(ring, main)));
        assertEquals("3", amount(ApartadoDet.reservedQuantity(ring, main)));
        // the bill list: a bill per row with what it covers, its payment and its CFDI (a bad XML leaves them empty)
        TestDatabase.execute("UPDATE factura SET folio = '12', rfcs_emisor_id = NULL, xml = convert_to('<cfdi:Comprobante"
                + " xmlns:cfdi=\"http://www.sat.gob.mx/cfd/4\" Version=\"4.0\"><cfdi:Complemento><tfd:TimbreFiscalDigital"
                + " xmlns:tfd=\"http://www.sat.gob.mx/TimbreFiscalDigital\" FechaTimbrado=\"2026-03-12T10:30:00\"/>"
                + "</cfdi:Complemento></cfdi:Comprobante>', 'UTF8') WHERE id = 3;"
                + "UPDATE factura SET xml = convert_to('not xml', 'UTF8') WHERE id = 2;"
                + "INSERT INTO factura_pago(factura_id, pago_id) VALUES (1, 3)");
        // The active bills come newest first.
        List<BillRow> bills = Factura.findRows("A.estatus = 'active'");
        assertEquals(List.of(3, 2), bills.stream().map(BillRow::getId).toList());
        BillRow bill = bills.get(0);
        // Bill 3 takes credit from sale 2, the document it covers. Folio 12 comes from the update,
        // and version 4.0 from the XML's Version attribute.
        assertEquals(List.of("credit", "2", "12", "4.0"), List.of(bill.getPayCondition(), String.valueOf(bill.getDocumentId()),
                String.valueOf(bill.getFolio()), bill.getVersion()));
        // The stamp date comes from FechaTimbrado in the CFDI complement.
        assertEquals(date(3, 12, 10, 30), bill.getStampDate());
        // The paid date is the date of payment 1, the payment linked to bill 3.
        assertEquals(date(3, 10, 10, 0), bill.getPaidDate());
        assertNull(bills.get(1).getVersion());
        assertEquals(List.of(3), Factura.findRows("D.condicion = 'credit'").stream().map(BillRow::getId).toList());
        // its related documents: the sales it covers and its payments that were not canceled, by date
        assertEquals(List.of("sale 1", "payment 1"), Factura.findRelated(1).stream().map(d -> d.getType() + " " + d.getId()).toList());
        // Related documents are ordered by date, not by kind: payment 1 at 10:00 comes before sale
        // 2 at 18:00.
        assertEquals(List.of("payment 1", "sale 2"), Factura.findRelated(3).stream().map(d -> d.getType() + " " + d.getId()).toList());
        // the layaway list: paid with payments not canceled; overdue: the plan's payments due by today (or the whole
        // total once due, without a plan) less what was paid
        TestDatabase.execute("INSERT INTO plan_pago(periodo) VALUES ('month');"
                + "INSERT INTO plan_pago_det(plan_pago_id, fecha, pago) VALUES (1, '2020-01-01', 30), (1, '2020-02-01', 30),"
                + " (1, '2999-01-01', 40);"
                + "UPDATE apartado SET fecha = '2026-03-02', total = 100, cliente_id = 1, plan_pago_id = 1 WHERE id = 1;"
                + "UPDATE apartado SET fecha = '2026-03-01', total = 20, fecha_vencimiento = '2999-01-01' WHERE id = 2;"
                + "UPDATE apartado SET fecha = '2026-03-03', total = 50, fecha_vencimiento = '2020-01-01' WHERE id = 3;"
                + "UPDATE apartado_pago SET importe = 7 WHERE apartado_id = 1;"
                + "INSERT INTO apartado_pago(apartado_id, pago_id, importe) VALUES (1, 3, 99)");
        // Canceled layaway 2 is listed too; the rows run by layaway date, March 1 before March 2.
        assertEquals(List.of(2, 1), Apartado.search("A.sucursal_id = 1").stream().map(LayawayEntry::getApartadoId).toList());
        // Layaway 1 owes 30 + 30 − 7 = 53 and layaway 3 owes its whole 50 as it is past due with
        // nothing paid. Layaway 2 is due in 2999 and owes nothing; 1 and 3 again come in date
        // order.
        assertEquals(List.of(1, 3), Apartado.search("E.abono_atrasado >= 50").stream().map(LayawayEntry::getApartadoId).toList());
        LayawayEntry entry = Apartado.search("E.abono_atrasado = 53 AND A.estatus = 'in force'").get(0);
        // The 99 linked through canceled payment 3 is not counted as paid: paid is 7 and the
        // balance is 100 − 7 = 93.
        assertEquals(List.of("Ana", "100", "7", "93"), List.of(entry.getClientName(), amount(entry.getTotal()),
                amount(entry.getPaid()), amount(entry.getBalance())));
    }

    @Test
    void ordersQuotationsWithdrawalsAndOrderTaking() throws Exception {
        TestDatabase.execute("INSERT INTO pedido(fecha, fecha_entrega, cliente_id, sucursal_id, estatus) VALUES"
                + " ('2026-03-01', '2026-03-05', 2, 1, 'request'), ('2026-03-02', '2026-03-04', 1, 1, 'active'),"
                + " ('2026-03-03', '2026-03-03', 1, 1, 'delivered'), ('2026-03-04', '2026-03-02', 1, 2, 'assortment');"
                + "INSERT INTO pedido_det(pedido_id, cantidad) VALUES (2, 1), (1, 1), (2, 3);"
                + "INSERT INTO cotizacion(fecha, estatus) VALUES ('2026-03-01', 'active'), ('2026-03-02', 'canceled'), ('2026-03-03', 'active');"
                + "INSERT INTO retiro_parcial(fecha, usuario_id, sucursal_id, monto) VALUES ('2026-03-10 10:00', 1, 1, 5),"
                + " ('2026-03-10 12:00', 2, 1, 6), ('2026-03-10 13:00', 1, 2, 7), ('2026-03-11 09:00', 1, 1, 8);"
                + "INSERT INTO toma_pedido(fecha, sucursal_id, estatus) VALUES ('2026-03-01', 1, 'active'), ('2026-03-02', 1, 'closed'),"
                + " ('2026-03-03', 2, 'active')");
        // The following finders that take no branch read it from the context, so it is set before
        // them.
        AppContext.current.branch = main;
        // Orders 1 (request) and 2 (active) of branch 1 are pending; delivered order 3 and branch
        // 2's order 4 are not.
        assertEquals(List.of(1, 2), ids(Pedido.findPending(AppContext.settings)));
        // Delivered order 3 is left out, while order 4 of branch 2 is kept.
        assertEquals(List.of(2, 4, 1), ids(Pedido.findAll(null)));
        assertEquals(List.of(2, 1), ids(Pedido.find("A.estatus in ('request', 'active')")));
        assertEquals(List.of(1, 3), ids(PedidoDet.forOrder(EntityQueries.find(Pedido.class, 2))));
        // Canceled quotation 2 is left out; the others come newest first.
        assertEquals(List.of(3, 1), ids(Cotizacion.findByFilter("A.estatus = 'active'")));
        // Withdrawals 1 and 2 of branch 1 on March 10 come newest first. Withdrawal 3 is in branch
        // 2 and withdrawal 4 is on March 11; with admin only withdrawal 1 remains, as withdrawal 2
        // is user 2's.
        assertEquals(List.of(2, 1), ids(RetiroParcial.findBetween(date(3, 10), date(3, 10), null, main)));
        assertEquals(List.of(1), ids(RetiroParcial.findBetween(date(3, 10), date(3, 10), admin, main)));
        // Withdrawal 4 of March 11 is the admin's latest in branch 1.
        assertEquals(4, id(RetiroParcial.findLast(admin, main)));
        // Order-taking 1 is the active one of the context branch; 2 is closed and 3 is in branch
        // 2.
        assertEquals(1, id(TomaPedido.getCurrent()));
    }

    @Test
    void paymentFormsByKindAndUse() throws Exception {
        // without the seeded payment forms
        TestDatabase.execute("DELETE FROM forma_de_pago; ALTER SEQUENCE forma_de_pago_id_seq RESTART;"
                + "INSERT INTO forma_de_pago(clave, nombre, estatus, en_factura) VALUES ('03', 'Transferencia', true, true),"
                + " ('01', 'Efectivo', true, false), ('02', 'Cheque', false, true), ('04', 'Tarjeta', true, false)");
        // Kind is implemented here by a lambda returning the key '01', which the inserted
        // 'Efectivo' row, id 2, holds.
        FormaDePago.Kind cash = () -> "01";
        // Active forms only, in key order 01, 03, 04; inactive 'Cheque' is left out.
        assertEquals(List.of(2, 1, 4), ids(FormaDePago.findAll()));
        assertEquals(List.of(2, 1, 4), ids(FormaDePago.getAll()));
        // Every form, inactive ones included, in key order 01, 02, 03, 04.
        assertEquals(List.of(2, 3, 1, 4), ids(FormaDePago.listAll()));
        // Only form 1 is both active and marked for bills; form 3 is marked but inactive.
        assertEquals(List.of(1), ids(FormaDePago.listForCfdi()));
        assertEquals(3, id(FormaDePago.findById(3)));
        // Each of the six lookups by kind resolves to the same form.
        for (FormaDePago form : List.of(FormaDePago.of(cash), FormaDePago.find(cash), FormaDePago.findByKind(cash),
                FormaDePago.byKind(cash), FormaDePago.forKind(cash), FormaDePago.forType(cash))) {
            assertEquals(2, id(form));
        }
    }
}
