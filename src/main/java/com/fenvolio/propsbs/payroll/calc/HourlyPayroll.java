package com.fenvolio.propsbs.payroll.calc;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.text.Inote;

/**
 * Nomina de un puesto pagado por hora: las horas trabajadas dentro de la jornada al salario por hora; las de
 * mas son horas extra. No paga dias extra ni descansos: se paga lo trabajado.
 */
public class HourlyPayroll extends PayrollCalculator {

    public HourlyPayroll(Empleado employee, PayrollPeriod period, Session session) {
        super(employee, period, session);
    }

    @Override
    protected void addSalary() {
        // Only regular hours are paid in this line, e.g. 50 hours with 2 extra pays 48 at the
        // hourly rate.
        BigDecimal regular = hours.subtract(extraHours);
        add(PERCEPTION, Inote.bundle.translate("salary") + " " + regular + " " + Inote.bundle.translate("hours"),
                regular.multiply(rate()));
    }

    /** Una jornada: las horas laborales del puesto al salario por hora. */
    @Override
    protected BigDecimal dailySalary() {
        // E.g. a rate of 60 with 8 labor hours gives 480.
        return rate().multiply(BigDecimal.valueOf(laborHours()));
    }

    @Override
    protected boolean paysExtraDays() {
        // Hourly posts never get extra days.
        return false;
    }
}
