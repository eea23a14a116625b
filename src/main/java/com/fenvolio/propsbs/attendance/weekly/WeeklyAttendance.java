package com.fenvolio.propsbs.attendance.weekly;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.attendance.AttendanceRecord;
import com.fenvolio.propsbs.attendance.WorkDay;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.model.records.EntrySource;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.Sucursal;

/**
 * La asistencia de un empleado en una semana (lunes a domingo): sus registros por dia. Un empleado con
 * dos entradas en un dia ocupa dos renglones de la asistencia semanal ({@link #getCount()}).
 */
public class WeeklyAttendance implements EntrySource {

    private final Empleado employee;
    private final Sucursal branch;
    private LocalDate start;
    private LocalDate end;
    private final List<Asistencia> records = new ArrayList<>();

    /**
     * Lee los registros del empleado entre los dias dados.
     *
     * @param branch la sucursal de la semana: solo cuentan los empleados de esa sucursal (o sin sucursal);
     *               null: todos
     */
    public WeeklyAttendance(LocalDate start, LocalDate end, Empleado employee, Sucursal branch) throws AppException {
        this.employee = employee;
        this.branch = branch;
        reload(start, end);
    }

    @Override
    public void reload(LocalDate start, LocalDate end) throws AppException {
        this.start = start;
        this.end = end;
        // The query runs before clearing, so if findByPeriod throws, the records of the previous
        // period stay in place.
        List<Asistencia> found = Asistencia.findByPeriod(employee, branch, start, end);
        records.clear();
        records.addAll(found);
    }

    @Override
    public Empleado getEmployee() {
        return employee;
    }

    @Override
    public LocalDate getWeekStart() {
        return start;
    }

    /** Renglones que ocupa el empleado: el mayor numero de registros en un mismo dia (0 sin registros). */
    public int getCount() {
        // Walks every day from start to end, both included. Two check-ins on one day and one on
        // the others gives 2.
        int count = 0;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            count = Math.max(count, recordsOf(day).size());
        }
        return count;
    }

    @Override
    public AttendanceRecord getRecord(Integer index, WorkDay day) {
        if (index == null || day == null || day.getDate() == null) {
            return null;
        }
        // The index is the position among that day's records, in the order they sit in the list.
        List<Asistencia> ofDay = recordsOf(day.getDate());
        return index >= 0 && index < ofDay.size() ? ofDay.get(index) : null;
    }

    private List<Asistencia> recordsOf(LocalDate day) {
        List<Asistencia> ofDay = new ArrayList<>();
        for (Asistencia record : records) {
            if (day.equals(record.getDate())) {
                ofDay.add(record);
            }
        }
        return ofDay;
    }

    @Override
    public List<Asistencia> getRecords() {
        // This returns a copy, so changes to it do not reach this attendance.
        return new ArrayList<>(records);
    }

    @Override
    public void addRecord(Asistencia record) {
        if (record == null) {
            return;
        }
        // A record already present (by equals) is replaced in place, not added twice.
        int index = records.indexOf(record);
        if (index >= 0) {
            records.set(index, record);
        } else {
            records.add(record);
        }
        // Orders by check-in time, with records lacking one last. The stable sort keeps equal
        // times in their order, and this order fixes the row index that getRecord uses.
        records.sort(Comparator.comparing(Asistencia::getCheckIn, Comparator.nullsLast(Comparator.naturalOrder())));
    }

    @Override
    public boolean isPayrollClosed(LocalDate date) throws AppException {
        // A null date counts as not closed.
        if (date == null) {
            return false;
        }
        // One-element array because the lambda cannot assign a local variable.
        long[] count = new long[1];
        // Closed when a payroll of this employee that is not canceled covers the date, with both
        // bounds inclusive.
        AppContext.persistence.execute(em -> count[0] = ((Number) em.createQuery("SELECT COUNT(n) FROM Nomina n"
                + " WHERE n.empleado = ?1 AND n.estatus <> 'canceled' AND n.fechaInicio <= ?2 AND n.fechaFin >= ?2")
                .setParameter(1, employee).setParameter(2, date).getSingleResult()).longValue());
        return count[0] > 0;
    }
}
