/*
 * Maps a payment-form catalogue row, with an active flag and flags for the documents where the
 * form is offered, and provides lookups over it. Lists are ordered by clave. findAll and
 * listForCfdi return only active rows, while listAll includes inactive ones. A Kind is resolved to
 * its row through of, and the other Kind-taking finders call of.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Forma de pago (catalogo del SAT) con los documentos en que se ofrece. */
@Entity
@Table(name = "forma_de_pago")
@NamedQueries({
    @NamedQuery(name = "FormaDePago.findById",
            query = "SELECT x FROM FormaDePago x WHERE x.id = :id"),
    @NamedQuery(name = "FormaDePago.findByNombreLike",
            query = "SELECT x FROM FormaDePago x WHERE UPPER(x.nombre) LIKE UPPER(:nombre) ORDER BY x.nombre")
})
public class FormaDePago implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "alias")
    private String alias;

    /** Clave del catalogo de formas de pago del SAT (01 efectivo, 02 cheque, ...) */
    @Column(name = "clave")
    private String clave;

    @Column(name = "nombre")
    private String nombre;

    /** Activa */
    @Column(name = "estatus")
    private boolean estatus;

    // Among these offered-on flags, listForCfdi filters on enFactura.
    @Column(name = "en_venta")
    private boolean enVenta;

    @Column(name = "en_nota_credito")
    private boolean enNotaCredito;

    @Column(name = "en_factura")
    private boolean enFactura;

    public Integer getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getCode() {
        return clave;
    }

    public String getName() {
        return nombre;
    }

    public boolean getStatus() {
        return estatus;
    }

    public boolean isOnSale() {
        return enVenta;
    }

    public boolean isOnCreditNote() {
        return enNotaCredito;
    }

    /** Es efectivo (clave "01"): el renglon que da el cambio. */
    public boolean isCash() {
        // The constant comes first, so a null clave gives false.
        return "01".equals(clave);
    }

    public boolean isOnBill() {
        return enFactura;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCode(String clave) {
        this.clave = clave;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public void setStatus(boolean estatus) {
        this.estatus = estatus;
    }

    public void setOnSale(boolean enVenta) {
        this.enVenta = enVenta;
    }

    public void setOnCreditNote(boolean enNotaCredito) {
        this.enNotaCredito = enNotaCredito;
    }

    public void setOnBill(boolean enFactura) {
        this.enFactura = enFactura;
    }

    public static FormaDePago findById(int id) throws AppException {
        return EntityQueries.find(FormaDePago.class, id);
    }

    /** Las formas de pago activas. */
    public static List<FormaDePago> findAll() throws AppException {
        return EntityQueries.list(FormaDePago.class,
                "SELECT f FROM FormaDePago f WHERE f.estatus = TRUE ORDER BY f.clave");
    }

    // Gives the same result as findAll.
    public static List<FormaDePago> getAll() throws AppException {
        return findAll();
    }

    /** Todas las formas de pago, activas o no. */
    public static List<FormaDePago> listAll() throws AppException {
        return EntityQueries.list(FormaDePago.class, "SELECT f FROM FormaDePago f ORDER BY f.clave");
    }

    /**
     * Clase de forma de pago (la enumeracion CashPaymentKind) identificada por la
     * clave del SAT de su forma de pago.
     */
    public interface Kind {
        /**
         * The returned code is compared exactly with clave, so it must use the catalogue's text
         * form, leading zero included.
         */
        String getCode();
    }

    /** La forma de pago de esa clase (por su clave del SAT), o null. */
    public static FormaDePago of(Kind kind) throws AppException {
        // When several rows share the clave, the lowest id wins. A null kind throws before the
        // query runs.
        return EntityQueries.first(FormaDePago.class, "SELECT f FROM FormaDePago f WHERE f.clave = ?1 ORDER BY f.id",
                kind.getCode());
    }

    // Delegates to of, like the four finders that follow.
    public static FormaDePago find(Kind kind) throws AppException {
        return of(kind);
    }

    public static FormaDePago findByKind(Kind kind) throws AppException {
        return of(kind);
    }

    public static FormaDePago byKind(Kind kind) throws AppException {
        return of(kind);
    }

    public static FormaDePago forKind(Kind kind) throws AppException {
        return of(kind);
    }

    public static FormaDePago forType(Kind kind) throws AppException {
        return of(kind);
    }

    /** Las formas de pago activas que se ofrecen en las facturas (CFDI). */
    public static List<FormaDePago> listForCfdi() throws AppException {
        // Both flags must be true, so inactive forms are left out even when marked for invoices.
        return EntityQueries.list(FormaDePago.class,
                "SELECT f FROM FormaDePago f WHERE f.estatus = TRUE AND f.enFactura = TRUE ORDER BY f.clave");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are set and match, so unsaved rows equal nothing.
        return other instanceof FormaDePago && id != null && id.equals(((FormaDePago) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the name, which is null when it was never set.
        return nombre;
    }
}
