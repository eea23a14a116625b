/*
 * Maps the pedido table: a client order with creation, assortment and delivery dates, a day
 * number, client, branch, capturing user, attending user, reference, notes, status and a cascaded
 * list of PedidoDet lines, and it serves as a SaleModel.Document. setStatus moves the order among
 * 'request', 'active', 'assortment', 'closed' and 'canceled', and the static queries choose orders
 * by those values. find applies a filter string, findAll lists every open order through a given
 * EntityManagerFactory, and findPending lists the current branch's orders that still need
 * preparing.
 */
package com.fenvolio.propsbs.persist;

import com.fenvolio.propsbs.document.model.SaleModel;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.prefs.UserPreferences;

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

/** Pedido de un cliente. */
@Entity
@Table(name = "pedido")
public class Pedido implements Serializable, SaleModel.Document {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_surtido")
    private Date fechaSurtido;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_entrega")
    private Date fechaEntrega;

    /** Numero del pedido en el dia */
    @Column(name = "numero")
    private Integer numero;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /** Usuario que capturo el pedido */
    @ManyToOne
    @JoinColumn(name = "crea_uid")
    private Usuario usuario;

    /** Usuario que atiende el pedido */
    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Usuario empleado;

    @Column(name = "referencia")
    private String referencia;

    @Column(name = "observacion")
    private String observacion;

    /** "request", "active", "assortment", "closed" o "canceled" */
    @Column(name = "estatus")
    private String estatus;

    @OneToMany(mappedBy = "pedido", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<PedidoDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public Date getAssortmentDate() {
        return fechaSurtido;
    }

    public Date getDeliveryDate() {
        return fechaEntrega;
    }

    public Integer getNumber() {
        return numero;
    }

    /**
     * Alias of getNumber.
     */
    public Integer getDayOrder() {
        return numero;
    }

    public Cliente getClient() {
        return cliente;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Usuario getEmployee() {
        return empleado;
    }

    public String getReference() {
        return referencia;
    }

    /**
     * getNotes, getObservation and setNotes all work on the observacion column.
     */
    public String getNotes() {
        return observacion;
    }

    public String getObservation() {
        return observacion;
    }

    public String getStatus() {
        return estatus;
    }

    public void setEmployee(Usuario empleado) {
        this.empleado = empleado;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setAssortmentDate(Date fechaSurtido) {
        this.fechaSurtido = fechaSurtido;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setDeliveryDate(Date fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public void setNumber(Integer numero) {
        this.numero = numero;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setNotes(String observacion) {
        this.observacion = observacion;
    }

    public List<PedidoDet> getDetails() {
        return detalles;
    }

    /**
     * Replaces the whole list reference; each line in the new list still needs its own pedido
     * field set before it is stored with this order.
     */
    public void setDetails(List<PedidoDet> detalles) {
        this.detalles = detalles;
    }

    /** Los pedidos que cumplen la condicion SQL del panel de filtros. */
    public static List<Pedido> find(String filter) throws AppException {
        // Orders by delivery date, then by id, so the earliest delivery comes first.
        return EntityQueries.filter(Pedido.class, "pedido", filter, "A.fecha_entrega, A.id");
    }

    /** Los pedidos abiertos, agrupados por cliente. */
    public static List<Pedido> findAll(EntityManagerFactory factory) throws AppException {
        // Leaves out 'closed' and 'canceled'; sorting by client id first keeps each client's
        // orders together, oldest first within each client.
        return EntityQueries.list(factory, Pedido.class, "SELECT p FROM Pedido p"
                + " WHERE p.estatus IN ('request', 'active', 'assortment') ORDER BY p.cliente.id, p.fecha, p.id");
    }

    /**
     * Los pedidos por preparar (solicitados o activos) de la sucursal de la sesion,
     * los mas antiguos primero. Recibe la configuracion de la terminal que abre el
     * monitor de pedidos.
     */
    public static List<Pedido> findPending(UserPreferences settings) throws AppException {
        // The branch bound as ?1 is read from AppContext.current.branch at call time; unlike
        // findAll, 'assortment' orders are left out.
        return EntityQueries.list(Pedido.class, "SELECT p FROM Pedido p WHERE p.sucursal = ?1"
                + " AND p.estatus IN ('request', 'active') ORDER BY p.fecha, p.id",
                com.fenvolio.propsbs.context.AppContext.current.branch);
    }

    @Override
    public boolean equals(Object other) {
        // A null id never equals anything, so unsaved orders are all distinct.
        return other instanceof Pedido && id != null && id.equals(((Pedido) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id after a hash sign, or #null before saving.
        return "#" + id;
    }
}
