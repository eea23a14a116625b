/*
 * JPA entity for the apartado table: a client's layaway with its date, due date, status, total,
 * payment plan, price list, user and branch, and its rows as ApartadoDet. The static methods read
 * related data. load opens its own EntityManager and fetches the rows before closing it, and
 * getCreditNotes and getPayments query the linked notes and payments. search runs native SQL that
 * adds paid and overdue amounts to each layaway and turns each result row into a LayawayEntry.
 * Several getters return the same column under different names.
 */
package com.fenvolio.propsbs.persist;

import com.fenvolio.propsbs.document.model.SaleModel;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.documents.layaway.LayawayEntry;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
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

/** Apartado (venta separada) de un cliente. */
@Entity
@Table(name = "apartado")
@NamedQuery(name = "Apartado.findById", query = "SELECT a FROM Apartado a WHERE a.id = :id")
public class Apartado implements Serializable, SaleModel.Document {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * fecha keeps date and time, while fechaVencimiento below keeps only the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_vencimiento")
    private Date fechaVencimiento;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "total")
    private BigDecimal total;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "plan_pago_id")
    private PlanPago planPago;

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
     * ApartadoDet.apartado owns the link, so a row is stored with its layaway only when that field
     * is set. Cascade ALL carries persist, merge and remove of the layaway to its rows.
     */
    @OneToMany(mappedBy = "apartado", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ApartadoDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    /**
     * getDueDate, getExpiration and getExpirationDate all return fechaVencimiento.
     */
    public Date getDueDate() {
        return fechaVencimiento;
    }

    public Date getExpiration() {
        return fechaVencimiento;
    }

    public Date getExpirationDate() {
        return fechaVencimiento;
    }

    public String getObservation() {
        return observacion;
    }

    public String getStatus() {
        return estatus;
    }

    /**
     * Same value as getStatus.
     */
    public String getEstado() {
        return estatus;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public Cliente getClient() {
        return cliente;
    }

    public PlanPago getPaymentPlan() {
        return planPago;
    }

    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    public Usuario getUser() {
        return usuario;
    }

    public List<ApartadoDet> getDetails() {
        return detalles;
    }
    public static Apartado find(Integer id) throws AppException {
        return EntityQueries.find(Apartado.class, id);
    }

    /** El apartado con sus renglones cargados. */
    public static Apartado load(Integer id) throws AppException {
        EntityManager em = EntityQueries.factory(null).createEntityManager();
        try {
            Apartado a = em.find(Apartado.class, id);
            if (a != null) {
                // Calling size() makes the rows load while the EntityManager is still open;
                // reading a lazily loaded collection after close() may fail instead.
                a.detalles.size();
            }
            return a;
        } catch (RuntimeException ex) {
            // Runtime persistence errors come back as AppException, and finally closes the
            // EntityManager on every path.
            throw EntityQueries.error(ex);
        } finally {
            em.close();
        }
    }

    /** Notas de credito generadas por el apartado (devoluciones, cancelaciones). */
    public static List<ClienteNotaCredito> getCreditNotes(Apartado apartado) throws AppException {
        return EntityQueries.list(ClienteNotaCredito.class,
                "SELECT n FROM ClienteNotaCredito n WHERE n.apartado = ?1 ORDER BY n.fecha", apartado);
    }

    /** Pagos (abonos) hechos al apartado. */
    public static List<Pago> getPayments(Apartado apartado) throws AppException {
        // Selects each Pago through the ApartadoPago link rows, ordered by the link's id.
        return EntityQueries.list(Pago.class,
                "SELECT ap.pago FROM ApartadoPago ap WHERE ap.apartado = ?1 ORDER BY ap.id", apartado);
    }

    /**
     * Renglones de la lista de apartados que cumplen la condicion del panel de filtros: A es el
     * apartado y E sus importes: E.abonado (lo abonado con pagos no cancelados) y
     * E.abono_atrasado (lo que ya debio abonar y no abono: los pagos de su plan vencidos a hoy,
     * o todo el total si no tiene plan y ya vencio, menos lo abonado). Por fecha.
     */
    public static List<LayawayEntry> search(String condition) throws AppException {
        // The LATERAL subquery runs once per layaway. abonado sums apartado_pago.importe over
        // payments with no fecha_cancelacion, and programado sums the plan installments dated up
        // to today. When that sum is null, because there is no plan or no installment is due yet,
        // programado becomes the whole total if the due date has passed, and 0 otherwise. Example:
        // installments of 100 due yesterday and 100 due next week, with 60 paid, give programado
        // 100 and abono_atrasado 40. GREATEST keeps an overpayment at 0. The condition may use A,
        // C and E columns.
        String sql = "SELECT A.id, A.fecha, A.fecha_vencimiento, C.nombre, A.estatus, A.total, E.abonado"
                + " FROM apartado A LEFT JOIN cliente C ON C.id = A.cliente_id"
                + " JOIN LATERAL (SELECT X.abonado, GREATEST(X.programado - X.abonado, 0) AS abono_atrasado FROM ("
                + "  SELECT (SELECT COALESCE(SUM(ap.importe), 0) FROM apartado_pago ap JOIN pago p ON p.id = ap.pago_id"
                + "    WHERE ap.apartado_id = A.id AND p.fecha_cancelacion IS NULL) AS abonado,"
                + "   COALESCE((SELECT SUM(d.pago) FROM plan_pago_det d WHERE d.plan_pago_id = A.plan_pago_id"
                + "    AND d.fecha <= CURRENT_DATE),"
                + "    CASE WHEN A.fecha_vencimiento < CURRENT_DATE THEN COALESCE(A.total, 0) ELSE 0 END) AS programado"
                + " ) X) E ON TRUE "
                + EntityQueries.where(condition)
                + " ORDER BY A.fecha, A.id";
        List<LayawayEntry> result = new ArrayList<>();
        // Columns are read by position, so this must match the SELECT: id, date, due date, client
        // name (null with no client, from the LEFT JOIN), status, total and abonado.
        // abono_atrasado is not selected and serves only the condition.
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            // The id is read through Number because a native query may return different integer
            // types.
            result.add(new LayawayEntry(((Number) r[0]).intValue(), (Date) r[1], (Date) r[2], (String) r[3], (String) r[4],
                    EntityQueries.toDecimal(r[5]), EntityQueries.toDecimal(r[6])));
        }
        return result;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setExpiration(Date fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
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
        // Equality rests on the id alone.
        return other instanceof Apartado && id != null && id.equals(((Apartado) other).id);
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
