package com.fenvolio.propsbs.benefits;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.EmpleadoPrestacion;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.types.BenefitType;

/**
 * Calculo y alta de una prestacion de un empleado. El aguinaldo son 15 dias de salario por año, proporcional a
 * los dias del periodo: del 1 de enero (o del ingreso, o del dia siguiente al ultimo aguinaldo pagado) al 31
 * de diciembre del año en curso. El salario diario es el semanal entre 7.
 */
public class BenefitCalculator {

    /** Dias de salario del aguinaldo de un año completo. */
    public static final int CHRISTMAS_BONUS_DAYS = 15;
    /**
     * Divisor of every proration. A leap year's 366 days give slightly more than a full year.
     */
    private static final BigDecimal YEAR_DAYS = BigDecimal.valueOf(365);

    private final Empleado employee;
    private final BenefitType type;

    public BenefitCalculator(Empleado employee, BenefitType type) {
        this.employee = employee;
        this.type = type;
    }

    private static LocalDate local(Date date) {
        // Both conversions use the system default zone, so a Date keeps its calendar day only
        // under that zone.
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date date(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** La fecha de ingreso del empleado. */
    public Date getAdmissionDate() {
        return employee.getAdmissionDate();
    }

    /**
     * El periodo que toca pagar ahora (sin guardar): del 1 de enero del año en curso, o de una fecha
     * posterior (el ingreso, el dia siguiente al fin del ultimo pago de esta prestacion), al 31 de diciembre.
     */
    public EmpleadoPrestacion getCurrentBenefit() throws AppException {
        LocalDate today = LocalDate.now();
        LocalDate start = today.withDayOfYear(1);
        LocalDate end = today.withMonth(12).withDayOfMonth(31);
        LocalDate admission = local(employee.getAdmissionDate());
        if (admission != null && admission.isAfter(start)) {
            start = admission;
        }
        List<EmpleadoPrestacion> paid = EmpleadoPrestacion.findByEmployee(employee, type.getKey());
        // The first record returned is taken as the last payment.
        LocalDate paidEnd = paid.isEmpty() ? null : local(paid.get(0).getEndDate());
        // Start moves past a payment ending inside the period. Paid through June 30 gives July 1
        // to December 31. A payment ending on December 31 leaves start unchanged, and register
        // then rejects the overlap.
        if (paidEnd != null && !paidEnd.isBefore(start) && paidEnd.isBefore(end)) {
            start = paidEnd.plusDays(1);
        }
        EmpleadoPrestacion benefit = new EmpleadoPrestacion();
        benefit.setEmployee(employee);
        benefit.setType(type.getKey());
        benefit.setStartDate(date(start));
        benefit.setEndDate(date(end));
        return benefit;
    }

    /** Dias del periodo, contando el primero y el ultimo; 0 sin periodo. */
    private static long days(Date start, Date end) {
        if (start == null || end == null || local(end).isBefore(local(start))) {
            return 0;
        }
        // Both ends count: January 1 to January 31 is 31 days, and a full non-leap year is 365.
        return ChronoUnit.DAYS.between(local(start), local(end)) + 1;
    }

    /** Años del periodo: sus dias entre 365 (2 decimales). */
    public BigDecimal calculateYears(Date start, Date end) {
        // Example: 181 days / 365 = 0.4959, which rounds to 0.50.
        return BigDecimal.valueOf(days(start, end)).divide(YEAR_DAYS, 2, RoundingMode.HALF_UP);
    }

    /** Años cumplidos de antiguedad del empleado (desde su ingreso) al dia dado. */
    public int calculateYearsOld(Date end) {
        LocalDate admission = local(employee.getAdmissionDate());
        if (admission == null || end == null || local(end).isBefore(admission)) {
            return 0;
        }
        // Only completed years count: one day short of the anniversary counts one year less.
        return Period.between(admission, local(end)).getYears();
    }

    /** El salario diario: el semanal entre 7. */
    public BigDecimal calculateDailySalary(BigDecimal weeklySalary) {
        // Rounded to cents before any multiplication: 1000 / 7 = 142.857 becomes 142.86, and the
        // bonus is built on 142.86.
        return weeklySalary.divide(BigDecimal.valueOf(7), 2, RoundingMode.HALF_UP);
    }

    /** La prestacion del periodo: 15 dias de salario diario por los dias del periodo entre 365. */
    public BigDecimal calculateBonus(BigDecimal weeklySalary, Date start, Date end) {
        // Example: a weekly 700 gives a daily 100.00. Then 181 days yield 100 * 15 * 181 / 365 =
        // 743.84, and a full 365-day year gives 1500.00.
        return calculateDailySalary(weeklySalary).multiply(BigDecimal.valueOf(CHRISTMAS_BONUS_DAYS))
                .multiply(BigDecimal.valueOf(days(start, end))).divide(YEAR_DAYS, 2, RoundingMode.HALF_UP);
    }

    /**
     * Guarda la prestacion del periodo, calculada con el salario semanal, a nombre del usuario de la sesion.
     * No se paga dos veces un mismo dia: el periodo no puede cruzarse con uno ya pagado.
     */
    public EmpleadoPrestacion register(BigDecimal weeklySalary, Date start, Date end) throws AppException {
        if (employee == null || employee.getId() == null) {
            throw new AppException("select employee");
        }
        if (weeklySalary == null || weeklySalary.signum() <= 0) {
            throw new AppException("the salary must be greater than zero");
        }
        if (start == null || end == null || local(end).isBefore(local(start))) {
            throw new AppException("the period is not valid");
        }
        for (EmpleadoPrestacion paid : EmpleadoPrestacion.findByEmployee(employee, type.getKey())) {
            // Overlap test with inclusive ends: sharing even one day with a paid period rejects
            // the new one. Payments missing a date are ignored.
            if (paid.getStartDate() != null && paid.getEndDate() != null
                    && !local(paid.getStartDate()).isAfter(local(end)) && !local(paid.getEndDate()).isBefore(local(start))) {
                throw new AppException("the benefit of the period was already paid");
            }
        }
        // The amount is computed before the unit of work, from the dates as given.
        BigDecimal amount = calculateBonus(weeklySalary, start, end);
        // The user comes from AppContext.current, not from a session passed in.
        Usuario user = AppContext.current.user;
        EmpleadoPrestacion[] saved = new EmpleadoPrestacion[1];
        AppContext.persistence.execute(em -> {
            EmpleadoPrestacion benefit = new EmpleadoPrestacion();
            benefit.setEmployee(em.find(Empleado.class, employee.getId()));
            benefit.setType(type.getKey());
            benefit.setCreatedAt(new Date());
            // Stored at the start of the day in the default zone, which drops any time of day.
            benefit.setStartDate(date(local(start)));
            benefit.setEndDate(date(local(end)));
            benefit.setAmount(amount);
            benefit.setUser(user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId()));
            em.persist(benefit);
            saved[0] = benefit;
        });
        return saved[0];
    }
}
