/*
 * Maps one row of the cotizacion table to a customer quote, implements SaleModel.Document, and
 * puts English accessor names over the Spanish columns. The lines of the quote are CotizacionDet
 * rows that point back to it. They are loaded in id order and are saved or removed together with
 * the quote. The static finders build JPQL through EntityQueries: one returns a client's active
 * quotes and one applies a free filter condition. Identity rests on the generated id, so it only
 * means something once the row is persisted.
 */
package com.fenvolio.propsbs.persist;

import com.fenvolio.propsbs.document.model.SaleModel;
import java.io.Serializable;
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
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Cotizacion para un cliente. */
@Entity
@Table(name = "cotizacion")
@NamedQuery(name = "Cotizacion.findById", query = "SELECT c FROM Cotizacion c WHERE c.id = :id")
public class Cotizacion implements Serializable, SaleModel.Document {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "numero")
    private Integer numero;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_vencimiento")
    private Date fechaVencimiento;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "detalle_cliente")
    private String detalleCliente;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "plan_pago_id")
    private PlanPago planPago;

    @ManyToOne
    @JoinColumn(name = "plazo_id")
    private Plazo plazo;

    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * CotizacionDet.cotizacion owns the link (mappedBy), so a line joins this quote in the
     * database only when its own cotizacion field points here; adding it to this list alone does
     * not set the foreign key. CascadeType.ALL carries persist, merge and remove of the quote over
     * to the lines held in the list. The list starts empty, so getDetails returns a list, not
     * null, on a new instance.
     */
    @OneToMany(mappedBy = "cotizacion", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<CotizacionDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    /** Numero de la cotizacion como texto (las pantallas lo muestran en etiquetas), o null. */
    public String getNumber() {
        return numero == null ? null : String.valueOf(numero);
    }

    public Date getDate() {
        return fecha;
    }

    /**
     * getExpiration, getExpirationDate and getExpires all return the same fechaVencimiento value,
     * which is mapped as a DATE column, so no time of day is kept.
     */
    public Date getExpiration() {
        return fechaVencimiento;
    }

    public Date getExpirationDate() {
        return fechaVencimiento;
    }

    public Date getExpires() {
        return fechaVencimiento;
    }

    public String getStatus() {
        return estatus;
    }

    public String getObservation() {
        return observacion;
    }

    public String getClientDetail() {
        return detalleCliente;
    }

    public Cliente getClient() {
        return cliente;
    }

    public PlanPago getPaymentPlan() {
        return planPago;
    }

    public Plazo getPaymentPeriod() {
        return plazo;
    }

    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    public Usuario getUser() {
        return usuario;
    }

    public List<CotizacionDet> getDetails() {
        return detalles;
    }
    /** Numero de la cotizacion, como se muestra en la lista. */
    public String getDisplayName() {
        return getNumber();
    }

    /** Cotizaciones que cumplen la condicion del panel de filtros (alias A). */
    /** Las cotizaciones activas del cliente, las mas recientes primero. */
    public static List<Cotizacion> findActive(Cliente client) throws AppException {
        // Only rows whose estatus is exactly the text active are returned. Ties on fecha are
        // broken by the higher id first, so two quotes saved with the same timestamp still come
        // back in a fixed order.
        return EntityQueries.list(Cotizacion.class, "SELECT c FROM Cotizacion c WHERE c.cliente = ?1 AND c.estatus = 'active'"
                + " ORDER BY c.fecha DESC, c.id DESC", client);
    }

    /**
     * The condition text goes unchanged to EntityQueries.filter together with the table name. The
     * ordering A.fecha DESC shows that the query uses A as its alias, so conditions must name
     * columns through A.
     */
    public static List<Cotizacion> findByFilter(String condition) throws AppException {
        return EntityQueries.filter(Cotizacion.class, "cotizacion", condition, "A.fecha DESC");
    }

    public void setNumber(Integer numero) {
        this.numero = numero;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setExpiration(Date fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setPaymentPlan(PlanPago planPago) {
        this.planPago = planPago;
    }

    public void setPriceList(ListaDePrecio listaDePrecio) {
        this.listaDePrecio = listaDePrecio;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when the other object is a Cotizacion with the same non-null id. While id is
        // null, before the row is persisted, equals returns false for every argument and hashCode
        // returns 0.
        return other instanceof Cotizacion && id != null && id.equals(((Cotizacion) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Unlike getNumber, a null numero gives the text null here rather than a null reference.
        return String.valueOf(numero);
    }
}
