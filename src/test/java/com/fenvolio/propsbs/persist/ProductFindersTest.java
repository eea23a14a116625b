/*
 * Checks the product finders against a database filled once with a category tree, a department
 * tree and five products that differ in type, state and stock. Each test adds the rows it needs,
 * runs the finders and compares the returned ids with values traced from the data. Rows added by
 * one test stay for the others.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.logic.UnitFilter;
import com.fenvolio.testsupport.TestDatabase;

/** Static finders of products, their prices, packages, log, price lists, categories, departments and units. */
class ProductFindersTest {

    private static Producto water;
    private static Producto bag;
    private static Sucursal main;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        // Product 3 is inactive and mentions 'agua' only in its description. Products 2, 4 and 5
        // are package, manufacturing and conditioning. Only 1, 3 and 4 have stock rows, and 4 has
        // zero units.
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO categoria(codigo, nombre, categoria_padre_id) VALUES ('C1', 'Bebidas', null), ('C2', 'Aguas', 1),"
                + " ('C3', 'Abarrotes', null);"
                + "INSERT INTO departamento(nombre, departamento_padre_id) VALUES ('Ventas', null), ('Cajas', 1), ('Almacen', null);"
                + "INSERT INTO producto(clave, nombre, descripcion, tipo, estatus, categoria_id, departamento_id) VALUES"
                + " ('A-1', 'Agua mineral', 'botella de vidrio', 'product', true, 2, 1),"
                + " ('B-2', 'Bolsa', 'de papel', 'package', true, 3, 1),"
                + " ('C-3', 'Cafe', 'grano agua', 'product', false, 2, 1),"
                + " ('D-4', 'Dulce', '', 'manufacturing', true, 2, 3),"
                + " ('E-5', 'Empaque', '', 'conditioning', true, null, 1);"
                + "INSERT INTO inventario(almacen_id, producto_id, cantidad) VALUES (1, 1, 5), (1, 3, 2), (1, 4, 0)");
        water = Producto.findById(1);
        bag = Producto.findById(2);
        main = EntityQueries.find(Sucursal.class, 1);
    }

    @Test
    void productsByCodeAndType() throws Exception {
        // The code is found with spaces around it and in lower case, so code lookups trim and
        // ignore case.
        for (Producto found : List.of(Producto.findByCode(" a-1 "), Producto.findByKey("A-1"), Producto.search("A-1"),
                Producto.find(1))) {
            assertEquals(1, id(found));
        }
        assertNull(Producto.findByCode(" "));
        // B-2 is a package, so the lookup for plain products skips it while the package lookup
        // finds it in lower case.
        assertNull(Producto.findProductByCode("B-2"));
        assertEquals(2, id(Producto.findPackageByCode("b-2")));
        assertEquals(5, id(Producto.findConditioningByCode("E-5")));
        assertEquals(4, id(Producto.findManufacturingByCode("D-4")));
    }

    @Test
    void productSearches() throws Exception {
        Departamento sales = EntityQueries.find(Departamento.class, 1);
        Categoria waters = Categoria.findById(2);
        // Product 3 is found through its description, even though it is inactive.
        assertEquals(List.of(1, 3), ids(Producto.findByKeywords("agua")));
        assertEquals(List.of(1, 3), ids(Producto.findByPattern("agua")));
        assertEquals(List.of(1), ids(Producto.searchByText("agua")));
        // Department 1 holds products 1, 2, 3 and 5. With both flags off the text narrows nothing,
        // so 2 and 5 return without 'agua'. The first flag leaves only 1 and the second only the
        // inactive 3.
        assertEquals(List.of(1), ids(Producto.search(true, false, "agua", sales)));
        assertEquals(List.of(3), ids(Producto.search(false, true, "agua", sales)));
        assertEquals(List.of(1, 2, 3, 5), ids(Producto.search(false, false, "agua", sales)));
        assertEquals(List.of(1), ids(Producto.findByCategory(false, false, "", waters)));
        // Category 2 holds products 1, 3 and 4; with both flags off only 1 is left.
        assertEquals(List.of(1, 3, 4), ids(Producto.findByCategory(true, true, null, waters)));
        TestDatabase.execute("INSERT INTO kardex(almacen_id, producto_id, fecha) VALUES (1, 1, '2026-03-02'), (1, 2, '2026-03-01'),"
                + " (1, 1, '2026-03-01')");
        // Kardex rows 3 and 1 are product 1's, dated March 1 and March 2, so they come oldest
        // first; row 2 is the bag's.
        assertEquals(List.of(3, 1), ids(Kardex.findByFilter("B.clave = 'A-1'")));
    }

    @Test
    void costPackagesAndLog() throws Exception {
        TestDatabase.execute("INSERT INTO producto_precio(producto_id, precio_costo) VALUES (1, 10), (1, 12);"
                + "INSERT INTO producto_paquete(paquete_id, producto_id, opcional, grupo) VALUES (2, 1, false, null),"
                + " (2, 3, true, 0), (2, 4, false, 1), (2, 5, false, 0), (2, 1, true, 2), (1, 3, false, null);"
                + "INSERT INTO producto_log(producto_id, fecha) VALUES (1, '2026-03-01'), (1, '2026-03-02'), (2, '2026-03-03')");
        // Product 1 has two cost rows, and both finders give row 1, the first inserted.
        assertEquals(1, id(ProductoPrecio.findByProduct(water)));
        assertEquals(1, id(ProductoPrecio.forProduct(water)));
        // Rows 1 to 5 belong to package 2 and row 6 to package 1. The non-optional rows without a
        // group or in group 0 are the defaults, 1 and 4. Row 2 is the one optional row in group 0,
        // and rows 3 and 5 are the ones in groups 1 and 2.
        assertEquals(List.of(1, 4), ids(ProductoPaquete.findDefaults(bag)));
        assertEquals(List.of(2), ids(ProductoPaquete.findOptionals(bag)));
        assertEquals(List.of(3, 5), ids(ProductoPaquete.findGrouped(bag)));
        // Product 1's log rows come newest first.
        assertEquals(List.of(2, 1), ids(ProductoLog.findByProduct(water)));
    }

    @Test
    void categoriesDepartmentsBrandsUnitsAndTags() throws Exception {
        TestDatabase.execute("INSERT INTO marca(nombre) VALUES ('Zeta'), ('Alfa');"
                + "INSERT INTO unidad_m(codigo, nombre) VALUES ('PZA', 'Pieza'), ('KG', 'Kilo');"
                + "INSERT INTO etiqueta(nombre, activo) VALUES ('Oferta', true), ('Otono', false), ('Nuevo', true), ('Ofrenda', true)");
        for (List<Categoria> all : List.of(Categoria.findAll(), Categoria.findAllCategories(), Categoria.listAll())) {
            // Abarrotes, Aguas, Bebidas: all three finders order by name, and the roots 3 and 1
            // keep that order.
            assertEquals(List.of(3, 2, 1), ids(all));
        }
        assertEquals(2, id(Categoria.findByCode("C2")));
        assertEquals(List.of(2), ids(Categoria.getChildren(Categoria.findById(1))));
        assertEquals(List.of(3, 1), ids(Categoria.getRoots()));
        assertEquals(List.of(3, 2, 1), ids(Departamento.findAll()));
        assertEquals(List.of(2), ids(Departamento.findChildren(EntityQueries.find(Departamento.class, 1))));
        assertEquals(List.of(3, 1), ids(Departamento.findRoots()));
        for (List<Marca> all : List.of(Marca.findAll(), Marca.findAllBrands(), Marca.listAll(), Marca.loadAll())) {
            assertEquals(List.of(2, 1), ids(all));
        }
        // The key is trimmed and matched in any case.
        assertEquals(2, id(UnidadM.findByKey(" kg")));
        assertEquals(1, id(UnidadM.findById(1)));
        // 'Oferta' and 'Ofrenda' contain 'of' in another case; no other tag contains it.
        assertEquals(List.of(1, 4), ids(Etiqueta.findByName("of")));
    }

    @Test
    void priceListsAndTheirPrices() throws Exception {
        // the seed holds 'LISTA BASE' (1) and 'MENUDEO' (2)
        TestDatabase.execute("INSERT INTO lista_de_precio(nombre, activo, requiere_autorizacion) VALUES"
                + " ('Mayoreo', true, true), ('Vieja', false, false);"
                + "INSERT INTO lista_de_precio_det(lista_de_precio_id, producto_id, sucursal_id, precio_fijo, descuento_importe,"
                + " descuento_porcentaje) VALUES (2, 1, null, 10, 0, 0), (2, 1, 1, 9, 0, 0), (2, 2, null, null, 5, 0),"
                + " (2, 3, 2, 7, 0, 10), (3, 1, null, 8, 0, 0), (2, 4, null, null, 0, 15);"
                + "INSERT INTO lista_de_precio_det_log(lista_de_precio_det_id, fecha) VALUES (2, '2026-03-01'), (2, '2026-03-02'),"
                + " (1, '2026-03-03');"
                + "INSERT INTO venta(estatus) VALUES ('active');"
                + "INSERT INTO venta_det(venta_id, producto_id) VALUES (1, 1), (1, 2);"
                + "INSERT INTO pedido_de_compra(estatus) VALUES ('pending');"
                + "INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id) VALUES (1, 1), (1, 4)");
        // The inactive list 4 is dropped and the rest come by id.
        assertEquals(List.of(1, 2, 3), ids(ListaDePrecio.findAll()));
        assertEquals(List.of(1, 2, 3), ids(ListaDePrecio.getActiveList()));
        assertEquals(List.of(1, 2, 3), ids(ListaDePrecio.findAll(true)));
        // Passing false also drops list 3, the one that needs authorization.
        for (List<ListaDePrecio> lists : List.of(ListaDePrecio.findAll(false), ListaDePrecio.list(false),
                ListaDePrecio.load(false), ListaDePrecio.findAvailable(false))) {
            assertEquals(List.of(1, 2), ids(lists));
        }
        assertEquals(3, id(ListaDePrecio.findByName("Mayoreo")));
        assertEquals(1, id(ListaDePrecio.findBase()));
        ListaDePrecio retail = ListaDePrecio.getDefault();
        assertEquals(2, id(retail));
        // Row 1 has no branch and row 2 is branch 1's. The lookup without a branch takes row 1,
        // and the one with branch 1 prefers row 2.
        assertEquals(1, id(ListaDePrecioDet.find(water, retail)));
        assertEquals(2, id(ListaDePrecioDet.findByProduct(water, retail, main)));
        // Product 5 has no row in the list, so an unsaved detail is returned in its place: it
        // carries the product and no id.
        ListaDePrecioDet none = ListaDePrecioDet.findByProduct(Producto.findById(5), retail, main);
        assertEquals(5, id(none.getProduct()));
        assertNull(id(none));
        // Rows 3 and 6 give discounts without a branch; row 4's discount belongs to branch 2.
        assertEquals(List.of(3, 6), ids(ListaDePrecioDet.findPromotional(retail, main)));
        // Only branch 1's fixed price for product 1 comes back, not its general row 1.
        assertEquals(List.of(2), ids(ListaDePrecioDet.findFixedPrices(retail, main)));
        // The sale's lines are products 1 and 2, which resolve to branch row 2 and general row 3.
        assertEquals(List.of(2, 3), ids(ListaDePrecioDet.findBySale(Venta.findById(1), retail, main)));
        assertEquals(4, id(ListaDePrecioDet.findById(4)));
        // active products of the category, the branch's price first; units or packages; in stock in the branch
        Categoria waters = Categoria.findById(2);
        // Product 1 resolves to row 2 and product 4 to row 6, and the inactive product 3 drops
        // out. With the last flag set, product 4 drops too, since its stock is zero.
        assertEquals(List.of(2, 6), ids(ListaDePrecioDet.findByCategory(UnitFilter.ALL, waters, retail, main, false)));
        assertEquals(List.of(2), ids(ListaDePrecioDet.findByCategory(UnitFilter.ALL, waters, retail, main, true)));
        // Without a category, PACKAGES keeps only the bag's row 3, while UNITS keeps rows 2 and 6.
        assertEquals(List.of(3), ids(ListaDePrecioDet.findByCategory(UnitFilter.PACKAGES, null, retail, main, false)));
        assertEquals(List.of(2, 6), ids(ListaDePrecioDet.findByCategory(UnitFilter.UNITS, null, retail, main, false)));
        // The purchase order's lines are products 1 and 4.
        assertEquals(List.of(2, 6), ids(ListaDePrecioDet.findByPurchaseOrder(EntityQueries.find(PedidoDeCompra.class, 1),
                retail, main)));
        // Detail 2's log rows come newest first.
        assertEquals(List.of(2, 1), ids(ListaDePrecioDetLog.listFor(2)));
    }
}
