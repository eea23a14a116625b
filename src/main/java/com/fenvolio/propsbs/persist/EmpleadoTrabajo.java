/*
 * Maps one piece of work recorded for an employee, with its date, description, amount and the user
 * who entered it. Setters fill the row before it is saved and getters read it back. There is no
 * getter for the employee link.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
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

/** Trabajo (destajo) registrado a un empleado para su nomina. */
@Entity
@Table(name = "empleado_trabajo")
public class EmpleadoTrabajo implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    /**
     * This is a DATE column, so only the day of the work is kept, not the time.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "importe")
    private BigDecimal importe;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getDescription() {
        return descripcion;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setEmployee(Empleado empleado) {
        this.empleado = empleado;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash rest only on the generated id. Before the row is persisted id is null,
        // so equals returns false for every argument and hashCode is 0.
        return other instanceof EmpleadoTrabajo && id != null && id.equals(((EmpleadoTrabajo) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id, or the text null for an unsaved row.
        return String.valueOf(id);
    }
}
