package com.fenvolio.propsbs.attendance;

import java.time.LocalDate;

/** Un dia de la semana de asistencia: la columna del dia en la asistencia semanal. */
public class WorkDay {

    private final LocalDate date;

    public WorkDay(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * Two days are equal when they hold the same date. A day with a null date never compares
     * equal, and its hash is 0.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof WorkDay && date != null && date.equals(((WorkDay) other).date);
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(date);
    }
}
