package com.fenvolio.propsbs.payroll.calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.EmpleadoTrabajo;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsbs.persist.NominaDet;
import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsbs.persist.PuestoBonoDia;
import com.fenvolio.propsbs.service.DayBonus;
import com.fenvolio.propsbs.service.NominaService;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.text.Inote;

/**
 * Calculo de la nomina de un empleado en un periodo, segun el tipo de salario de su puesto (cada subclase
 * pone el salario base). Lee la asistencia del periodo (tabla asistencia), el trabajo extra (empleado_trabajo)
 * y los abonos a sus prestamos (pago_prestamo_empleado), y arma las percepciones y deducciones:
 * <ul>
 * <li>salario: lo que dice la subclase (por horas, dias, semanas o meses), con el sueldo del empleado o, si
 * no tiene, el salario del puesto;</li>
 * <li>horas extra: las horas de cada dia por encima de las horas laborales del puesto, al salario de hora
 * extra del puesto (o a la hora del salario diario si no lo tiene);</li>
 * <li>dias extra: los dias trabajados por encima de los dias laborales del periodo, al salario de dia extra
 * (o al salario diario); no aplica al pago por hora;</li>
 * <li>bono de puntualidad: si trabajo y ninguna entrada paso la hora del puesto mas la tolerancia;</li>
 * <li>bono de productividad: si trabajo algun dia;</li>
 * <li>prima dominical: 25% del salario diario por domingo trabajado, si el puesto la paga;</li>
 * <li>bonos por dia: el bono del puesto para el dia de la semana de cada dia trabajado;</li>
 * <li>trabajo extra: los trabajos registrados al empleado en el periodo;</li>
 * <li>prestamo (deduccion): los abonos a sus prestamos hechos en el periodo.</li>
 * </ul>
 * Las horas de un dia son la suma de sus registros con salida, menos las horas de comida si el puesto no
 * tiene segunda entrada.
 */
public abstract class PayrollCalculator {

    public static final String PERCEPTION = "perception";
    public static final String DEDUCTION = "deduction";

    /** Prima dominical: 25% del salario diario por domingo trabajado (LFT, art. 71). */
    protected static final BigDecimal SUNDAY_BONUS_RATE = new BigDecimal("0.25");
    /** Horas de la jornada cuando el puesto no las dice. */
    protected static final int DEFAULT_LABOR_HOURS = 8;

    private static final BigDecimal SIXTY = BigDecimal.valueOf(60);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM");

    protected final Empleado employee;
    protected final Puesto post;
    protected final PayrollPeriod period;
    protected final Session session;

    private List<Asistencia> attendance = new ArrayList<>();
    private List<EmpleadoTrabajo> work = new ArrayList<>();
    /**
     * Rows in screen order. adjust() rewrites their amounts and may add one adjustment row at the
     * end.
     */
    private final List<NominaDet> entries = new ArrayList<>();
    /** El importe calculado de cada renglon de entries (antes de ajustar el total) */
    private final Map<NominaDet, BigDecimal> calculated = new IdentityHashMap<>();
    private NominaDet workEntry;
    private NominaDet adjustment;

    /** Horas trabajadas, incluidas las extra */
    protected BigDecimal hours = BigDecimal.ZERO;
    protected BigDecimal extraHours = BigDecimal.ZERO;
    /** Dias con asistencia */
    protected int days;
    /** Dias laborales del periodo segun el puesto */
    protected int expectedDays;
    protected int extraDays;
    protected int absences;
    protected int sundays;
    private BigDecimal dayBonus = BigDecimal.ZERO;
    private final TreeSet<LocalDate> lateDays = new TreeSet<>();
    private int openRecords;
    private BigDecimal loan = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;

    protected PayrollCalculator(Empleado employee, PayrollPeriod period, Session session) {
        this.employee = employee;
        // This can be null here. calculate() rejects a missing employee or post before reading
        // either.
        this.post = employee == null ? null : employee.getPosition();
        this.period = period;
        this.session = session;
    }

    /** Pone el salario base del tipo de pago (y la deduccion por faltas, si la hay). */
    protected abstract void addSalary();

    /** El salario de un dia, para la prima dominical y los dias y horas extra sin salario propio. */
    protected abstract BigDecimal dailySalary();

    /** Descuenta las faltas del salario del periodo: a cada dia laboral no trabajado, la parte que le toca. */
    protected void addAbsences(BigDecimal salary) {
        // The check on expectedDays avoids dividing by zero. For example, a salary of 1000 with 2
        // absences out of 5 expected days deducts 1000 × 2 / 5 = 400.
        if (absences > 0 && expectedDays > 0) {
            add(DEDUCTION, Inote.bundle.translate("absences") + " " + absences, salary
                    .multiply(BigDecimal.valueOf(absences)).divide(BigDecimal.valueOf(expectedDays), MathContext.DECIMAL64));
        }
    }

    /** El tipo de pago paga los dias trabajados de mas como dias extra. */
    protected boolean paysExtraDays() {
        return true;
    }

    /** El sueldo del empleado o, si no tiene, el salario de su puesto; en la unidad del tipo de pago. */
    protected BigDecimal rate() {
        // A salary of zero or less on the employee counts as not set, so the post salary applies.
        if (employee.getSalary() != null && employee.getSalary().signum() > 0) {
            return employee.getSalary();
        }
        return post.getSalary() == null ? BigDecimal.ZERO : post.getSalary();
    }

    /** Las horas de la jornada del puesto (8 si no las dice). */
    protected int laborHours() {
        Integer laborHours = post.getLaborHours();
        return laborHours == null || laborHours <= 0 ? DEFAULT_LABOR_HOURS : laborHours;
    }

    /** Calcula la nomina: lee la asistencia, el trabajo extra y los abonos, y arma los renglones. */
    public void calculate() throws AppException {
        if (employee == null || employee.getId() == null) {
            throw new AppException("select employee");
        }
        if (post == null) {
            throw new AppException("the employee has no post");
        }
        // Clears every counter first. Without this, a second calculate() on the same object would
        // add on top of the first.
        reset();
        attendance = Asistencia.findByPeriod(employee, null, period.getStart(), period.getEnd());
        // This must run before addSalary(), because addAbsences() reads absences and expectedDays,
        // which are set here.
        measureAttendance();
        // Fills work and loan. Both are read further down in this method.
        loadWorkAndLoans();

        addSalary();
        if (extraHours.signum() > 0) {
            // Without an extra-hour salary on the post, the rate is an hour of the daily salary.
            // For example, 300 / 8 hours = 37.50 an hour.
            BigDecimal hourRate = positive(post.getSalaryExtraHour()) ? post.getSalaryExtraHour()
                    : dailySalary().divide(BigDecimal.valueOf(laborHours()), MathContext.DECIMAL64);
            add(PERCEPTION, Inote.bundle.translate("extra hours") + " " + extraHours, extraHours.multiply(hourRate));
        }
        if (paysExtraDays() && extraDays > 0) {
            BigDecimal dayRate = positive(post.getSalaryExtraDay()) ? post.getSalaryExtraDay() : dailySalary();
            add(PERCEPTION, Inote.bundle.translate("extra days") + " " + extraDays,
                    dayRate.multiply(BigDecimal.valueOf(extraDays)));
        }
        // Requires at least one worked day. A single late check-in on any day cancels the bonus.
        if (days > 0 && lateDays.isEmpty() && positive(post.getPunctualityBonus())) {
            add(PERCEPTION, Inote.bundle.translate("punctuality bonus"), post.getPunctualityBonus());
        }
        if (days > 0 && positive(post.getProductivityBonus())) {
            add(PERCEPTION, Inote.bundle.translate("productivity bonus"), post.getProductivityBonus());
        }
        if (post.getSundayBonus() && sundays > 0) {
            // For example, a daily salary of 300 with 2 Sundays worked gives 300 × 0.25 × 2 = 150.
            add(PERCEPTION, Inote.bundle.translate("sunday bonus") + " " + sundays,
                    dailySalary().multiply(SUNDAY_BONUS_RATE).multiply(BigDecimal.valueOf(sundays)));
        }
        if (dayBonus.signum() > 0) {
            add(PERCEPTION, Inote.bundle.translate("day bonus"), dayBonus);
        }
        BigDecimal workTotal = BigDecimal.ZERO;
        // Jobs with no amount count as zero. Because the check below is signum() != 0, a negative
        // total still makes a perception row.
        for (EmpleadoTrabajo job : work) {
            workTotal = workTotal.add(job.getAmount() == null ? BigDecimal.ZERO : job.getAmount());
        }
        if (workTotal.signum() != 0) {
            // Stays null when there is no extra work, or when the total rounds to zero, because
            // add() then returns null.
            workEntry = add(PERCEPTION, Inote.bundle.translate("extra work") + " " + work.size(), workTotal);
        }
        if (loan.signum() > 0) {
            add(DEDUCTION, Inote.bundle.translate("loan payments"), loan);
        }
        // Taken before any adjust(), so it never includes the adjustment or any redistribution.
        total = sum(entries);
    }

    private void reset() {
        entries.clear();
        calculated.clear();
        work = new ArrayList<>();
        workEntry = null;
        adjustment = null;
        hours = BigDecimal.ZERO;
        extraHours = BigDecimal.ZERO;
        days = 0;
        expectedDays = 0;
        extraDays = 0;
        absences = 0;
        sundays = 0;
        dayBonus = BigDecimal.ZERO;
        lateDays.clear();
        openRecords = 0;
        loan = BigDecimal.ZERO;
        total = BigDecimal.ZERO;
    }

    /** Horas, dias, retardos, domingos y bonos por dia de la asistencia del periodo. */
    private void measureAttendance() throws AppException {
        Map<LocalDate, BigDecimal> worked = new TreeMap<>();
        Map<LocalDate, Integer> records = new HashMap<>();
        int tolerance = post.getTolerance() == null ? 0 : post.getTolerance();
        for (Asistencia record : attendance) {
            LocalDateTime in = record.getCheckIn();
            if (in == null) {
                continue;
            }
            LocalDate day = in.toLocalDate();
            // Counts per day in the order findByPeriod returns the records. The first record of a
            // day is checked against the post's in-hour, and every later one against the second
            // in-hour.
            int index = records.merge(day, 1, Integer::sum) - 1;
            LocalTime scheduled = index == 0 ? post.getInHour() : post.getSecondInHour();
            // Tolerance is in minutes. With an in-hour of 9:00 and a tolerance of 10, a check-in
            // at 9:10 is on time and 9:11 is late.
            if (scheduled != null && in.toLocalTime().isAfter(scheduled.plusMinutes(tolerance))) {
                lateDays.add(day);
            }
            BigDecimal time = BigDecimal.ZERO;
            LocalDateTime out = record.getCheckOut();
            // A record with no check-out adds zero hours, but its day still enters worked and so
            // counts toward days.
            if (out == null) {
                openRecords++;
            } else if (out.isAfter(in)) {
                // toMinutes() drops the seconds. For example, 8 h 30 min gives 510 / 60 = 8.5
                // hours. A check-out that is not after the check-in adds nothing.
                time = BigDecimal.valueOf(Duration.between(in, out).toMinutes()).divide(SIXTY, MathContext.DECIMAL64);
            }
            worked.merge(day, time, BigDecimal::add);
        }
        // The meal hours are taken once per day, and only when the post has no second entry (when
        // it has one, the gap between records already leaves the meal out).
        BigDecimal meal = !post.getSecondEntry() && post.getMealHours() != null ? post.getMealHours() : BigDecimal.ZERO;
        // Extra hours are counted only when the post itself states labor hours. The default of 8
        // from laborHours() applies only to the hour rate.
        Integer laborHours = post.getLaborHours();
        Map<Short, BigDecimal> bonuses = new HashMap<>();
        for (DayBonus bonus : PuestoBonoDia.toDayBonuses(post.getDayBonuses())) {
            if (bonus.getDay() != null && bonus.getAmount() != null) {
                // If two bonuses share a day of the week, the later one in the list wins.
                bonuses.put(bonus.getDay(), bonus.getAmount());
            }
        }
        for (Map.Entry<LocalDate, BigDecimal> day : worked.entrySet()) {
            // Never negative. For example, 9.5 hours with 1 meal hour and 8 labor hours gives 8.5
            // hours, of which 0.5 are extra.
            BigDecimal time = day.getValue().subtract(meal).max(BigDecimal.ZERO);
            hours = hours.add(time);
            if (laborHours != null && laborHours > 0) {
                extraHours = extraHours.add(time.subtract(BigDecimal.valueOf(laborHours)).max(BigDecimal.ZERO));
            }
            if (day.getKey().getDayOfWeek() == DayOfWeek.SUNDAY) {
                sundays++;
            }
            // Looks up the ISO day number, from Monday = 1 to Sunday = 7.
            BigDecimal bonus = bonuses.get((short) day.getKey().getDayOfWeek().getValue());
            if (bonus != null) {
                dayBonus = dayBonus.add(bonus);
            }
        }
        // Rounded only after summing the unrounded daily hours.
        hours = hours.setScale(2, RoundingMode.HALF_UP);
        extraHours = extraHours.setScale(2, RoundingMode.HALF_UP);
        // Distinct dates with at least one check-in, including days whose records have no
        // check-out.
        days = worked.size();
        expectedDays = expectedDays();
        // Only one of extraDays and absences can be above zero.
        extraDays = Math.max(0, days - expectedDays);
        absences = Math.max(0, expectedDays - days);
    }

    /**
     * Los dias laborales del periodo: los dias laborales del puesto por semana (o por mes, si son mas de 7)
     * en proporcion a los dias del periodo; sin dias laborales en el puesto, los trabajados.
     */
    private int expectedDays() {
        Integer laborDays = post.getLaborDays();
        // With no labor days on the post, the expected days equal the worked days, so there are
        // never absences or extra days.
        if (laborDays == null || laborDays <= 0) {
            return days;
        }
        // More than 7 labor days means days per month. For example, 6 a week over 14 days gives 2
        // × 6 = 12, and 26 a month over a full month gives 26.
        BigDecimal units = laborDays > 7 ? period.getMonths() : period.getWeeks();
        // Rounded half up and never more than the days in the period. For example, 5 a week over
        // 10 days gives 7.14, which becomes 7.
        int expected = units.multiply(BigDecimal.valueOf(laborDays)).setScale(0, RoundingMode.HALF_UP).intValue();
        return Math.min(expected, period.getDays());
    }

    /** El trabajo extra del periodo y los abonos a prestamos no cancelados hechos en el periodo. */
    private void loadWorkAndLoans() throws AppException {
        // A one-slot holder, because the lambda cannot assign a local variable.
        BigDecimal[] paid = new BigDecimal[1];
        AppContext.persistence.execute(em -> {
            // Re-read inside this persistence context, so the query parameters use an entity
            // managed by em.
            Empleado stored = em.find(Empleado.class, employee.getId());
            // A half-open range from the start of the first day up to, but not including, the
            // start of the day after the last.
            work = em.createQuery("SELECT t FROM EmpleadoTrabajo t WHERE t.empleado = ?1"
                    + " AND t.fecha >= ?2 AND t.fecha < ?3 ORDER BY t.fecha, t.id", EmpleadoTrabajo.class)
                    .setParameter(1, stored).setParameter(2, period.getFrom()).setParameter(3, period.getUntil())
                    .getResultList();
            Object sum = em.createQuery("SELECT SUM(p.importe) FROM PagoPrestamoEmpleado p"
                    + " WHERE p.prestamoEmpleado.empleado = ?1 AND p.fecha >= ?2 AND p.fecha < ?3"
                    + " AND (p.prestamoEmpleado.estatus IS NULL OR p.prestamoEmpleado.estatus <> 'canceled')")
                    .setParameter(1, stored).setParameter(2, period.getFrom()).setParameter(3, period.getUntil())
                    .getSingleResult();
            // SUM gives null when there are no rows. Going through toString() accepts whatever
            // numeric type the provider returns.
            paid[0] = sum == null ? BigDecimal.ZERO : new BigDecimal(sum.toString());
        });
        loan = paid[0].setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean positive(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    /** Agrega un renglon con el importe redondeado a centavos; no agrega importes en cero. */
    protected NominaDet add(String type, String description, BigDecimal amount) {
        // Rounds to cents. A row that rounds to zero is not added and gives null.
        BigDecimal rounded = amount.setScale(2, RoundingMode.HALF_UP);
        if (rounded.signum() == 0) {
            return null;
        }
        NominaDet entry = new NominaDet(description, type, rounded);
        entries.add(entry);
        calculated.put(entry, rounded);
        return entry;
    }

    /** Percepciones menos deducciones. */
    private static BigDecimal sum(List<?> rows) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object row : rows) {
            // Any type other than DEDUCTION is added as a perception. Each row must be a
            // NominaDet.
            NominaDet entry = (NominaDet) row;
            sum = DEDUCTION.equals(entry.getType()) ? sum.subtract(entry.getAmount()) : sum.add(entry.getAmount());
        }
        return sum;
    }

    /**
     * Reparte sobre las percepciones la diferencia entre el total capturado y el calculado, en proporcion a
     * su importe calculado (la ultima se lleva el redondeo). Sin percepciones que alcancen, la diferencia va
     * en un renglon de ajuste. Una diferencia de cero deja los importes calculados.
     */
    public void adjust(BigDecimal difference) {
        // Removes the previous adjustment row by identity, so repeated calls never pile up
        // adjustments.
        if (adjustment != null) {
            NominaDet previous = adjustment;
            entries.removeIf(entry -> entry == previous);
            adjustment = null;
        }
        BigDecimal perceptions = BigDecimal.ZERO;
        NominaDet last = null;
        for (NominaDet entry : entries) {
            // Restores every calculated amount first, so each call starts from the calculation and
            // not from the previous adjustment.
            entry.setAmount(calculated.get(entry));
            if (PERCEPTION.equals(entry.getType())) {
                perceptions = perceptions.add(entry.getAmount());
                last = entry;
            }
        }
        if (difference == null || difference.signum() == 0) {
            return;
        }
        BigDecimal target = perceptions.add(difference);
        // With no perceptions, or when the difference would make them negative, the whole
        // difference goes into one adjustment row instead.
        if (perceptions.signum() <= 0 || target.signum() < 0) {
            adjustment = new NominaDet(Inote.bundle.translate("adjustment"),
                    difference.signum() > 0 ? PERCEPTION : DEDUCTION, difference.abs().setScale(2, RoundingMode.HALF_UP));
            entries.add(adjustment);
            return;
        }
        BigDecimal spread = BigDecimal.ZERO;
        for (NominaDet entry : entries) {
            if (!PERCEPTION.equals(entry.getType())) {
                continue;
            }
            if (entry == last) {
                // The last perception gets the remainder, so the perceptions add up to exactly the
                // target despite rounding each share.
                entry.setAmount(target.subtract(spread).setScale(2, RoundingMode.HALF_UP));
            } else {
                // Each perception is scaled by target / perceptions. For example, rows of 600 and
                // 400 with a difference of 100 give a target of 1100: the first becomes 660 and
                // the last 1100 − 660 = 440.
                BigDecimal amount = calculated.get(entry).multiply(target)
                        .divide(perceptions, 2, RoundingMode.HALF_UP);
                entry.setAmount(amount);
                spread = spread.add(amount);
            }
        }
    }

    /**
     * Guarda la nomina del periodo con los renglones dados (los de la pantalla, ya ajustados); su importe es
     * la suma de percepciones menos deducciones.
     */
    public Nomina save(List<?> rows) throws AppException {
        List<NominaDet> details = new ArrayList<>();
        for (Object row : rows) {
            // Every row must be a NominaDet, or the cast fails.
            details.add((NominaDet) row);
        }
        String description = Inote.bundle.translate("payroll") + " " + employee.getName() + " "
                + period.getStart().format(DAY) + " - " + period.getEnd().format(DAY);
        return NominaService.instance.save(employee, period.getStart(), period.getEnd(), description, details, session);
    }

    public Empleado getEmployee() {
        return employee;
    }

    public PayrollPeriod getPeriod() {
        return period;
    }

    /** El total calculado: percepciones menos deducciones, sin ajuste. */
    public BigDecimal getTotal() {
        return total;
    }

    /** Los abonos a prestamos del periodo, que se descuentan. */
    public BigDecimal getLoan() {
        return loan;
    }

    /** Las percepciones y deducciones, con el ajuste del total si lo hay. */
    public List<NominaDet> getEntries() {
        return entries;
    }

    /** Los registros de asistencia del periodo. */
    public List<Asistencia> getAttendance() {
        return attendance;
    }

    /** Los trabajos extra del periodo. */
    public List<EmpleadoTrabajo> getWork() {
        return work;
    }

    /** El renglon del trabajo extra; null si no hubo. */
    public NominaDet getWorkEntry() {
        return workEntry;
    }

    public BigDecimal getHours() {
        return hours;
    }

    public BigDecimal getExtraHours() {
        return extraHours;
    }

    public Integer getDays() {
        return days;
    }

    public Integer getExtraDays() {
        // Gives 0 for a pay type that does not pay extra days, even though extraDays was counted.
        return paysExtraDays() ? extraDays : 0;
    }

    /** Retardos, faltas y registros sin salida del periodo; vacio si no hubo. */
    public String getNote() {
        List<String> notes = new ArrayList<>();
        if (!lateDays.isEmpty()) {
            List<String> dates = new ArrayList<>();
            for (LocalDate day : lateDays) {
                dates.add(day.format(DAY));
            }
            notes.add(Inote.bundle.translate("late arrivals") + ": " + String.join(", ", dates));
        }
        if (absences > 0) {
            notes.add(Inote.bundle.translate("absences") + ": " + absences);
        }
        if (openRecords > 0) {
            notes.add(Inote.bundle.translate("records without check out") + ": " + openRecords);
        }
        // An empty string when there were no late arrivals, absences or open records.
        return String.join("; ", notes);
    }
}
