/*
 * Checks the static finders of the inventory entities against one database that database() fills
 * once for the whole class, so every test sees the seed, the setup rows and whatever rows earlier
 * tests added. Each test inserts its own rows with plain SQL and calls the finders. It then
 * compares the ids or amounts they return, turned into lists or text by the Rows helpers, with
 * values traced by hand from those rows.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.amount;
import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.report.envase.Movement;
import com.fenvolio.propsbs.stock.StockRecord;
import com.fenvolio.testsupport.TestDatabase;

/** Static finders of stock, kardex, transfers, warehouses, locations, containers and production. */
class InventoryFindersTest {

    /**
     * Branch 1, which the inserted rows expect the seed to hold already; the branch inserted by
     * the setup becomes 2.
     */
    private static Sucursal main;
    private static Sucursal north;
    private static Producto oil;
    private static Producto bag;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        // The warehouse ids 2, 3 and 4 expect the seed to hold warehouse 1. Product 1 then has 5
        // units in warehouse 1 and 2 in warehouse 4 of branch 1, while warehouse 3 of branch 1 is
        // inactive and empty.
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO almacen(nombre, estatus, sucursal_id) VALUES ('Norte', true, 2), ('Vieja', false, 1), ('Anexo', true, 1);"
                + "INSERT INTO categoria(nombre) VALUES ('Cajas');"
                + "INSERT INTO producto(clave, nombre, tipo) VALUES ('A-1', 'Aceite de oliva', 'product'), ('B-2', 'Bolsa', 'package');"
                + "INSERT INTO producto(clave, nombre, tipo, categoria_id) VALUES ('C-3', 'Caja', 'product', 1);"
                + "INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 5), (4, 1, 2), (2, 1, 7), (1, 2, 3), (2, 3, 9);"
                + "INSERT INTO producto_precio(producto_id, precio_costo) VALUES (1, 2);"
                + "INSERT INTO kardex(almacen_id, producto_id, cantidad, fecha) VALUES (1, 1, 10, '2026-03-01'),"
                + " (1, 1, -5, '2026-03-10 09:00'), (2, 1, 7, '2026-03-01'), (1, 1, 4, '2026-03-11');"
                + "INSERT INTO ruta(nombre) VALUES ('R1'), ('R2');"
                + "INSERT INTO kardex_ruta(ruta_id, producto_id, sucursal_id, cantidad, fecha) VALUES (1, 1, 1, 6, '2026-03-01'),"
                + " (2, 1, 1, 8, '2026-03-01'), (1, 1, 2, 9, '2026-03-01'), (1, 1, 1, 1, '2026-03-10 09:00')");
        main = EntityQueries.find(Sucursal.class, 1);
        north = EntityQueries.find(Sucursal.class, 2);
        oil = Producto.findById(1);
        bag = Producto.findById(2);
    }

    @Test
    void existenceValueAndOpeningBalances() throws Exception {
        // 7 is the 5 units in warehouse 1 plus the 2 in warehouse 4; the 7 units in warehouse 2
        // belong to branch 2.
        assertEquals("7", amount(Inventario.getExistence(oil, main)));
        assertEquals(List.of(1, 2), ids(Inventario.findByBranch(oil, main)));
        // Rows 1, 3 and 2 lie in warehouses 1, 2 and 4, so the product's rows come back in
        // warehouse order across every branch.
        assertEquals(List.of(1, 3, 2), ids(Inventario.findByProduct(oil)));
        assertEquals(2, id(Inventario.findByProduct(oil, Almacen.findById(4))));
        assertEquals("7", amount(Inventario.find(oil, main).getStock()));
        assertEquals("9", amount(Inventario.find(Producto.findById(3), north).getStock()));
        // Product 3 is stocked only in warehouse 2 of branch 2, so branch 1 gives no row rather
        // than a zero record.
        assertNull(Inventario.find(Producto.findById(3), main));
        // kardex of branch 1 up to March 10: 10 - 5 units at cost 2
        assertEquals("10", amount(Inventario.getValueAt(date(3, 10, 23, 0), main)));
        // The -5 dated exactly 09:00 is left out, so the balance counts only movements before the
        // cut, here the 10 of March 1.
        assertEquals("10", amount(Kardex.getOpeningBalance(date(3, 10, 9, 0), oil, main)));
        // Only the 6 matches route, product and branch before 09:00; the 1 at 09:00, route 2's 8
        // and branch 2's 9 are left out.
        assertEquals("6", amount(KardexRuta.getOpeningBalance(date(3, 10, 9, 0), oil, Ruta.findAll().get(0), main)));
    }

    @Test
    void stockFilteredByTheProductColumnsOfTheStockScreens() throws Exception {
        TestDatabase.execute("INSERT INTO marca(nombre) VALUES ('Zeta');"
                + "INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Anaquel', true, 1);"
                + "UPDATE producto SET marca_id = 1, ubicacion_id = 1 WHERE id = 1");
        // The filter is SQL over the product alias B and the set holds warehouse ids; the 7 is
        // again 5 in warehouse 1 plus 2 in warehouse 4.
        List<StockRecord> stock = Inventario.findStock("B.marca_id = 1 AND B.ubicacion_id = 1", Set.of(1, 4));
        assertEquals(List.of("A-1 7"), stock.stream().map(r -> r.getProductCode() + " " + amount(r.getQuantity())).toList());
        // The first route's rows for branch 1 add up 6 and 1 to 7, so both dates count here.
        assertEquals(List.of("A-1 7"), KardexRuta.findStock("B.marca_id = 1", Ruta.findAll().get(0), main).stream()
                .map(r -> r.getProductCode() + " " + amount(r.getQuantity())).toList());
    }

    @Test
    void transfersToReceiveReconcileAndTotals() throws Exception {
        // Transfer 1 is still sent, 4 is canceled, 5 falls in April, and 3 runs the other way,
        // from branch 2 to branch 1.
        TestDatabase.execute("INSERT INTO traspaso(fecha, sucursal_origen_id, sucursal_destino_id, estatus, fecha_recibido) VALUES"
                + " ('2026-03-05 10:00', 1, 2, 'sent', null), ('2026-03-06', 1, 2, 'received', '2026-03-06'),"
                + " ('2026-03-07', 2, 1, 'received', '2026-03-07'),"
                + " ('2026-03-08', 1, 2, 'canceled', null), ('2026-04-01', 1, 2, 'reconciled', '2026-04-01');"
                + "INSERT INTO traspaso_det(traspaso_id, producto_id, surtido, recibido, costo) VALUES"
                + " (1, 1, 2, 0, 10), (2, 1, 3, 3, 10), (3, 1, 4, 4, 10), (4, 1, 5, 0, 10), (5, 1, 6, 6, 10);"
                + "INSERT INTO traspaso_solicitud(fecha, sucursal_id, sucursal_surte_id, estatus) VALUES"
                + " ('2026-03-01', 2, 1, 'pending'), ('2026-03-01', 2, 1, 'supplied'), ('2026-03-01', 1, 2, 'pending')");
        assertEquals(List.of(1), ids(Traspaso.findToReceive(north)));
        // Transfer 2 is received from branch 1; transfer 3 is received too but its origin is
        // branch 2.
        assertEquals(List.of(2), ids(Traspaso.findToReconcile(main)));
        // 30 is transfer 2's 3 units at cost 10; transfer 1 has nothing received and adds nothing.
        assertEquals("30", amount(Traspaso.getIncomingTotal(date(3, 1), date(3, 31), north)));
        // 50 is transfer 1's 2 units plus transfer 2's 3, each at cost 10; the 5 canceled units
        // and the April transfer are left out.
        assertEquals("50", amount(Traspaso.getOutgoingTotal(date(3, 1), date(3, 31), main)));
        // Request 1 is pending and branch 1 supplies it; request 3 is branch 1's own and request 2
        // is already supplied.
        assertEquals(List.of(1), ids(TraspasoSolicitud.findPending(main)));
    }

    @Test
    void warehousesAndLocationsOfTheBranch() throws Exception {
        TestDatabase.execute("INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Pasillo', true, 1), ('Bodega', true, 1),"
                + " ('Rota', false, 1), ('Norte', true, 2);"
                + "INSERT INTO producto_ubicacion(producto_id, ubicacion_id) VALUES (1, 4), (1, 1)");
        // Warehouse 3 is inactive and warehouse 2 belongs to branch 2, so branch 1 lists 4 then 1,
        // and the next two finders must give that same list.
        assertEquals(List.of(4, 1), ids(Almacen.findByBranch(main)));
        assertEquals(ids(Almacen.findByBranch(main)), ids(Almacen.listByBranch(main)));
        assertEquals(ids(Almacen.findByBranch(main)), ids(Almacen.listByStore(main)));
        // Rota is inactive and Norte belongs to branch 2; Bodega is listed before Pasillo, so the
        // locations come by name.
        assertEquals(List.of(2, 1), ids(Ubicacion.findBySucursal(1)));
        assertEquals(List.of(2, 1), ids(Ubicacion.findByBranch(main)));
        assertEquals(List.of(2, 1), ids(Ubicacion.findByScope(main)));
        assertEquals(List.of(2, 1), ids(Ubicacion.findAll(Usuario.findById(1))));
        assertEquals(List.of(1), ids(Ubicacion.findByNombreLike("%pasi%", 1)));
        // Product 1 has two location rows; row 2 points at a location of branch 1 and row 1 at the
        // one of branch 2.
        assertEquals(2, id(ProductoUbicacion.findByProducto(oil, 1)));
        Ubicacion aisle = EntityQueries.find(Ubicacion.class, 1);
        // 'olIVA' matches 'Aceite de oliva' in any case, and product 1 is linked to location 1.
        // The bag matches its own name but has no link there, so the next search is empty.
        assertEquals(List.of(1), ids(Producto.searchByLocation("olIVA", aisle, null)));
        assertEquals(List.of(), ids(Producto.searchByLocation("bolsa", aisle, null)));
    }

    @Test
    void stockSearchFilters() throws Exception {
        TestDatabase.execute("INSERT INTO stock(producto_id, sucursal_id, por_pedir) VALUES (1, 1, true), (2, 1, false),"
                + " (3, 1, true), (1, 2, true)");
        assertEquals(1, id(Stock.find(oil, main)));
        // The first flag keeps branch 1's stock rows 1 and 2. The second flag keeps the rows with
        // por_pedir set, and empty strings filter like null.
        assertEquals(List.of(1, 2), ids(Stock.search(null, null, true, false, null, main)));
        assertEquals(List.of(1, 3), ids(Stock.search("", "", false, true, null, main)));
        assertEquals(List.of(3), ids(Stock.search(null, null, false, false, EntityQueries.find(Categoria.class, 1), main)));
        // The code is matched as a prefix in any case. The name words are matched one by one,
        // since 'de' lies between them in the name.
        assertEquals(List.of(1), ids(Stock.search("a-", "aceite oliva", false, false, null, main)));
    }

    @Test
    void containersAndFactors() throws Exception {
        TestDatabase.execute("INSERT INTO cliente(nombre) VALUES ('Ana'), ('Beto');"
                + "INSERT INTO envase(cliente_id, producto_id, cantidad, fecha, tipo) VALUES (1, 1, 2, '2026-03-02', 'out'),"
                + " (2, 1, 3, '2026-03-01', 'out'), (1, 2, 1, '2026-03-03', 'in');"
                + "INSERT INTO envase_relacion(producto_id, envase_id) VALUES (1, 2), (3, 2);"
                + "INSERT INTO factor(producto_padre_id, producto_hijo_id, factor) VALUES (1, 2, 12)");
        Cliente ana = Cliente.findById(1);
        // The amounts 3, 2 and 1 belong to March 1, 2 and 3, so the movements come oldest first.
        assertEquals(List.of("3", "2", "1"), amounts(Envase.findMovements(AppContext.context.entityManagerFactory)));
        assertEquals(List.of("2", "1"), amounts(Envase.findMovementsByCliente(ana, null)));
        assertEquals(List.of("3", "2"), amounts(Envase.findMovementsByProducto(oil, null)));
        assertEquals(List.of("2"), amounts(Envase.findMovementsByProductoAndCliente(oil, ana, null)));
        assertEquals(List.of(1, 2), ids(EnvaseRelacion.findAll()));
        assertEquals(List.of(1), ids(EnvaseRelacion.findByProduct(oil)));
        // The one factor row has product 1 as parent and product 2 as child, so the oil finds it
        // as parent and the bag as child, and the oil as child finds nothing.
        assertEquals(1, id(Factor.findByParent(oil)));
        assertEquals(1, id(Factor.findByOrigin(oil)));
        assertEquals(1, id(Factor.findByChild(bag)));
        assertEquals(1, id(Factor.findByProduct(bag)));
        assertNull(Factor.findByChild(oil));
    }

    private static List<String> amounts(List<Movement> movements) {
        return movements.stream().map(m -> amount(m.getAmount())).toList();
    }

    @Test
    void productionAndOrdersByTypeStatusAndBranch() throws Exception {
        TestDatabase.execute("INSERT INTO produccion(tipo, sucursal_id, fecha) VALUES ('production', 1, '2026-03-01'),"
                + " ('production', 1, '2026-03-02'), ('disassembly', 1, '2026-03-03'), ('production', 2, '2026-03-04');"
                + "INSERT INTO produccion_orden(tipo, estatus, sucursal_id, fecha) VALUES ('production', 'pending', 1, '2026-03-01'),"
                + " ('production', 'done', 1, '2026-03-02'), ('production', 'pending', 2, '2026-03-03'),"
                + " ('assembly', 'pending', 1, '2026-03-04');"
                + "INSERT INTO merma(sucursal_id, estatus) VALUES (1, 'active')");
        assertEquals(List.of(2, 1), ids(Produccion.findByType("production", main)));
        assertEquals(List.of(2, 1), ids(Produccion.findByType("production", 1)));
        assertEquals(List.of(2, 1), ids(ProduccionOrden.findByType("production", main)));
        // Order 2 is done, 3 belongs to branch 2 and 4 is an assembly, which leaves order 1.
        assertEquals(List.of(1), ids(ProduccionOrden.findByStatusAndType("pending", "production", main)));
        assertEquals(List.of(1), ids(ProduccionOrden.findByStatus("pending", "production", 1)));
        assertEquals(1, id(Merma.find(1)));
    }
}
