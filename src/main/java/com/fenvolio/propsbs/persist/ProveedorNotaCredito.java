/*
 * Maps a supplier credit note, tied to a supplier and a company, and presents it as a payable
 * document: getSaleContext gives the supplier as counterparty and getTotal the note amount.
 * Proveedor.findAccountLines reads the same table to list notes not yet fully paid, taking monto
 * as total and monto_pagado as paid. find loads by primary key and listAll returns active notes.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.payable.PayableDocument;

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

/** Nota de credito de un proveedor (disminuye lo que se le debe). */
@Entity
@Table(name = "proveedor_nota_credito")
public class ProveedorNotaCredito implements Serializable, PayableDocument {

    /**
     * Generated on insert; null until the note is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    /**
     * The note belongs to a company, not a branch; the accounts-payable query in Proveedor joins
     * every sucursal of this empresa, so one note appears once per branch.
     */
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
     * Together with estatus, this flag keeps a note in the accounts-payable list: it shows while
     * pagada is false and estatus is not 'canceled', a null pagada or estatus counting as not paid
     * and not canceled.
     */
    @Column(name = "pagada")
    private boolean pagada;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "observacion")
    private String observacion;

    public Integer getId() {
        return id;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    /** El proveedor, contraparte a la que se paga el documento. */
    public Proveedor getSaleContext() {
        // Returns the same supplier as getProvider; Proveedor implements SaleContext.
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

    /** El monto de la nota, total del documento por pagar. */
    public BigDecimal getTotal() {
        // Same value as getAmount; a null amount is returned as null, not zero.
        return monto;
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

    public static ProveedorNotaCredito find(Integer id) throws AppException {
        return EntityQueries.find(ProveedorNotaCredito.class, id);
    }

    /** Notas de credito activas, las mas recientes primero. */
    public static List<ProveedorNotaCredito> listAll() throws AppException {
        // Filters on status only, so paid notes remain in the list.
        return EntityQueries.list(ProveedorNotaCredito.class, "SELECT n FROM ProveedorNotaCredito n WHERE n.estatus = 'active'"
                + " ORDER BY n.fecha DESC");
    }

    @Override
    public boolean equals(Object other) {
        // Unsaved notes (null id) compare unequal to every object.
        return other instanceof ProveedorNotaCredito && id != null && id.equals(((ProveedorNotaCredito) other).id);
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
