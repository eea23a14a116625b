/*
 * Maps a client's credit note: an amount in importe that is used up over time, with the used part
 * kept in aplicado and the rest read through getBalance. Static finders query through
 * EntityQueries. findPending, sumAvailable and the AVAILABLE fragment share one rule for a note
 * that still has balance: active status, with aplicado null or below importe. Notes returned by
 * findPending also carry the transient movimiento, which getMovement reads. The transient usedUp
 * flag is set through the NoteDocument method setApplied(boolean), and neither transient field is
 * stored.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.payment.NoteDocument;
import com.fenvolio.propsbs.types.CashPaymentKind;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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
import jakarta.persistence.Transient;

/** Nota de credito (saldo a favor) de un cliente. */
@Entity
@Table(name = "cliente_nota_credito")
public class ClienteNotaCredito implements Serializable, NoteDocument {

    /**
     * Generated by the database on insert, so it is null until the note is persisted; equals and
     * hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "folio")
    private Integer folio;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "importe")
    private BigDecimal importe;

    /**
     * Running total already applied out of importe; getBalance, the queries and the AVAILABLE rule
     * read null as nothing applied.
     */
    @Column(name = "aplicado")
    private BigDecimal aplicado;

    /**
     * Compared with the literals 'active' and 'canceled' by the queries and by isCancelada.
     */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "manual")
    private boolean manual;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "apartado_id")
    private Apartado apartado;

    @ManyToOne
    @JoinColumn(name = "pago_id")
    private Pago pago;

    @ManyToOne
    @JoinColumn(name = "forma_de_pago_id")
    private FormaDePago formaDePago;

    @ManyToOne
    @JoinColumn(name = "factura_id")
    private Factura factura;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    /** Se usa completa en el pago que se captura (payment2.NoteSelectionDialog). */
    @Transient
    private boolean usedUp;

    /** La forma de pago con que se registra su aplicacion (la de la nota o, si no tiene, compensacion). */
    @Transient
    private FormaDePago movimiento;

    /**
     * Inverse side of ClienteNotaCargoAplicado.notaCredito, which owns the foreign key, so adding
     * an element here does not by itself store the link. CascadeType.ALL carries persist, merge
     * and remove of the note on to its elements, which are kept in id order.
     */
    @OneToMany(mappedBy = "notaCredito", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ClienteNotaCargoAplicado> aplicaciones = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Integer getFolio() {
        return folio;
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

    public String getType() {
        return tipo;
    }

    public boolean isManual() {
        return manual;
    }

    public Cliente getClient() {
        return cliente;
    }

    /**
     * Returns the same field as getClient.
     */
    public Cliente getCliente() {
        return cliente;
    }

    public Usuario getUser() {
        return usuario;
    }

    public List<ClienteNotaCargoAplicado> getAplicaciones() {
        return aplicaciones;
    }

    public String getStatus() {
        return estatus;
    }

    public BigDecimal getApplied() {
        return aplicado;
    }

    public FormaDePago getPaymentForm() {
        return formaDePago;
    }

    public Factura getInvoice() {
        return factura;
    }

    public void setFolio(Integer folio) {
        this.folio = folio;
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

    /**
     * Sets the stored applied amount; the boolean overload further down sets only the transient
     * usedUp flag.
     */
    public void setApplied(BigDecimal aplicado) {
        this.aplicado = aplicado;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setPago(Pago pago) {
        this.pago = pago;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setPaymentForm(FormaDePago formaDePago) {
        this.formaDePago = formaDePago;
    }

    public void setInvoice(Factura factura) {
        this.factura = factura;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }
    /** La nota ya se aplico por completo. */
    public boolean isAplicada() {
        // True only when both amounts are set and aplicado reaches or passes importe: importe 100
        // with aplicado 100 gives true, and with aplicado 99.99 or null gives false.
        return importe != null && aplicado != null && aplicado.compareTo(importe) >= 0;
    }

    public boolean isCancelada() {
        return "canceled".equals(estatus);
    }

    public static List<ClienteNotaCredito> findByCliente(Cliente client) throws AppException {
        return EntityQueries.list(ClienteNotaCredito.class,
                "SELECT n FROM ClienteNotaCredito n WHERE n.cliente = ?1 ORDER BY n.fecha DESC", client);
    }

    /** La nota de credito (anticipo) generada por el pago. */
    public static ClienteNotaCredito findByPago(Pago payment) throws AppException {
        // Takes EntityQueries.first over the notes linked to the payment; the query has no ORDER
        // BY.
        return EntityQueries.first(ClienteNotaCredito.class, "SELECT n FROM ClienteNotaCredito n WHERE n.pago = ?1", payment);
    }

    /**
     * Appended after a WHERE clause, hence its leading AND: keeps active notes with balance left,
     * where a null aplicado counts as nothing applied.
     */
    private static final String AVAILABLE = " AND n.estatus = 'active' AND (n.aplicado IS NULL OR n.aplicado < n.importe)";

    /** Notas del cliente en la empresa con saldo por aplicar. */
    public static List<ClienteNotaCredito> findPending(Cliente client, Empresa company) throws AppException {
        List<ClienteNotaCredito> notes = EntityQueries.list(ClienteNotaCredito.class, "SELECT n FROM ClienteNotaCredito n WHERE n.cliente = ?1"
                + " AND n.empresa = ?2" + AVAILABLE + " ORDER BY n.fecha", client, company);
        // Looked up at most once per call, and only when some note has no formaDePago, then shared
        // by every such note in the list.
        FormaDePago compensation = null;
        for (ClienteNotaCredito note : notes) {
            if (note.formaDePago == null && compensation == null) {
                compensation = FormaDePago.of(CashPaymentKind.COMPENSATION);
            }
            // A note with its own form keeps it; the rest get the compensation form.
            note.movimiento = note.formaDePago != null ? note.formaDePago : compensation;
        }
        return notes;
    }

    /** Lo que queda por aplicar: importe menos aplicado. */
    @Override
    public BigDecimal getBalance() {
        // A missing importe counts as zero and a missing aplicado as nothing applied: importe 100
        // with aplicado 30 gives 70, both null give 0, and importe null with aplicado 30 gives
        // -30.
        BigDecimal amount = importe == null ? BigDecimal.ZERO : importe;
        return aplicado == null ? amount : amount.subtract(aplicado);
    }

    @Override
    public void setApplied(boolean applied) {
        // Only flips the transient usedUp flag; aplicado and the stored state are untouched.
        this.usedUp = applied;
    }

    /** Se usa completa en el pago que se captura. */
    public boolean isUsedUp() {
        return usedUp;
    }

    @Override
    public FormaDePago getMovement() {
        // movimiento is filled only by findPending, so for notes loaded any other way this falls
        // back to the note's own form, which may be null.
        return movimiento != null ? movimiento : formaDePago;
    }

    /** Saldo a favor del cliente en la sucursal. */
    public static BigDecimal sumAvailable(Cliente client, Sucursal branch) throws AppException {
        // Per note the query adds importe minus aplicado, with COALESCE turning a null aplicado
        // into 0: a note of 500 with 200 applied and a note of 300 with none add up to 600. The
        // filter is by branch, not by company.
        return EntityQueries.sum("SELECT SUM(n.importe - COALESCE(n.aplicado, 0)) FROM ClienteNotaCredito n"
                + " WHERE n.cliente = ?1 AND n.sucursal = ?2" + AVAILABLE, client, branch);
    }

    /** Importe de las notas de la empresa en esa forma de pago que aun no entran en una factura global. */
    public static BigDecimal sumPending(FormaDePago form, Date date, boolean untilDay, Empresa company) throws AppException {
        // Same day window as ClienteNotaCargoAplicado.sumPending, but here company is the last
        // argument. Sums the whole importe, not the balance, of notes that are not canceled and
        // not yet tied to an invoice.
        Date[] range = ClienteNotaCargoAplicado.dayRange(date, untilDay);
        return EntityQueries.sum("SELECT SUM(n.importe) FROM ClienteNotaCredito n WHERE n.empresa = ?1"
                + " AND n.formaDePago = ?2 AND n.factura IS NULL AND n.estatus <> 'canceled'"
                + " AND n.fecha >= ?3 AND n.fecha < ?4", company, form, range[0], range[1]);
    }

    /** Total de las notas de credito activas de la sucursal en el periodo. */
    public static BigDecimal getTotal(Date from, Date to, Sucursal branch) throws AppException {
        // The upper bound goes through EntityQueries.until before the exclusive comparison; every
        // status other than 'canceled' counts.
        return EntityQueries.sum("SELECT SUM(n.importe) FROM ClienteNotaCredito n WHERE n.sucursal = ?1"
                + " AND n.estatus <> 'canceled' AND n.fecha >= ?2 AND n.fecha < ?3", branch, from, EntityQueries.until(to));
    }

    @Override
    public boolean equals(Object other) {
        // Compares ids only, so a note that is not yet persisted equals no object, itself
        // included, while two loads of the same row are equal.
        return other instanceof ClienteNotaCredito && id != null && id.equals(((ClienteNotaCredito) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id, or "null" before the note is saved.
        return String.valueOf(id);
    }
}
