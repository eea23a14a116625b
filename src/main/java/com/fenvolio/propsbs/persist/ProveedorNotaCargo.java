/*
 * Maps a supplier debit note, a charge tied to a supplier and a company, and exposes it to payment
 * capture through NoteDocument. Persistent fields hold amount, paid amount, paid flag and status;
 * two transient fields carry capture-time state: whether the note is used in full, and the payment
 * form its application is recorded under. findPending loads a supplier's open notes and fills that
 * payment form; getBalance derives what is still owed. Equality and hashing use the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.payment.NoteDocument;
import com.fenvolio.propsbs.types.CashPaymentKind;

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
import jakarta.persistence.Transient;

/** Nota de cargo de un proveedor (aumenta lo que se le debe). */
@Entity
@Table(name = "proveedor_nota_cargo")
public class ProveedorNotaCargo implements Serializable, NoteDocument {

    /**
     * Generated by the database on insert; null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @Column(name = "monto")
    private BigDecimal monto;

    @Column(name = "monto_pagado")
    private BigDecimal montoPagado;

    /**
     * Stored separately from monto_pagado; findPending filters on this flag, not on the balance.
     */
    @Column(name = "pagada")
    private boolean pagada;

    /**
     * The lookups here match only the value 'active'; notes with any other status, or none, are
     * not listed.
     */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "observacion")
    private String observacion;

    /** Se usa completa en el pago que se captura (payment2.NoteSelectionDialog). */
    @Transient
    private boolean usedUp;

    /** La forma de pago con que se registra su aplicacion: compensacion. */
    @Transient
    private FormaDePago movimiento;

    public Integer getId() {
        return id;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    public void setProvider(Proveedor proveedor) {
        this.proveedor = proveedor;
    }

    public Empresa getCompany() {
        return empresa;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public BigDecimal getAmount() {
        return monto;
    }

    public void setAmount(BigDecimal monto) {
        this.monto = monto;
    }

    public BigDecimal getPaidAmount() {
        return montoPagado;
    }

    public void setPaidAmount(BigDecimal montoPagado) {
        this.montoPagado = montoPagado;
    }

    public boolean isPaid() {
        return pagada;
    }

    public void setPaid(boolean pagada) {
        this.pagada = pagada;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public String getObservation() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public String getProviderName() {
        return proveedor == null ? null : proveedor.getName();
    }

    /** Notas de cargo activas, las mas recientes primero. */
    public static List<ProveedorNotaCargo> listAll() throws AppException {
        // Filters on status only, so paid notes are included.
        return EntityQueries.list(ProveedorNotaCargo.class, "SELECT n FROM ProveedorNotaCargo n WHERE n.estatus = 'active'"
                + " ORDER BY n.fecha DESC");
    }

    /** Notas de cargo activas y no pagadas del proveedor en la empresa. */
    public static List<ProveedorNotaCargo> findPending(Proveedor provider, Empresa company) throws AppException {
        List<ProveedorNotaCargo> notes = EntityQueries.list(ProveedorNotaCargo.class, "SELECT n FROM ProveedorNotaCargo n WHERE n.proveedor = ?1"
                + " AND n.empresa = ?2 AND n.pagada = FALSE AND n.estatus = 'active' ORDER BY n.fecha", provider, company);
        // One COMPENSATION payment form is fetched and shared by every returned note; when nothing
        // matched, the lookup is skipped.
        FormaDePago compensation = notes.isEmpty() ? null : FormaDePago.of(CashPaymentKind.COMPENSATION);
        for (ProveedorNotaCargo note : notes) {
            // The field is transient, so notes loaded by listAll or another query keep a null
            // movement; only lists from findPending carry it.
            note.movimiento = compensation;
        }
        return notes;
    }

    /** La observacion de la nota. */
    @Override
    public String getDescription() {
        return observacion;
    }

    /** Lo que queda por pagar: monto menos lo pagado. */
    @Override
    public BigDecimal getBalance() {
        // A null amount counts as zero and a null paid amount as nothing paid: monto 500 with 200
        // paid gives 300, monto 500 with null paid gives 500, and a paid amount above monto gives
        // a negative balance.
        BigDecimal amount = monto == null ? BigDecimal.ZERO : monto;
        return montoPagado == null ? amount : amount.subtract(montoPagado);
    }

    @Override
    public void setApplied(boolean applied) {
        // Sets the transient usedUp flag only; nothing is stored in the database.
        this.usedUp = applied;
    }

    /** Se usa completa en el pago que se captura. */
    public boolean isUsedUp() {
        return usedUp;
    }

    @Override
    public FormaDePago getMovement() {
        return movimiento;
    }

    @Override
    public boolean equals(Object other) {
        // Unsaved notes (null id) compare unequal to every object.
        return other instanceof ProveedorNotaCargo && id != null && id.equals(((ProveedorNotaCargo) other).id);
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
