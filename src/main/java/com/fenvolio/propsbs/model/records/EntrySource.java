package com.fenvolio.propsbs.model.records;

import java.time.LocalDate;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.attendance.AttendanceRecord;
import com.fenvolio.propsbs.attendance.WorkDay;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;

/**
 * Los registros de asistencia de un empleado en una semana, como los lee un renglon de la asistencia
 * semanal (lo implementa {@link com.fenvolio.propsbs.attendance.weekly.WeeklyAttendance}).
 */
public interface EntrySource {

    /** El empleado. */
    Empleado getEmployee();

    /** El lunes de la semana. */
    LocalDate getWeekStart();

    /**
     * El registro numero {@code index} (0 el primero, por hora de entrada) del dia; null si el dia tiene
     * menos registros.
     */
    AttendanceRecord getRecord(Integer index, WorkDay day);

    /** Todos los registros de la semana, por hora de entrada. */
    List<Asistencia> getRecords();

    /** Agrega un registro ya guardado, o reemplaza el que tiene su mismo id. */
    void addRecord(Asistencia record);

    /** Vuelve a leer los registros del empleado entre los dias dados. */
    void reload(LocalDate start, LocalDate end) throws AppException;

    /** El dia ya se pago en una nomina activa del empleado: su asistencia ya no se modifica. */
    boolean isPayrollClosed(LocalDate date) throws AppException;
}
