package com.fenvolio.propsbs.payroll.calc;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.text.Inote;

/**
 * Nomina de un puesto pagado por dia: los dias trabajados, hasta los dias laborales del periodo, al salario
 * diario (los de mas son dias extra). Si el puesto paga el descanso y el empleado no falto, tambien se pagan
 * los dias de descanso del periodo.
 */
public class DailyPayroll extends PayrollCalculator {

    public DailyPayroll(Empleado employee, PayrollPeriod period, Session session) {
        super(employee, period, session);
    }

    @Override
    protected void addSalary() {
        // Days beyond the expected ones are not paid here, e.g. 7 worked with 6 expected pays 6.
        int paid = Math.min(days, expectedDays);
        add(PERCEPTION, Inote.bundle.translate("salary") + " " + paid + " " + Inote.bundle.translate("days"),
                rate().multiply(BigDecimal.valueOf(paid)));
        // E.g. a 7-day period with 6 working days gives 1 rest day.
        int rest = period.getDays() - expectedDays;
        // Rest is paid only if the post pays it, the employee worked at least one day and had no
        // absences.
        if (post.getPayRest() && days > 0 && absences == 0 && rest > 0) {
            add(PERCEPTION, Inote.bundle.translate("rest days") + " " + rest, rate().multiply(BigDecimal.valueOf(rest)));
        }
    }

    @Override
    protected BigDecimal dailySalary() {
        return rate();
    }
}
