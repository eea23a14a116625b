package com.fenvolio.propsbs.attendance;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Un registro de asistencia: la entrada y la salida de un empleado en un dia (lo implementa
 * {@link com.fenvolio.propsbs.persist.Asistencia}). Lo muestran la asistencia semanal y la nomina.
 */
public interface AttendanceRecord {

    /** El dia de la entrada. */
    LocalDate getDate();

    /** La hora de entrada. */
    LocalDateTime getCheckIn();

    /** La hora de salida; null si el empleado no ha salido. */
    LocalDateTime getCheckOut();

    /** La observacion o incidencia del registro; null si no tiene. */
    String getObservation();

    /** Alias de {@link #getObservation()}: la asistencia semanal marca en rojo los dias con incidencia. */
    String getIncident();
}
