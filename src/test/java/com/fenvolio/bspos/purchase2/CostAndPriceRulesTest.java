/*
 * Checks two pricing rules against the test database: CostDistribution spreading an order price
 * over purchase-order lines, and ProductPriceService saving list prices with their log. open
 * starts the program and seeds one product, one order and two lines before each test, and stop
 * shuts the program down after it.
 */
package com.fenvolio.bspos.purchase2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.CostDistribution;
import com.fenvolio.propsbs.service.ProductPriceService;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;

/** The by-order price spread over an order line's cost, and the list prices saved from the price dialogs. */
class CostAndPriceRulesTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A1', 'Arroz', 'product', true);"
                + " INSERT INTO pedido_de_compra(fecha, tipo, estatus, sucursal_id) VALUES (now(), 'order', 'active', 1);"
                + " INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id, cantidad, costo) VALUES (1, 1, 24, 7), (1, 1, 0, 5)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private static PedidoDeCompraDet line(int id) throws Exception {
        PedidoDeCompraDet[] found = new PedidoDeCompraDet[1];
        // The one-element array carries the entity out of the lambda, whose captured locals must
        // be effectively final.
        AppContext.persistence.execute(em -> found[0] = em.find(PedidoDeCompraDet.class, id));
        return found[0];
    }

    @Test
    void theOrderPriceIsSpreadOverTheLinePackagesAndALineWithoutQuantityKeepsItsCost() throws Exception {
        CostDistribution distribution = new CostDistribution(AppContext.CURRENT);
        distribution.apply(new BigDecimal("120"), new BigDecimal("12"), line(1));
        distribution.apply(new BigDecimal("120"), new BigDecimal("12"), line(2));
        assertEquals("60 12|5", TestDatabase.value("select string_agg(costo::int || coalesce(' ' || factor::int, ''), '|'"
                + " order by id) from pedido_de_compra_det"));
    }

    @Test
    void listPricesAreSavedWithTheirLogAndAnEmptyFormSavesNothing() throws Exception {
        ProductPriceService prices = new ProductPriceService(AppContext.CURRENT);
        Producto rice = Producto.findByCode("A1");
        ListaDePrecio base = ListaDePrecio.findBase();
        // All six amounts are null, so no price row may be written.
        prices.savePrices(null, null, null, null, null, null, rice, base);
        assertEquals(0L, TestDatabase.value("select count(*) from lista_de_precio_det"));
        prices.savePrices(new BigDecimal("10"), null, null, new BigDecimal("5"), null, new BigDecimal("10"), rice, base);
        // The first, fourth and sixth arguments are expected to land in importe (10),
        // descuento_desde (5) and descuento_porcentaje (10), with three rows in the log table.
        assertEquals("10 5 10 3", TestDatabase.value("select importe::int || ' ' || descuento_desde::int || ' '"
                + " || descuento_porcentaje::int || ' ' || (select count(*) from lista_de_precio_det_log) from lista_de_precio_det"));
    }
}
