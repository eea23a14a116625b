package com.fenvolio.propsbs.payroll.calc;

import java.math.BigDecimal;
import java.math.MathContext;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.text.Inote;

/**
 * Nomina de un puesto pagado por semana: el salario semanal por las semanas del periodo (sus dias entre 7),
 * menos las faltas: cada dia laboral no trabajado descuenta la parte del salario que le toca.
 */
public class WeeklyPayroll extends PayrollCalculator {

    public WeeklyPayroll(Empleado employee, PayrollPeriod period, Session session) {
        super(employee, period, session);
    }

    @Override
    protected void addSalary() {
        // For example, 10 days give 10/7 weeks, and a rate of 1400 gives 2000.
        BigDecimal salary = rate().multiply(period.getWeeks());
        add(PERCEPTION, Inote.bundle.translate("salary") + " " + period.getDays() + " " + Inote.bundle.translate("days"),
                salary);
        addAbsences(salary);
    }

    /** El salario diario: el semanal entre 7. */
    @Override
    protected BigDecimal dailySalary() {
        // For example, 1400 a week gives 200 a day.
        return rate().divide(BigDecimal.valueOf(7), MathContext.DECIMAL64);
    }
}
