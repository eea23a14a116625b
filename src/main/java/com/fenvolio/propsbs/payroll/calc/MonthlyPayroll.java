package com.fenvolio.propsbs.payroll.calc;

import java.math.BigDecimal;
import java.math.MathContext;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.text.Inote;

/**
 * Nomina de un puesto pagado por mes: el salario mensual por los meses del periodo (un mes de calendario
 * completo vale 1), menos las faltas, como en el pago semanal.
 */
public class MonthlyPayroll extends PayrollCalculator {

    public MonthlyPayroll(Empleado employee, PayrollPeriod period, Session session) {
        super(employee, period, session);
    }

    @Override
    protected void addSalary() {
        // The monthly rate times the period in months. A full calendar month counts as 1, so it
        // pays exactly the monthly rate. Days 1 to 14 of a 28-day February count as 14/28 = 0.5.
        BigDecimal salary = rate().multiply(period.getMonths());
        add(PERCEPTION, Inote.bundle.translate("salary") + " " + period.getDays() + " " + Inote.bundle.translate("days"),
                salary);
        addAbsences(salary);
    }

    /** El salario diario: el mensual entre 30. */
    @Override
    protected BigDecimal dailySalary() {
        // Always 30, whatever the length of the month. For example, 9000 a month gives 300 a day.
        return rate().divide(BigDecimal.valueOf(30), MathContext.DECIMAL64);
    }
}
