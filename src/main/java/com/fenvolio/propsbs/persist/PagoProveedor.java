/*
 * Maps the pago_proveedor table: a payment made to a supplier, with date, type, total, notes,
 * supplier, company, payment form, branch, user and cancellation timestamp. It also holds a
 * cascaded list of CompraPagoProveedor rows that tie the payment to purchases. Besides plain
 * accessors, it offers two lookups by id through EntityQueries.find, and equality follows the
 * generated id.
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

/** Pago hecho a un proveedor. */
@Entity
@Table(name = "pago_proveedor")
public class PagoProveedor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database on insert; until then, equals treats the payment as different from
     * every object.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "observacion")
    private String observacion;

    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    @ManyToOne
    @JoinColumn(name = "forma_de_pago_id")
    private FormaDePago formaDePago;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_cancelacion")
    private Date fechaCancelacion;

    @OneToMany(mappedBy = "pagoProveedor", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<CompraPagoProveedor> compraPagos = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getType() {
        return tipo;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public String getObservation() {
        return observacion;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    public Empresa getCompany() {
        return empresa;
    }

    public FormaDePago getPaymentForm() {
        return formaDePago;
    }

    public Usuario getUser() {
        return usuario;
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

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setProvider(Proveedor proveedor) {
        this.proveedor = proveedor;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setPaymentForm(FormaDePago formaDePago) {
        this.formaDePago = formaDePago;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public List<CompraPagoProveedor> getCompraPagos() {
        return compraPagos;
    }

    /**
     * Alias of getCompraPagos; both hand out the same list held in the field, so a change made
     * through either one changes the entity.
     */
    public List<CompraPagoProveedor> getPurchasePayments() {
        return compraPagos;
    }

    /**
     * Takes a primitive int, so the caller always supplies a value.
     */
    public static PagoProveedor findById(int id) throws AppException {
        return EntityQueries.find(PagoProveedor.class, id);
    }

    /**
     * Boxed variant of findById for callers holding an Integer; both delegate to the same
     * EntityQueries.find.
     */
    public static PagoProveedor find(Integer id) throws AppException {
        return EntityQueries.find(PagoProveedor.class, id);
    }

    @Override
    public boolean equals(Object other) {
        // A null id never equals anything, so unsaved payments are all distinct.
        return other instanceof PagoProveedor && id != null && id.equals(((PagoProveedor) other).id);
    }

    @Override
    public int hashCode() {
        // All unsaved payments hash to 0, which fits equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id after a hash sign, for example #31.
        return "#" + id;
    }
}
