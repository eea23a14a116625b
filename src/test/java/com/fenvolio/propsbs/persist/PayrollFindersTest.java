/*
 * Checks the payroll finders against a database filled once with a second branch, two posts and
 * two employees. Each test adds its rows and compares the ids or dates returned with values traced
 * from those rows.
 */
package com.fenvolio.propsbs.persist;

import static com.fenvolio.testsupport.Rows.date;
import static com.fenvolio.testsupport.Rows.id;
import static com.fenvolio.testsupport.Rows.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.TestDatabase;

/** Static finders of payroll: payrolls by day and period, benefits, loans, employees and posts. */
class PayrollFindersTest {

    private static Empleado eva;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("INSERT INTO sucursal(nombre) VALUES ('Norte');"
                + "INSERT INTO puesto(nombre) VALUES ('Vendedor'), ('Cajero');"
                + "INSERT INTO empleado(nombre) VALUES ('Eva'), ('Dan')");
        eva = Empleado.findById(1);
    }

    @Test
    void payrollsOfTheMonthPeriodAndLastDate() throws Exception {
        TestDatabase.execute("INSERT INTO nomina(fecha, fecha_fin, empleado_id, sucursal_id, estatus) VALUES"
                + " ('2026-03-10', '2026-03-07', 1, 1, 'active'), ('2026-03-10', '2026-03-14', 1, 1, 'canceled'),"
                + " ('2026-03-10', '2026-03-07', 2, 2, 'active'), ('2026-03-03', '2026-02-28', 2, 1, 'active'),"
                + " ('2026-03-17', '2026-03-14', 1, 1, 'active')");
        // Payroll 2 is canceled and 3 belongs to branch 2. Payrolls 4 and 5 fall on other days of
        // March yet still come back, listed by id.
        assertEquals(List.of(1, 4, 5), ids(Nomina.findByDate(date(3, 10, 15, 0), EntityQueries.find(Sucursal.class, 1))));
        // Ordered by date, so 4 of March 3 leads. The canceled 2 is kept, and 5 of March 17 lies
        // outside the period.
        assertEquals(List.of(4, 1, 2, 3), ids(Nomina.findByPeriod(date(3, 1), date(3, 10), null)));
        // The 09:00 end takes in payroll 5, dated March 17.
        assertEquals(List.of(1, 2, 5), ids(Nomina.findByPeriod(date(3, 1), date(3, 17, 9, 0), eva)));
        assertEquals(LocalDate.of(2026, 3, 14), Nomina.lastPayrollDate(eva));
        // Employee 2's payrolls end on February 28 and March 7, and the later end is returned.
        assertEquals(LocalDate.of(2026, 3, 7), Nomina.lastPayrollDate(Empleado.findById(2)));
    }

    @Test
    void benefitsLoansEmployeesAndPosts() throws Exception {
        TestDatabase.execute("INSERT INTO empleado_prestacion(empleado_id, fecha_alta) VALUES (1, '2026-03-10 18:00'),"
                + " (2, '2026-03-05'), (1, '2026-03-01 10:00'), (1, '2026-03-11 00:00');"
                + "INSERT INTO prestamo_empleado(empleado_id, importe) VALUES (1, 100), (2, 50)");
        // Benefit 1, at 18:00 on March 10, falls inside a period ending March 10, so the last day
        // counts whole. Benefit 4, on March 11, does not.
        assertEquals(List.of(3, 2, 1), ids(EmpleadoPrestacion.findByPeriod(date(3, 1), date(3, 10), null)));
        assertEquals(List.of(3, 1), ids(EmpleadoPrestacion.findByPeriod(date(3, 1), date(3, 10), eva)));
        assertEquals(2, id(PrestamoEmpleado.find(2)));
        // Dan comes before Eva and Cajero before Vendedor, so both lists are ordered by name.
        assertEquals(List.of(2, 1), ids(Empleado.findAll()));
        assertEquals(List.of(2, 1), ids(Puesto.findAll()));
    }
}
