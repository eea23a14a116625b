package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Registro de entrada y salida de un empleado. */
@Entity
@Table(name = "asistencia")
public class Asistencia implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "entrada")
    private Date entrada;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "salida")
    private Date salida;

    @Column(name = "incidencia")
    private String incidencia;

    public Integer getId() {
        return id;
    }

    public String getIncident() {
        return incidencia;
    }
    private static LocalDateTime local(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public LocalDateTime getCheckIn() {
        return local(entrada);
    }

    public LocalDateTime getDateTime() {
        return local(entrada);
    }

    public LocalDateTime getEntryTime() {
        return local(entrada);
    }

    public LocalDateTime getCheckOut() {
        return local(salida);
    }

    public LocalDateTime getExitTime() {
        return local(salida);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asistencia && id != null && id.equals(((Asistencia) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
