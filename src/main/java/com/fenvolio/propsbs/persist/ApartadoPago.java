/*
 * Persists the amount of one payment credited to one apartado. Many of these rows may reference
 * the same Pago or the same Apartado, and the amount is stored as given, apart from the payment's
 * own figures.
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

/** Abono (pago) aplicado a un apartado. */
@Entity
@Table(name = "apartado_pago")
public class ApartadoPago implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "apartado_id")
    private Apartado apartado;

    @ManyToOne
    @JoinColumn(name = "pago_id")
    private Pago pago;

    @Column(name = "importe")
    private BigDecimal importe;

    public ApartadoPago() {
    }

    /** Lo que un pago abona al apartado. */
    public ApartadoPago(Apartado apartado, Pago pago, BigDecimal importe) {
        // No validation happens here; the id stays null until the row is persisted.
        this.apartado = apartado;
        this.pago = pago;
        this.importe = importe;
    }

    public Integer getId() {
        return id;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public Apartado getApartado() {
        return apartado;
    }
    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are non-null and match, so unsaved rows equal no object.
        return other instanceof ApartadoPago && id != null && id.equals(((ApartadoPago) other).id);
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
