/*
 * Maps a check record of bank, number, amount, dates and owning company, filled in through
 * setters. Only the id and amount have getters, and toString shows the id. Equality and hash rest
 * on the database id.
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

/** Cheque recibido o emitido como forma de pago. */
@Entity
@Table(name = "cheque")
public class Cheque implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "numero")
    private Integer numero;

    @Column(name = "banco")
    private String banco;

    @Column(name = "importe")
    private BigDecimal importe;

    /**
     * TIMESTAMP keeps the time of day for the issue date, while fechaCobro below is mapped as DATE
     * and keeps only the day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_cobro")
    private Date fechaCobro;

    @Column(name = "observacion")
    private String observacion;

    /**
     * Free text, with no check here on which values are allowed.
     */
    @Column(name = "tipo_tercero")
    private String tipoTercero;

    @Column(name = "activo")
    private boolean activo;

    /**
     * Many checks belong to one company through empresa_id.
     */
    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    public Integer getId() {
        return id;
    }

    public void setBank(String banco) {
        this.banco = banco;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setCollectDate(Date fechaCobro) {
        this.fechaCobro = fechaCobro;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setPartyType(String tipoTercero) {
        this.tipoTercero = tipoTercero;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }
    /**
     * Takes a primitive int and autoboxes it into the Integer field, so this setter cannot set the
     * number back to null.
     */
    public void setNumber(int numero) {
        this.numero = numero;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Cheque && id != null && id.equals(((Cheque) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" while the id is still unassigned, that is, before the
        // insert.
        return String.valueOf(id);
    }
}
