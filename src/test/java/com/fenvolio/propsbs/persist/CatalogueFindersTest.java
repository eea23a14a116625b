/*
 * Checks the static finders of the catalogue entities on one database shared by all tests. Each
 * test inserts its own rows next to the seeded ones and compares the ids each finder returns, in
 * order. The orders show which finders keep only active rows and how they sort, mostly by name or
 * code. The PAC test checks that saving twice keeps a single row.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;

/**
 * Static finders of the catalogues: fiscal catalogues, currencies, routes, users, groups, programs, branches,
 * the PAC account, notifications and the sales catalogues (advertising, credit types, statuses, plans, offers).
 */
class CatalogueFindersTest {

    /**
     * One database for the whole class, so rows inserted by one test remain for the others,
     * whatever order they run in.
     */
    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
    }

    @Test
    void fiscalCataloguesAndCurrencies() throws Exception {
        // the seed holds the default country 'MEX' (1)
        TestDatabase.execute("INSERT INTO cat_pais(clave, nombre, predeterminado) VALUES ('USA', 'Estados Unidos', false),"
                + " ('ARG', 'Argentina', false);"
                + "INSERT INTO cat_reg_impuesto(clave) VALUES ('626'), ('601');"
                + "INSERT INTO cat_sat_producto(clave) VALUES ('01010101'), ('50202301');"
                + "INSERT INTO cat_sat_um(clave) VALUES ('H87'), ('KGM');"
                + "INSERT INTO cat_uso_cfdi(clave) VALUES ('S01'), ('G03');"
                + "INSERT INTO moneda(clave, nombre, activo) VALUES ('USD', 'Dolar', true), ('EUR', 'Euro', false), ('CAD', 'Canadiense', true);"
                + "INSERT INTO rfcs(rfc) VALUES ('XAXX010101000'), ('AAA010101AAA')");
        assertEquals(List.of(3, 2, 1), ids(CatPais.findAll()));
        assertEquals(List.of(3, 2, 1), ids(CatPais.getAll()));
        assertEquals(1, id(CatPais.getDefault()));
        // '601' (id 2) sorts before '626' (id 1); the use codes and RFCs below sort the same way.
        assertEquals(List.of(2, 1), ids(CatRegImpuesto.findAll()));
        assertEquals(List.of(2, 1), ids(CatRegImpuesto.getAll()));
        assertEquals(2, id(CatSatProducto.findByCode("50202301")));
        assertEquals(2, id(CatSatUm.findByCode("KGM")));
        for (List<CatUsoCfdi> all : List.of(CatUsoCfdi.findAll(), CatUsoCfdi.getAll(), CatUsoCfdi.listAll())) {
            assertEquals(List.of(2, 1), ids(all));
        }
        // EUR is inactive and left out.
        assertEquals(List.of(3, 1), ids(Moneda.findAll()));
        // Surrounding spaces and case are ignored.
        assertEquals(1, id(Moneda.findByCode(" usd ")));
        assertEquals(List.of(2, 1), ids(Rfcs.findAll()));
    }

    @Test
    void usersGroupsProgramsBranchesAndNotifications() throws Exception {
        TestDatabase.execute("INSERT INTO usuario(usuario, nombre, estatus) VALUES ('zoe', 'Zoe', 'active'), ('bob', 'Bob', 'inactive');"
                + "INSERT INTO grupo_de_usuario(nombre) VALUES ('Cajeros');"
                + "INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO notificacion(fecha, sucursal_id) VALUES ('2026-03-01', null), ('2026-03-03', 1), ('2026-03-02', 2)");
        // Only active users, so the inactive bob is missing.
        assertEquals(List.of(1, 2), ids(Usuario.findAll()));
        // Unlike findAll, this includes the inactive bob, in user-name order: admin, bob, zoe.
        assertEquals(List.of(1, 3, 2), ids(Usuario.findAllUsers()));
        assertEquals(3, id(Usuario.findByName("bob")));
        assertNull(Usuario.findByName("nadie"));
        assertEquals(List.of(1, 2), ids(GrupoDeUsuario.listAll()));
        // reload gives back the same group, id 2, the one inserted here.
        assertEquals(2, id(GrupoDeUsuario.reload(GrupoDeUsuario.listAll().get(1))));
        assertEquals(List.of(1, 2), ids(Sucursal.findAll()));
        List<Programa> programs = Programa.listPrograms();
        List<Programa> authorizations = Programa.listAuthorizations();
        // The counts come from the table itself, so the test follows whatever programs are seeded.
        assertEquals(TestDatabase.value("SELECT count(*) FROM programa WHERE tipo = 'program'"), (long) programs.size());
        assertEquals(TestDatabase.value("SELECT count(*) FROM programa WHERE tipo = 'authorization'"), (long) authorizations.size());
        assertTrue(programs.size() > 1 && !authorizations.isEmpty());
        AppContext.current.branch = EntityQueries.find(Sucursal.class, 1);
        // Branch 1's notification and the one with no branch, newest first; notification 3 belongs
        // to branch 2.
        assertEquals(List.of(2, 1), ids(Notificacion.findAll(AppContext.current)));
    }

    @Test
    void pacAccountIsSavedOnce() throws Exception {
        Pac pac = Pac.getCurrent();
        // No PAC row exists yet, so the current account has no id.
        assertNull(id(pac));
        Pac.save("timbre", "secreto", pac);
        // The second save goes through the account just read and must update the row rather than
        // add one.
        Pac.save("timbre2", "otro", Pac.getCurrent());
        assertEquals(1L, TestDatabase.value("SELECT count(*) FROM pac"));
        assertEquals("timbre2", TestDatabase.value("SELECT usuario FROM pac"));
    }

    @Test
    void routesAndSalesCatalogues() throws Exception {
        TestDatabase.execute("INSERT INTO empresa(nombre) VALUES ('Otra');"
                + "INSERT INTO ruta(nombre, activo) VALUES ('Sur', true), ('Centro', false), ('Norte', true);"
                + "INSERT INTO ruta_visita(nombre, empresa_id) VALUES ('V2', 1), ('V1', 1), ('V3', 2);"
                + "INSERT INTO recinto(nombre) VALUES ('B'), ('A');"
                + "INSERT INTO socio(nombre) VALUES ('S1'), ('S2');"
                + "INSERT INTO registro_error(fecha, ruta_id) VALUES ('2026-03-10 09:00', 1), ('2026-03-10 18:00', 2),"
                + " ('2026-03-11 00:00', 1), ('2026-03-09 23:00', 1);"
                + "INSERT INTO publicidad(nombre, activo) VALUES ('Radio', true), ('Tele', false), ('Calle', true);"
                + "INSERT INTO tipo_credito(nombre, activo) VALUES ('Semanal', true), ('Viejo', false), ('Mensual', true);"
                + "INSERT INTO cliente_estatus(nombre, activo) VALUES ('Normal', true), ('Baja', false), ('Moroso', true);"
                + "INSERT INTO cat_plan_financiamiento(nombre, activo) VALUES ('Plan 2', true), ('Plan 0', false), ('Plan 1', true);"
                + "INSERT INTO gasto_tipo(nombre) VALUES ('Renta'), ('Luz');"
                + "INSERT INTO autorizacion(fecha, estatus) VALUES ('2026-03-02', 'pending'), ('2026-03-01', 'authorized'),"
                + " ('2026-03-01', 'pending');"
                + "INSERT INTO ofertas(nombre, fecha_inicio, estatus) VALUES ('O1', '2026-03-01', 'active'),"
                + " ('O2', '2026-03-05', 'active'), ('O3', '2026-03-09', 'canceled')");
        // Every route in name order, the inactive Centro included; getList keeps only the active
        // ones.
        assertEquals(List.of(2, 3, 1), ids(Ruta.findAll()));
        assertEquals(List.of(3, 1), ids(Ruta.getList()));
        // V1 and V2 of the first company in name order; V3 belongs to the other company.
        assertEquals(List.of(2, 1), ids(RutaVisita.findByCompany(EntityQueries.find(Empresa.class, 1))));
        assertEquals(List.of(2, 1), ids(Recinto.listAll()));
        assertEquals(1, id(Recinto.findById(1)));
        assertEquals(2, id(Socio.findById(2)));
        // The time of day is dropped: all of 10 March, but neither 11 March at 00:00 nor 9 March
        // at 23:00.
        assertEquals(List.of(1, 2), ids(RegistroError.find(date(3, 10, 12, 0), null, null)));
        // get(2) of the name order is Sur (id 1), which has one entry on 10 March.
        assertEquals(List.of(1), ids(RegistroError.find(date(3, 10), Ruta.findAll().get(2), null)));
        // The active entries in name order; the credit types, customer statuses and financing
        // plans below work the same way.
        assertEquals(List.of(3, 1), ids(Publicidad.getList()));
        assertEquals(List.of(3, 1), ids(TipoCredito.getList()));
        assertEquals(List.of(3, 1), ids(ClienteEstatus.getAll()));
        assertEquals(List.of(3, 1), ids(CatPlanFinanciamiento.findAll()));
        assertEquals(List.of(2, 1), ids(GastoTipo.findAll()));
        // The pending ones, oldest first.
        assertEquals(List.of(3, 1), ids(Autorizacion.listPending()));
        // The filter is a condition on alias A; O2 starts after O1 and comes first.
        assertEquals(List.of(2, 1), ids(Ofertas.findByFilter("A.estatus = 'active'")));
    }
}
