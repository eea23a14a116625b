/*
 * Runs the entities' named queries through run(), each in its own EntityManager, the way the
 * classes named in the header bind them. Two tests loop over the LIKE and BY_ID tables and insert
 * rows into each table. They gather every failing query into one list, so a single assertion
 * reports all of them. The other tests seed a few rows and check one query each. The database from
 * create() is shared, so several tests look up ids by name rather than assume them.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/**
 * The named queries of the entities, run the way their callers run them: EntityListBase binds
 * "%text%" to the search field, CellInfo binds the key to "id", WeighingBoard binds a date and a branch id.
 */
class NamedQueriesTest {

    /** query, table, name column (the search field of the lists that run it is the attribute of that column) */
    private static final String[][] LIKE = {
        {"CatPlanFinanciamiento.findByNombreLike", "cat_plan_financiamiento", "nombre", "nombre"},
        {"Cliente.findByNombreLike", "cliente", "nombre", "nombre"},
        {"ClienteEstatus.findByNombreLike", "cliente_estatus", "nombre", "nombre"},
        {"Empleado.findByNombreLike", "empleado", "nombre", "nombre"},
        {"Etiqueta.findByNombreLike", "etiqueta", "nombre", "nombre"},
        {"FormaDePago.findByNombreLike", "forma_de_pago", "nombre", "nombre"},
        {"ListaDePrecio.findByNombreLike", "lista_de_precio", "nombre", "nombre"},
        {"MembresiaTipo.findByNombreLike", "membresia_tipo", "nombre", "nombre"},
        {"Moneda.findByNombreLike", "moneda", "nombre", "nombre"},
        {"Plazo.findByNombreLike", "plazo", "nombre", "nombre"},
        {"Producto.findByNombreLike", "producto", "nombre", "nombre"},
        {"Proveedor.findByNombreLike", "proveedor", "nombre", "nombre"},
        {"Publicidad.findByNombreLike", "publicidad", "nombre", "nombre"},
        {"Puesto.findByNombreLike", "puesto", "nombre", "nombre"},
        {"ReglasDescuento.findByNombreLike", "reglas_descuento", "nombre", "nombre"},
        {"Rfcs.findByRazonSocialLike", "rfcs", "razon_social", "razonSocial"},
        {"Ruta.findByNombreLike", "ruta", "nombre", "nombre"},
        {"RutaVisita.findByNombreLike", "ruta_visita", "nombre", "nombre"},
        {"Socio.findByNombreLike", "socio", "nombre", "nombre"},
        {"Talla.findByNombreLike", "talla", "nombre", "nombre"},
        {"TipoCredito.findByNombreLike", "tipo_credito", "nombre", "nombre"},
        {"UnidadM.findByNombreLike", "unidad_m", "nombre", "nombre"},
    };

    /** query, table of the findById queries that CellInfo lookups run */
    private static final String[][] BY_ID = {
        {"Almacen.findById", "almacen"}, {"Apartado.findById", "apartado"}, {"Cotizacion.findById", "cotizacion"},
        {"Factura.findById", "factura"}, {"FormaDePago.findById", "forma_de_pago"}, {"Moneda.findById", "moneda"},
        {"Producto.findById", "producto"}, {"Proveedor.findById", "proveedor"}, {"Rfcs.findById", "rfcs"},
        {"Ruta.findById", "ruta"}, {"Socio.findById", "socio"}, {"Usuario.findById", "usuario"},
    };

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
    }

    /**
     * Takes alternating keys and values: an Integer key binds a positional parameter and any other
     * key a named one, and a trailing key without a value is skipped. The list is read before
     * finally closes the manager, so the entities it returns are detached.
     */
    private static List<?> run(String name, Object... params) {
        EntityManager em = AppContext.persistence.getFactory().createEntityManager();
        try {
            Query query = em.createNamedQuery(name);
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i] instanceof Integer) {
                    query.setParameter((Integer) params[i], params[i + 1]);
                } else {
                    query.setParameter((String) params[i], params[i + 1]);
                }
            }
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    @Test
    void nameSearchesMatchAnyCaseAndSkipOtherNames() throws Exception {
        List<String> wrong = new ArrayList<>();
        for (String[] q : LIKE) {
            // Two names contain 'roja' in different cases and one does not, so the upper-case
            // pattern must find exactly the first and third.
            TestDatabase.execute("INSERT INTO " + q[1] + "(" + q[2] + ") VALUES ('Zeta Roja'), ('Beta Azul'), ('Alfa roja')");
            Object zeta = TestDatabase.value("SELECT id FROM " + q[1] + " WHERE " + q[2] + " = 'Zeta Roja'");
            Object alfa = TestDatabase.value("SELECT id FROM " + q[1] + " WHERE " + q[2] + " = 'Alfa roja'");
            List<Object> found = ids(run(q[0], q[3], "%ROJA%"));
            // The query's own order is not under test, so the ids are sorted. The expected list
            // puts Zeta first because it was inserted first.
            found.sort(null);
            List<Object> expected = List.of(zeta, alfa);
            if (!found.equals(expected)) {
                wrong.add(q[0] + " " + found + " instead of " + expected);
            }
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    void locationSearchKeepsToTheBranch() throws Exception {
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO ubicacion(nombre, sucursal_id) VALUES ('Pasillo 1', 1), ('Bodega', 1);"
                + "INSERT INTO ubicacion(nombre, sucursal_id) SELECT 'Pasillo 2', max(id) FROM sucursal");
        // 'Pasillo 2' matches the text but not branch 1, and Bodega matches neither.
        List<?> found = run("Ubicacion.findByNombreLike", "nombre", "%pasillo%", "sucursalId", 1);
        assertEquals(List.of(TestDatabase.value("SELECT id FROM ubicacion WHERE nombre = 'Pasillo 1'")), ids(found));
    }

    @Test
    void findByIdReturnsThatRowOnly() throws Exception {
        List<String> wrong = new ArrayList<>();
        for (String[] q : BY_ID) {
            // usuario gets its two rows through the usuario column. Every other table gets two
            // DEFAULT VALUES inserts, which is why a second statement is added only when values
            // starts with a space.
            String values = q[1].equals("usuario") ? "(usuario) VALUES ('uno'), ('dos')" : " DEFAULT VALUES";
            TestDatabase.execute("INSERT INTO " + q[1] + values + (values.startsWith(" ") ? ";INSERT INTO " + q[1] + values : ""));
            Integer last = (Integer) TestDatabase.value("SELECT max(id) FROM " + q[1]);
            List<?> found = run(q[0], "id", last);
            // A query fails if it returns anything but exactly the newest row. It also fails if
            // the id one past the newest returns any row.
            if (found.size() != 1 || !last.equals(id(found.get(0))) || !run(q[0], "id", last + 1).isEmpty()) {
                wrong.add(q[0] + " " + ids(found) + " for id " + last);
            }
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    void weighingsOfTheDayAndBranch() throws Exception {
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Sur');"
                + "INSERT INTO peso(fecha, sucursal_id) VALUES ('2026-03-15 08:00', 1), ('2026-03-15 19:30', 1),"
                + " ('2026-03-16 00:00', 1);"
                + "INSERT INTO peso(fecha, sucursal_id) SELECT '2026-03-15 09:00', max(id) FROM sucursal");
        // Positional 1 is March 15, 2026 at noon, since this Date constructor counts years from
        // 1900 and months from 0, and positional 2 is branch 1. Both rows of that day come back
        // whatever their hour. The midnight of March 16 and the other branch's row are left out.
        List<?> found = run("Peso.byFechaSucursal", 1, new java.util.Date(126, 2, 15, 12, 0), 2, 1);
        assertEquals(List.of(1, 2), ids(found));
    }

    @Test
    void branchesSessionsAndUsersByName() throws Exception {
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Centro');"
                + "INSERT INTO usuario(usuario, nombre) VALUES ('ana', 'Ana'), ('anabel', 'Anabel');"
                + "INSERT INTO sesion(usuario_id, estatus) SELECT id, 'finished' FROM usuario WHERE usuario = 'ana';"
                + "INSERT INTO sesion(usuario_id, estatus) SELECT id, 'active' FROM usuario WHERE usuario = 'ana';"
                + "INSERT INTO sesion(usuario_id, estatus) SELECT id, 'active' FROM usuario WHERE usuario = 'anabel'");
        // 'anabel' begins with 'ana', so a single result shows the user name is matched whole.
        List<?> ana = run("Usuario.findByUsuario", "usuario", "ana");
        assertEquals(1, ana.size());
        // Of three sessions only ana's active one may come back; her finished session and anabel's
        // active one must not.
        List<?> sessions = run("Sesion.findActiveByUser", "usuario", ana.get(0));
        assertEquals(List.of(TestDatabase.value("SELECT s.id FROM sesion s JOIN usuario u ON u.id = s.usuario_id"
                + " WHERE u.usuario = 'ana' AND s.estatus = 'active'")), ids(sessions));
        List<Object> branches = ids(run("Sucursal.findAll"));
        // Every branch comes back, in ascending id order.
        assertEquals(TestDatabase.value("SELECT count(*) FROM sucursal"), (long) branches.size());
        assertEquals(branches.stream().sorted().toList(), branches);
    }
}
