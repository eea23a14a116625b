/*
 * Maps a purchase from a provider, with its lines in detalles and the provider payments applied to
 * it in pagos, both cascaded from the purchase. As a PayableDocument it exposes total and pagado,
 * and isPaid compares them; getSaleContext returns the provider as the party being paid.
 * findPending lists a branch's purchases in status 'pending'.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.payable.PayableDocument;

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

/** Compra a un proveedor. */
@Entity
@Table(name = "compra")
public class Compra implements Serializable, PayableDocument {

    /**
     * Generated on insert and null before that; equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * The number that toString prints; separate from the generated id.
     */
    @Column(name = "ticket")
    private Integer ticket;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /**
     * findPending matches the literal 'pending'.
     */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "condicion_pago")
    private String condicionPago;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "total")
    private BigDecimal total;

    /**
     * Amount paid so far, set from outside through setPaidAmount; isPaid compares it with total.
     */
    @Column(name = "pagado")
    private BigDecimal pagado;

    @Column(name = "impreso")
    private boolean impreso;

    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * Inverse side of CompraDet.compra: setPurchase must be called on each line for its compra_id
     * to be written. CascadeType.ALL carries persist, merge and remove on to the lines.
     */
    @OneToMany(mappedBy = "compra", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<CompraDet> detalles = new ArrayList<>();

    /**
     * Same pattern for the payment parts, which are linked through
     * CompraPagoProveedor.setPurchase.
     */
    @OneToMany(mappedBy = "compra", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<CompraPagoProveedor> pagos = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Integer getTicket() {
        return ticket;
    }

    public Date getDate() {
        return fecha;
    }

    public String getStatus() {
        return estatus;
    }

    public String getPayCondition() {
        return condicionPago;
    }

    public String getObservation() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getPaidAmount() {
        return pagado;
    }

    public void setPaidAmount(BigDecimal pagado) {
        this.pagado = pagado;
    }

    public boolean isPrinted() {
        return impreso;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    /** El proveedor, contraparte a la que se paga el documento. */
    public Proveedor getSaleContext() {
        // Returns the same field as getProvider.
        return proveedor;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Empresa getCompany() {
        return empresa;
    }

    public List<CompraDet> getDetails() {
        return detalles;
    }

    public List<CompraPagoProveedor> getPurchasePayments() {
        return pagos;
    }
    /** La compra esta pagada por completo. */
    public boolean isPaid() {
        // False while either amount is null; otherwise paid once pagado reaches or exceeds total:
        // total 1000 with pagado 1000 or 1200 gives true, and with 999 gives false.
        return total != null && pagado != null && pagado.compareTo(total) >= 0;
    }

    public static Compra find(Integer id) throws AppException {
        return EntityQueries.find(Compra.class, id);
    }

    public static Compra findById(Integer id) throws AppException {
        // Same lookup as find.
        return find(id);
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setPayCondition(String condicionPago) {
        this.condicionPago = condicionPago;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setProvider(Proveedor proveedor) {
        this.proveedor = proveedor;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setBranch(Sucursal sucursal) {
        // sucursal has a setter but no getter here; findPending uses it as its filter.
        this.sucursal = sucursal;
    }

    /** Las compras de la sucursal guardadas para pagarse en caja (purchase3.PurchaseFrame), de la mas antigua a la mas reciente. */
    public static List<Compra> findPending(Sucursal branch) throws AppException {
        // Ordered by the generated id rather than by fecha.
        return EntityQueries.list(Compra.class, "SELECT c FROM Compra c WHERE c.estatus = 'pending' AND c.sucursal = ?1"
                + " ORDER BY c.id", branch);
    }

    @Override
    public boolean equals(Object other) {
        // Compares ids only; an unsaved purchase equals no object, itself included.
        return other instanceof Compra && id != null && id.equals(((Compra) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the ticket rather than the id, or "null" when no ticket is set.
        return String.valueOf(ticket);
    }
}
