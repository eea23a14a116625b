/*
 * Checks the static finders of customers on one database shared by all tests. It is seeded with a
 * second company and its branch, two routes, six active and inactive customers, two payment forms,
 * a payment and an invoice. Each test adds the rows it reads and compares ids or amounts with sums
 * traced by hand. The last test passes raw SQL conditions on the columns the credit screens filter
 * by.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.amount;
import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.TestDatabase;

/** Static finders of customers: by route and name, their log, charge notes, credit notes, statement and receivables. */
class CustomerFindersTest {

    private static Cliente ana;
    private static Sucursal main;
    private static Empresa company;
    private static FormaDePago cash;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("INSERT INTO empresa(nombre) VALUES ('Otra');"
                + "INSERT INTO sucursal(nombre, empresa_id) VALUES ('Ajena', 2);"
                + "INSERT INTO ruta(nombre) VALUES ('R1'), ('R2');"
                + "INSERT INTO cliente(nombre, ruta_id, activo) VALUES ('Ana', 1, true), ('Andres', 1, false), ('Beto', 1, true),"
                + " ('Ana Maria', 2, true), ('Carla', null, true), ('Abel', null, false);"
                + "DELETE FROM forma_de_pago; ALTER SEQUENCE forma_de_pago_id_seq RESTART;" // without the seeded payment forms
                + "INSERT INTO forma_de_pago(clave, nombre) VALUES ('01', 'Efectivo'), ('03', 'Transferencia');"
                + "INSERT INTO pago(total) VALUES (100);"
                + "INSERT INTO factura(uuid) VALUES ('x');");
        ana = Cliente.findById(1);
        main = EntityQueries.find(Sucursal.class, 1);
        company = EntityQueries.find(Empresa.class, 1);
        cash = FormaDePago.findById(1);
    }

    @Test
    void customersByRouteAndName() throws Exception {
        Ruta route = Ruta.findAll().get(0);
        // 'an' matches Ana regardless of case; Andres is inactive and Ana Maria is on route R2.
        assertEquals(List.of(1), ids(Cliente.findByName("an", route)));
        assertEquals(List.of(1, 3), ids(Cliente.findByName(null, route)));
        // Active customers only, so the inactive Andres and Abel are missing from both lists.
        assertEquals(List.of(1, 3, 4), ids(Cliente.findWithRuta()));
        assertEquals(List.of(5), ids(Cliente.findWithoutRuta()));
        TestDatabase.execute("INSERT INTO cliente_log(cliente_id, fecha) VALUES (1, '2026-03-01'), (1, '2026-03-02'), (2, '2026-03-03')");
        assertEquals(List.of(2, 1), ids(ClienteLog.findByClient(ana)));
    }

    @Test
    void chargeNotes() throws Exception {
        TestDatabase.execute("INSERT INTO cliente_nota_cargo(cliente_id, fecha, importe, estatus, sucursal_id) VALUES"
                + " (1, '2026-03-01', 10, 'active', 1), (1, '2026-03-02', 20, 'canceled', 1),"
                + " (2, '2026-03-10 18:00', 30, 'active', 1), (1, '2026-03-10', 40, 'active', 2);"
                + "INSERT INTO cliente_nota_cargo_aplicado(empresa_id, forma_de_pago_id, factura_id, fecha, importe) VALUES"
                + " (1, 1, null, '2026-03-10 10:00', 5), (1, 1, null, '2026-03-09', 6), (1, 2, null, '2026-03-10', 7),"
                + " (1, 1, 1, '2026-03-10', 8), (2, 1, null, '2026-03-10', 9)");
        // All of Ana's notes, the canceled one and the other branch's included, newest first.
        assertEquals(List.of(4, 2, 1), ids(ClienteNotaCargo.findByCliente(ana)));
        assertEquals(3, id(ClienteNotaCargo.findById(3)));
        // The active notes of branch 1: 10 plus the 18:00 note of 30. The canceled 20 and branch
        // 2's 40 are left out.
        assertEquals("40", amount(ClienteNotaCargo.getTotal(date(3, 1), date(3, 10), main)));
        // Only row 1 counts: row 2 is the day before, row 3 is a transfer, row 4 has an invoice
        // and row 5 belongs to company 2.
        assertEquals("5", amount(ClienteNotaCargoAplicado.sumPending(company, cash, date(3, 10, 12, 0), false)));
        // With true, the day before counts too: 5 + 6 = 11.
        assertEquals("11", amount(ClienteNotaCargoAplicado.sumPending(company, cash, date(3, 10), true)));
    }

    @Test
    void creditNotesPendingAvailableAndTotals() throws Exception {
        TestDatabase.execute("INSERT INTO cliente_nota_credito(cliente_id, empresa_id, sucursal_id, fecha, importe, aplicado, estatus,"
                + " pago_id, forma_de_pago_id) VALUES (1, 1, 1, '2026-03-01', 100, 30, 'active', 1, 1),"
                + " (1, 1, 1, '2026-03-02', 50, 50, 'active', null, 1), (1, 1, 1, '2026-03-03', 20, null, 'canceled', null, 1),"
                + " (1, 2, 2, '2026-03-04', 40, null, 'active', null, 1), (2, 1, 1, '2026-03-10 18:00', 15, null, 'active', null, 1)");
        assertEquals(List.of(4, 3, 2, 1), ids(ClienteNotaCredito.findByCliente(ana)));
        assertEquals(1, id(ClienteNotaCredito.findByPago(Pago.findById(1))));
        // Note 1 still has 70 to apply. Note 2 is fully applied, note 3 is canceled and note 4
        // belongs to the other company.
        assertEquals(List.of(1), ids(ClienteNotaCredito.findPending(ana, company)));
        assertEquals("70", amount(ClienteNotaCredito.sumAvailable(ana, main)));
        // Only note 5 is dated 10 March. With true, notes 1 and 2 are added: 100 + 50 + 15 = 165.
        assertEquals("15", amount(ClienteNotaCredito.sumPending(cash, date(3, 10), false, company)));
        assertEquals("165", amount(ClienteNotaCredito.sumPending(cash, date(3, 10), true, company)));
        // The same 165: the active notes of branch 1 from 1 to 10 March.
        assertEquals("165", amount(ClienteNotaCredito.getTotal(date(3, 1), date(3, 10), main)));
    }

    @Test
    void statementAndReceivablesFilteredByTheCreditScreensColumns() throws Exception {
        TestDatabase.execute("INSERT INTO venta(fecha, serie, estatus, condicion, sucursal_id, cliente_id, crea_uid, total, monto_pagado)"
                + " VALUES ('2026-03-05', 'A', 'active', 'credit', 1, 5, 1, 80, 30), ('2026-03-06', 'A', 'active', 'counted', 1, 5, 1, 10, 10)");
        // The counted sale leaves no movement, while the credit sale shows as a charge of 80.
        assertEquals(List.of("admin sale 80"), Cliente.getMovements("cliente_id = 5 AND serie_venta = 'A'").stream()
                .map(m -> m.getUser() + " " + m.getOperation() + " " + amount(m.getCharge())).toList());
        assertEquals(List.of("A 80 30"), Cliente.findCreditDocuments("cliente_id = 5 AND sucursal_id = 1").stream()
                .map(d -> d.getSeries() + " " + amount(d.getTotal()) + " " + amount(d.getPaidAmount())).toList());
    }
}
