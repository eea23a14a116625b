/*
 * Checks how FilterSet and FilterCondition turn screen filter choices into SQL where text and into
 * a readable summary. Each FilterField carries a column and a label, and each condition pairs a
 * field and an operator with one or more ComboItems. The where text is run against a fresh test
 * database, to show that it selects the intended rows. The tests also cover how values of each
 * type are rendered, how conditions with no value are refused, and how the set drops a condition
 * that equals one it already holds.
 */
package com.fenvolio.propsui.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.TestDatabase;

/** Filter conditions become the where clause of the screens' queries. */
class FilterSetTest {

    /**
     * DATE and BRANCH use the constructor with a leading false; STATUS uses the shorter one.
     */
    private static final FilterField DATE = new FilterField(false, Date.class, "fecha_entrega", "Fecha");
    private static final FilterField BRANCH = new FilterField(false, Integer.class, "sucursal_id", "Sucursal");
    private static final FilterField STATUS = new FilterField(String.class, "estatus", "Estatus");

    /**
     * Parses in the default time zone, so the Date matches the local timestamps written in the
     * where text.
     */
    private static Date at(String text) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(text);
    }

    /** The conditions of a list screen (sales/OrderListFrame): a date range, the branch, some statuses. */
    private static FilterSet orderScreenFilters() throws Exception {
        FilterSet filters = new FilterSet();
        // Each ComboItem pairs the value used in the SQL with the text shown to the user.
        filters.add(new FilterCondition(DATE, "between", new ComboItem(at("01/03/2024 00:00:00"), "01/03/2024"),
                new ComboItem(at("31/03/2024 23:59:59"), "31/03/2024")));
        filters.add(new FilterCondition(BRANCH, "=", new ComboItem(2, "Centro")));
        // A condition built without values gets them later through addValue; two values on "="
        // turn into an in list.
        FilterCondition status = new FilterCondition(STATUS, "=");
        status.addValue(new ComboItem("active", "Activo"));
        status.addValue(new ComboItem("request", "Pedido"));
        filters.add(status);
        return filters;
    }

    @Test
    void betweenEqualsAndInSelectTheirRowsFromATable() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("INSERT INTO sucursal (nombre, empresa_id) VALUES ('Centro', 1), ('Norte', 1)");
        // Only "first day" and "last minute" match all three conditions. "april" and "february"
        // fall just outside the range, "other branch" has branch 3, and "cancelled" has a status
        // not in the list.
        TestDatabase.execute("INSERT INTO pedido (referencia, fecha_entrega, sucursal_id, estatus) VALUES"
                + " ('first day', '2024-03-01 00:00', 2, 'active'),"
                + " ('last minute', '2024-03-31 23:59:59', 2, 'request'),"
                + " ('april', '2024-04-01 00:00', 2, 'active'),"
                + " ('february', '2024-02-29 23:59', 2, 'active'),"
                + " ('other branch', '2024-03-10 12:00', 3, 'active'),"
                + " ('cancelled', '2024-03-10 12:00', 2, 'cancelled')");
        FilterSet filters = orderScreenFilters();

        String where = filters.buildFilter();
        // Date values come out quoted as 'yyyy-MM-dd HH:mm:ss' and the Integer unquoted, and the
        // range holds both ends because SQL between is inclusive.
        assertEquals("fecha_entrega between '2024-03-01 00:00:00' and '2024-03-31 23:59:59' and sucursal_id = 2"
                + " and estatus in ('active', 'request')", where);
        assertEquals("first day,last minute",
                TestDatabase.value("SELECT string_agg(referencia, ',' ORDER BY id) FROM pedido WHERE " + where));
        // solo las condiciones de una columna (las consultas que filtran dos tablas por separado)
        assertEquals("first day,last minute,other branch,cancelled", TestDatabase.value(
                "SELECT string_agg(referencia, ',' ORDER BY id) FROM pedido WHERE " + filters.filterWith("fecha_entrega")));
        // The summary uses the field labels and the display texts: range ends joined by " - ",
        // several values by " / ", conditions by ", ".
        assertEquals("Fecha between 01/03/2024 - 31/03/2024, Sucursal = Centro, Estatus = Activo / Pedido",
                filters.buildFilterText());
    }

    @Test
    void otherOperatorsAndValueTypes() throws Exception {
        FilterField name = new FilterField(String.class, "A.nombre", "Nombre");
        // like wraps both sides in upper() so the match ignores case, and the quote in o'brien is
        // doubled inside the SQL literal.
        assertEquals("upper(A.nombre) like upper('%o''brien%')",
                new FilterCondition(false, name, "like", new ComboItem("%o'brien%", "o'brien")).toSql());
        FilterCondition notIn = new FilterCondition(STATUS, "!=");
        notIn.addValue(new ComboItem("cancelled", "Cancelado"));
        notIn.addValue(new ComboItem("returned", "Devuelto"));
        // "!=" with several values turns into not in.
        assertEquals("estatus not in ('cancelled', 'returned')", notIn.toSql());
        // A null value turns "=" into is null, and "!=" into is not null.
        assertEquals("estatus is null", new FilterCondition(STATUS, "=", new ComboItem(null, "-")).toSql());
        assertEquals("estatus is not null", new FilterCondition(STATUS, "!=", new ComboItem(null, "-")).toSql());
        // A BigDecimal field's value is written unquoted.
        assertEquals("A.saldo > 0", new FilterCondition(new FilterField(BigDecimal.class, "A.saldo", "Saldo"), ">",
                new ComboItem(0, "0")).toSql());
        // A LocalDate value is written as a date only, with no time part.
        assertEquals("fecha_entrega < '2024-03-05'",
                new FilterCondition(DATE, "<", new ComboItem(LocalDate.of(2024, 3, 5), "05/03/2024")).toSql());
    }

    @Test
    void conditionsWithoutValuesAreRefusedAndNoneIsNoFilter() throws Exception {
        // Equals with no value, and between with a null second end, both throw FilterException
        // when the SQL is built.
        assertThrows(FilterException.class, () -> new FilterCondition(STATUS, "=").toSql());
        assertThrows(FilterException.class,
                () -> new FilterCondition(DATE, "between", new ComboItem(new Date(), "hoy"), null).toSql());
        FilterSet filters = new FilterSet();
        filters.add(new FilterCondition(BRANCH, "=", new ComboItem(2, "Centro")));
        filters.add(new FilterCondition(STATUS, "="));
        // One incomplete condition makes the whole buildFilter throw; it is not skipped.
        assertThrows(FilterException.class, filters::buildFilter);
        filters.clear();
        // An empty set gives the NO_FILTER constant rather than an empty string.
        assertEquals(FilterSet.NO_FILTER, filters.buildFilter());
    }

    @Test
    void aConditionAskedAgainIsNotAddedTwice() throws Exception {
        // la pantalla vuelve a dar sus condiciones (objetos nuevos, mismos valores) cada vez que se filtra
        FilterSet filters = orderScreenFilters();
        // New condition objects with the same field, operator and values are not added again, so
        // the count stays at 3.
        for (FilterCondition again : orderScreenFilters().getFilters()) {
            filters.add(again);
        }
        // Value 2 with another display text still counts as a duplicate.
        filters.add(new FilterCondition(false, BRANCH, "=", new ComboItem(2, "otro texto")));
        assertEquals(3, filters.getFilters().size());
        filters.add(new FilterCondition(false, BRANCH, "=", new ComboItem(3, "Norte")));
        assertEquals(4, filters.getFilters().size());
        // remove finds the branch 3 condition by equality, built here without the leading false,
        // so the set ends up as it started.
        filters.remove(new FilterCondition(BRANCH, "=", new ComboItem(3, "Norte")));
        assertEquals(orderScreenFilters().buildFilter(), filters.buildFilter());
    }
}
