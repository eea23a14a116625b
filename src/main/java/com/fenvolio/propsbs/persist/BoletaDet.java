/*
 * Persists one pledged item of a boleta: its description and three separately stored amounts,
 * namely appraisal, loan and price. The class only reads them back and relates none of the amounts
 * to the others.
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

/** Prenda de una boleta de empeno. */
@Entity
@Table(name = "boleta_det")
public class BoletaDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of Boleta.detalles; the item's foreign key to its ticket is written from this
     * field.
     */
    @ManyToOne
    @JoinColumn(name = "boleta_id")
    private Boleta boleta;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "avaluo")
    private BigDecimal avaluo;

    /**
     * Loan amount for this item, stored on its own; nothing here adds it into the ticket's
     * prestamo.
     */
    @Column(name = "prestamo")
    private BigDecimal prestamo;

    @Column(name = "precio")
    private BigDecimal precio;

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return descripcion;
    }

    public BigDecimal getAppraisal() {
        return avaluo;
    }

    public BigDecimal getLoan() {
        return prestamo;
    }

    public BigDecimal getPrice() {
        return precio;
    }
    @Override
    public boolean equals(Object other) {
        // Equal only for matching non-null ids; an unsaved item equals no object.
        return other instanceof BoletaDet && id != null && id.equals(((BoletaDet) other).id);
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
