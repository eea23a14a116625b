/*
 * Maps the pago table: a payment taken from a client, with type, folio, concept, total, company,
 * branch, user, an electronic-invoice flag and a cancellation timestamp, plus cascaded lists of
 * VentaPago and ApartadoPago links. Static helpers load one payment or all of them. find and sum
 * report the day's uncancelled 'sale payment' rows by putting the shared FROM/WHERE fragment
 * CREDIT_PAYMENTS behind either a row projection or a SUM. Both take a day and an optional user
 * and run on the EntityManagerFactory passed in.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Pago recibido de un cliente (venta, abono, apartado, anticipo...). */
@Entity
@Table(name = "pago")
public class Pago implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /** "sale", "sale payment", "debit note", "separate", "advance"... */
    @Column(name = "tipo")
    private String tipo;

    @Column(name = "folio")
    private Integer folio;

    @Column(name = "concepto")
    private String concepto;

    @Column(name = "total")
    private BigDecimal total;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    /** Tiene comprobante fiscal (CFDI) */
    @Column(name = "electronico")
    private Boolean electronico;

    /** null mientras no se cancela */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_cancelacion")
    private Date fechaCancelacion;

    /**
     * mappedBy makes VentaPago own the foreign key, so a link reaches the database only when its
     * own pago field is set; cascade ALL persists and removes the links together with the payment.
     */
    @OneToMany(mappedBy = "pago", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<VentaPago> ventaPagos = new ArrayList<>();

    /**
     * Same ownership and cascade rules as ventaPagos, applied to ApartadoPago links.
     */
    @OneToMany(mappedBy = "pago", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ApartadoPago> apartadoPagos = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getType() {
        return tipo;
    }

    public Integer getFolio() {
        return folio;
    }

    public String getConcept() {
        return concepto;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Alias of getTotal; both return the total column.
     */
    public BigDecimal getAmount() {
        return total;
    }

    public Cliente getClient() {
        return cliente;
    }

    /**
     * Alias of getClient.
     */
    public Cliente getCliente() {
        return cliente;
    }

    public Empresa getCompany() {
        return empresa;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Boolean getElectronic() {
        return electronico;
    }

    public Date getCancellation() {
        return fechaCancelacion;
    }

    public void setCancellation(Date fechaCancelacion) {
        this.fechaCancelacion = fechaCancelacion;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setConcept(String concepto) {
        this.concepto = concepto;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public List<VentaPago> getVentaPagos() {
        return ventaPagos;
    }

    public List<VentaPago> getSalePayments() {
        return ventaPagos;
    }

    public List<ApartadoPago> getApartadoPagos() {
        return apartadoPagos;
    }

    /**
     * Starts with a space so it can be appended straight after a SELECT list. ?1 and ?2 bound
     * fecha in a half-open window, so a payment stamped exactly at ?2 belongs to the next window.
     * Cancelled payments (non-null fechaCancelacion) and every type other than 'sale payment' are
     * left out.
     */
    private static final String CREDIT_PAYMENTS = " FROM Pago p WHERE p.tipo = 'sale payment'"
            + " AND p.fechaCancelacion IS NULL AND p.fecha >= ?1 AND p.fecha < ?2";

    public static Pago findById(int id) throws AppException {
        return EntityQueries.find(Pago.class, id);
    }

    /** Todos los pagos, los mas recientes primero. */
    public static List<Pago> listAll() throws AppException {
        return EntityQueries.list(Pago.class, "SELECT p FROM Pago p ORDER BY p.fecha DESC, p.id DESC");
    }

    /** Renglon del resumen diario; CAST: la cantidad 1 como numeric (BigDecimal), como las de venta. */
    private static final String PAYMENT_LINE = "SELECT p.folio, p.concepto, CAST(1 AS NUMERIC), p.total, p.total";

    /**
     * Los abonos a ventas a credito no cancelados del dia, de un usuario o, si es null, de todos, como
     * renglones de la tabla del resumen: {folio, concepto, cantidad 1, importe, importe}.
     */
    public static List<Object[]> find(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        if (user == null) {
            // With no user, only two parameters are bound: the window runs from
            // EntityQueries.startOfDay(date) up to EntityQueries.nextDay(date). Each row has five
            // columns: folio, concept, the constant 1 as quantity, and the total twice, matching
            // the shape of the sale rows in the same summary.
            return EntityQueries.rows(factory, PAYMENT_LINE + CREDIT_PAYMENTS + " ORDER BY p.fecha",
                    EntityQueries.startOfDay(date), EntityQueries.nextDay(date));
        }
        // With a user, the extra condition uses ?3 and is appended after the shared fragment, so
        // the first two parameter positions keep their meaning.
        return EntityQueries.rows(factory, PAYMENT_LINE + CREDIT_PAYMENTS + " AND p.usuario = ?3 ORDER BY p.fecha",
                EntityQueries.startOfDay(date), EntityQueries.nextDay(date), user);
    }

    /** Importe de los abonos a ventas a credito no cancelados del dia, de un usuario o de todos. */
    public static BigDecimal sum(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        if (user == null) {
            // Same window and filters as find, so this sum equals the total of the rows find
            // returns for the same day and user.
            return EntityQueries.sum(factory, "SELECT SUM(p.total)" + CREDIT_PAYMENTS,
                    EntityQueries.startOfDay(date), EntityQueries.nextDay(date));
        }
        return EntityQueries.sum(factory, "SELECT SUM(p.total)" + CREDIT_PAYMENTS + " AND p.usuario = ?3",
                EntityQueries.startOfDay(date), EntityQueries.nextDay(date), user);
    }

    @Override
    public boolean equals(Object other) {
        // A null id never equals anything, so unsaved payments are all distinct.
        return other instanceof Pago && id != null && id.equals(((Pago) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prefers the folio, so folio 120 prints as #120; a payment without a folio falls back to
        // its id.
        return "#" + (folio != null ? folio : id);
    }
}
