/*
 * Runs InventoryKardexUpdate on a fresh database set to version 425. In that database one product
 * has 10 in stock but 8 in the kardex, a service has stock and no kardex row, and a third product
 * agrees. The first test expects one revision with a single line for the product that disagrees,
 * and the version raised to 426. The second expects no revision while an out-of-stock line is
 * pending, and none on a later call once it is cleared.
 */
package com.fenvolio.bspos.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.data.access.DataConnection;
import com.fenvolio.data.support.ConnectionFactory;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;

/** Alter 424 on a database made from schema.sql: stock and kardex that disagree open a revision. */
class InventoryKardexUpdateTest {

    /**
     * Runs before each test, so every test starts from a newly created database.
     */
    @BeforeEach
    void database() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("update system_param set version_db = 425;"
                + "insert into producto(nombre, tipo) values ('Azucar', 'product'), ('Flete', 'service'), ('Sal', 'product');"
                + "insert into producto_precio(producto_id, precio_costo) values (1, 12.50);"
                // Azucar: 10 in stock, 8 in the kardex; Flete is a service; Sal agrees
                + "insert into inventario(almacen_id, producto_id, cantidad) values (1, 1, 10), (1, 2, 5), (1, 3, 4);"
                + "insert into kardex(almacen_id, producto_id, cantidad) values (1, 1, 8), (1, 3, 4)");
    }

    private void execute() throws Exception {
        try (DataConnection con = ConnectionFactory.connect(AppContext.host, AppContext.port, AppContext.database,
                AppContext.user, AppContext.password)) {
            InventoryKardexUpdate.execute(con);
        }
    }

    @Test
    void opensOneRevisionWithTheProductsThatDisagree() throws Exception {
        execute();
        // count(*) comes back as a Long, hence 1L, while producto_id below is compared as an
        // Integer.
        assertEquals(1L, TestDatabase.value("select count(*) from inventario_revision"
                + " where observacion = 'CONCILIACION-KARDEX' and estatus = 'save' and almacen_id = 1 and sucursal_id = 1"));
        assertEquals(1L, TestDatabase.value("select count(*) from inventario_revision_det"));
        assertEquals(1, TestDatabase.value("select producto_id from inventario_revision_det"));
        // The revision line carries the stock quantity, 10, not the kardex 8.
        assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) TestDatabase.value("select cantidad_inventario from inventario_revision_det")));
        // compareTo ignores scale: the price was inserted as 12.50, which equals() would tell
        // apart from 12.5.
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) TestDatabase.value("select precio_costo from inventario_revision_det")));
        assertEquals(426, TestDatabase.value("select version_db from system_param"));
    }

    @Test
    void aPendingOutOfStockOrAnAppliedAlterOpensNothing() throws Exception {
        TestDatabase.execute("insert into agotado_det(producto_id, sucursal_id, cantidad) values (1, 1, 2)");
        execute();
        assertEquals(0L, TestDatabase.value("select count(*) from inventario_revision"));
        TestDatabase.execute("delete from agotado_det");
        // This call runs with nothing pending and still opens no revision, so the first call must
        // keep the alter from running again.
        execute();
        assertEquals(0L, TestDatabase.value("select count(*) from inventario_revision"));
    }
}
