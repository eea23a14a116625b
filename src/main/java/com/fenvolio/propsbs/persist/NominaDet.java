/*
 * Maps nomina_det, one perception or deduction line of a payroll, with a description, a type
 * string and an amount. A line is built with the three-argument constructor and then tied to its
 * payroll with setNomina. That call sets the owning side of Nomina's detail list.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Percepcion o deduccion de una nomina. */
@Entity
@Table(name = "nomina_det")
public class NominaDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "nomina_id")
    private Nomina nomina;

    @Column(name = "descripcion")
    private String descripcion;

    /** "perception" o "deduction" */
    @Column(name = "tipo")
    private String tipo;

    @Column(name = "importe")
    private BigDecimal importe;

    /**
     * JPA uses this no-argument constructor to build instances loaded from the database.
     */
    public NominaDet() {
    }

    /**
     * Leaves nomina and id null. The type has no setter, so outside JPA it is set only here.
     */
    public NominaDet(String descripcion, String tipo, BigDecimal importe) {
        this.descripcion = descripcion;
        this.tipo = tipo;
        this.importe = importe;
    }

    public Integer getId() {
        return id;
    }

    public void setNomina(Nomina nomina) {
        this.nomina = nomina;
    }

    public String getDescription() {
        return descripcion;
    }

    public String getType() {
        return tipo;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only, so lines not yet saved never compare equal.
        return other instanceof NominaDet && id != null && id.equals(((NominaDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
