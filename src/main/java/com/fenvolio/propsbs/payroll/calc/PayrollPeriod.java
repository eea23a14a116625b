package com.fenvolio.propsbs.payroll.calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.propsbs.payroll.PayrollRangeException;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.prefs.UserPreferences;

/**
 * El periodo que paga una nomina: del primer al ultimo dia, ambos incluidos, de un empleado.
 */
public class PayrollPeriod {

    private final LocalDate start;
    private final LocalDate end;
    private final Empleado employee;

    /**
     * @param settings la configuracion de la terminal; el periodo no depende de ella
     * @throws PayrollRangeException si falta una fecha o el periodo termina antes de empezar
     */
    public PayrollPeriod(LocalDate start, LocalDate end, Empleado employee, UserPreferences settings)
            throws PayrollRangeException {
        if (start == null || end == null) {
            throw new PayrollRangeException("the period is not valid");
        }
        // The same start and end day is allowed, giving a period of 1 day.
        if (end.isBefore(start)) {
            throw new PayrollRangeException("payroll end before start");
        }
        this.start = start;
        this.end = end;
        this.employee = employee;
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public Empleado getEmployee() {
        return employee;
    }

    /** Los dias del periodo, contando el primero y el ultimo. */
    public int getDays() {
        // Both ends are included. For example, 1 to 14 gives 14, and a single day gives 1.
        return (int) ChronoUnit.DAYS.between(start, end) + 1;
    }

    /** Cada dia del periodo, en orden. */
    public List<LocalDate> getDates() {
        List<LocalDate> dates = new ArrayList<>();
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            dates.add(day);
        }
        return dates;
    }

    /** El periodo medido en semanas: sus dias entre 7. */
    public BigDecimal getWeeks() {
        // For example, 14 days give 2 and 10 days give about 1.43.
        return BigDecimal.valueOf(getDays()).divide(BigDecimal.valueOf(7), MathContext.DECIMAL64);
    }

    /**
     * El periodo medido en meses: cada dia vale 1 entre los dias de su mes, asi que un mes de calendario
     * completo vale exactamente 1.
     */
    public BigDecimal getMonths() {
        BigDecimal months = BigDecimal.ZERO;
        for (LocalDate day : getDates()) {
            // Each day adds 1 / (days in its month). For example, Feb 15 to Mar 15 with a 28-day
            // February adds 14/28 + 15/31.
            months = months.add(BigDecimal.ONE.divide(BigDecimal.valueOf(day.lengthOfMonth()), MathContext.DECIMAL64));
        }
        return months;
    }

    /** El inicio del primer dia, para las consultas por fecha y hora. */
    public Date getFrom() {
        // Uses the system default time zone. getUntil() uses the same zone, so the two limits
        // match.
        return Date.from(start.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** El inicio del dia siguiente al ultimo (limite exclusivo de las consultas por fecha y hora). */
    public Date getUntil() {
        return Date.from(end.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
