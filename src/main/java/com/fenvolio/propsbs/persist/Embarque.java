/*
 * Maps one delivery record tied to a sale: the sale, the delivery timestamp and a note. The fields
 * are set through the public constructor, and this class offers no setters for them.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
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

/** Embarque (envio a domicilio) de una venta. */
@Entity
@Table(name = "embarque")
public class Embarque implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_entrega")
    private Date fechaEntrega;

    @Column(name = "nota")
    private String nota;

    public Integer getId() {
        return id;
    }

    public Venta getSale() {
        return venta;
    }

    public Date getDeliveryDate() {
        return fechaEntrega;
    }

    public String getNote() {
        return nota;
    }

    /** Un embarque nuevo (sin guardar) de la venta. */
    public Embarque(Venta venta, Date fechaEntrega, String nota) {
        // The id stays null until the row is persisted, because it comes from an identity column.
        this.venta = venta;
        this.fechaEntrega = fechaEntrega;
        this.nota = nota;
    }

    /**
     * No-argument constructor for JPA, which creates instances before filling their fields from a
     * row.
     */
    protected Embarque() {
    }

    @Override
    public boolean equals(Object other) {
        // Equality is id-based: before persisting, equals returns false for every argument and
        // hashCode is 0.
        return other instanceof Embarque && id != null && id.equals(((Embarque) other).id);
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
