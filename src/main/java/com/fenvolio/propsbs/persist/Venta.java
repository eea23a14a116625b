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

/** Venta. estatus: "operation"/"save" (en captura o guardada), "active", "canceled"; condicion de pago "counted" o "credit". */
@Entity
@Table(name = "venta")
public class Venta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @Column(name = "serie")
    private String serie;

    @Column(name = "folio")
    private Integer folio;

    @Column(name = "ticket")
    private String ticket;

    @Column(name = "tipo_documento")
    private String tipoDocumento;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "condicion_pago")
    private String condicionPago;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @Column(name = "nombre_cliente")
    private String nombreCliente;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "vendedor_id")
    private Usuario vendedor;

    @ManyToOne
    @JoinColumn(name = "ubicacion_id")
    private Ubicacion ubicacion;

    @Column(name = "numero")
    private Integer numero;

    @Column(name = "numero_orden")
    private Integer numeroOrden;

    @ManyToOne
    @JoinColumn(name = "venta_principal_id")
    private Venta principal;

    @Column(name = "referencia")
    private String referencia;

    @Column(name = "nota")
    private String nota;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "observacion_cancelacion")
    private String observacionCancelacion;

    @Column(name = "fecha_cancelacion")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaCancelacion;

    @ManyToOne
    @JoinColumn(name = "usuario_cancela_id")
    private Usuario usuarioCancela;

    @Column(name = "subtotal")
    private BigDecimal subtotal;

    @Column(name = "descuento")
    private BigDecimal descuento;

    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "monto_pagado")
    private BigDecimal montoPagado;

    @Column(name = "pagada")
    private boolean pagada;

    @Column(name = "liquidada")
    private boolean liquidada;

    @Column(name = "a_domicilio")
    private boolean aDomicilio;

    @Column(name = "facturada")
    private boolean facturada;

    @ManyToOne
    @JoinColumn(name = "factura_id")
    private Factura factura;

    @ManyToOne
    @JoinColumn(name = "plan_pago_id")
    private PlanPago planPago;

    @ManyToOne
    @JoinColumn(name = "plan_financiamiento_id")
    private PlanFinanciamiento planFinanciamiento;

    @OneToMany(mappedBy = "venta", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<VentaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public String getSerie() {
        return serie;
    }

    public Integer getFolio() {
        return folio;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTicketNumber() {
        return ticket;
    }

    public String getDocumentType() {
        return tipoDocumento;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public String getPayCondition() {
        return condicionPago;
    }

    public String getCondition() {
        return condicionPago;
    }

    public String getPaymentType() {
        return condicionPago;
    }

    public void setPayCondition(String condicionPago) {
        this.condicionPago = condicionPago;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public Sucursal getStore() {
        return sucursal;
    }

    public Cliente getClient() {
        return cliente;
    }

    public Cliente getCustomer() {
        return cliente;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public Usuario getSeller() {
        return vendedor;
    }

    public Ubicacion getLocation() {
        return ubicacion;
    }

    public void setLocation(Ubicacion ubicacion) {
        this.ubicacion = ubicacion;
    }

    public Integer getNumber() {
        return numero;
    }

    public void setNumber(Integer numero) {
        this.numero = numero;
    }

    public Integer getOrderNumber() {
        return numeroOrden;
    }

    public Venta getMain() {
        return principal;
    }

    public String getReference() {
        return referencia;
    }

    public String getNote() {
        return nota;
    }

    public String getObservation() {
        return observacion;
    }

    public String getDescription() {
        return observacion;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public String getCancelObservation() {
        return observacionCancelacion;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getDiscount() {
        return descuento;
    }

    public void setDiscount(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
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

    public boolean getPaid() {
        return pagada;
    }

    public void setPaid(boolean pagada) {
        this.pagada = pagada;
    }

    public boolean isSettled() {
        return liquidada;
    }

    public boolean isDelivery() {
        return aDomicilio;
    }

    public boolean isInvoiced() {
        return facturada;
    }

    public boolean isBilled() {
        return facturada;
    }

    public Factura getInvoice() {
        return factura;
    }

    public Factura getBill() {
        return factura;
    }

    public PlanPago getPaymentPlan() {
        return planPago;
    }

    public PlanFinanciamiento getFinancingPlan() {
        return planFinanciamiento;
    }

    public List<VentaDet> getDetails() {
        return detalles;
    }

    private static final String COUNTED = "counted";
    private static final String CREDIT = "credit";

    public boolean isCancelled() {
        return "canceled".equals(estatus);
    }

    /** Nombre del cliente de la venta: el capturado en la venta, o el del cliente. */
    public String getClientName() {
        if (nombreCliente != null && !nombreCliente.isEmpty()) {
            return nombreCliente;
        }
        return cliente == null ? null : cliente.toString();
    }

    public String getLabel() {
        return getClientName();
    }

    public static Venta findById(Integer id) throws AppException {
        return PersistQueries.find(Venta.class, id);
    }

    public static Venta find(Integer id) throws AppException {
        return findById(id);
    }

    /** La venta con ese ticket, o null. */
    public static Venta findByTicket(String ticket) throws AppException {
        if (ticket == null || ticket.trim().isEmpty()) {
            return null;
        }
        return PersistQueries.first("SELECT v FROM Venta v WHERE v.ticket = :ticket ORDER BY v.id DESC", Venta.class,
                "ticket", ticket.trim());
    }

    /** La venta a credito activa y sin liquidar con ese id, o null. */
    public static Venta findPayable(Integer id) throws AppException {
        return PersistQueries.first("SELECT v FROM Venta v WHERE v.id = :id AND v.estatus = 'active'"
                + " AND v.condicionPago = 'credit' AND v.pagada = FALSE", Venta.class, "id", id);
    }

    /** La venta leida de nuevo de la base de datos. */
    public static Venta reload(Venta sale) throws AppException {
        return sale == null ? null : findById(sale.getId());
    }

    /** Ventas que cumplen el filtro SQL de la pantalla de consulta (columnas de venta con alias A). */
    public static List<Venta> findBy(String filter) throws AppException {
        String where = filter == null || filter.trim().isEmpty() ? "" : " WHERE " + filter;
        return PersistQueries.nativeList("SELECT A.* FROM venta A" + where + " ORDER BY A.fecha, A.id", Venta.class);
    }

    /**
     * Ventas de contado activas y sin facturar de las sucursales de la empresa, del dia de la fecha
     * (o hasta ese dia), para la factura global.
     */
    public static List<Venta> findForDiscount(Date date, boolean untilDay, Empresa company) throws AppException {
        String jpql = "SELECT v FROM Venta v WHERE v.estatus = 'active' AND v.facturada = FALSE"
                + " AND v.sucursal.empresa = :empresa AND v.fecha < :hasta";
        if (untilDay) {
            return PersistQueries.list(jpql + " ORDER BY v.fecha", Venta.class, "empresa", company,
                    "hasta", PersistQueries.nextDay(date));
        }
        return PersistQueries.list(jpql + " AND v.fecha >= :desde ORDER BY v.fecha", Venta.class, "empresa", company,
                "hasta", PersistQueries.nextDay(date), "desde", PersistQueries.startOfDay(date));
    }

    /** Fecha de la ultima venta activa al cliente, o null. */
    public static Date findLastSaleDate(Cliente client) throws AppException {
        return (Date) PersistQueries.scalar(null, "SELECT MAX(v.fecha) FROM Venta v WHERE v.cliente = :cliente"
                + " AND v.estatus = 'active'", "cliente", client);
    }

    /** El cliente tiene ventas a credito activas sin liquidar. */
    public static boolean hasCredit(Cliente client) throws AppException {
        return PersistQueries.count(null, "SELECT COUNT(v) FROM Venta v WHERE v.cliente = :cliente AND v.estatus = 'active'"
                + " AND v.condicionPago = 'credit' AND v.pagada = FALSE", "cliente", client) > 0;
    }

    /** Condicion JPQL de las ventas activas de la sucursal (y del usuario, si se da) entre :desde y :hasta. */
    private static String range(Usuario user) {
        return " WHERE v.estatus = 'active' AND v.sucursal = :sucursal AND v.fecha >= :desde AND v.fecha < :hasta"
                + (user == null ? "" : " AND v.usuario = :usuario");
    }

    private static Object[] rangeParams(Date from, Date to, Usuario user, Sucursal branch) {
        if (user == null) {
            return new Object[] {"sucursal", branch, "desde", from, "hasta", PersistQueries.until(to)};
        }
        return new Object[] {"sucursal", branch, "desde", from, "hasta", PersistQueries.until(to), "usuario", user};
    }

    /** Numero de ventas activas de la sucursal (y del usuario, si se da) entre las dos fechas. */
    public static long count(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return PersistQueries.count(null, "SELECT COUNT(v) FROM Venta v" + range(user), rangeParams(from, to, user, branch));
    }

    public static long countSales(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return count(from, to, user, branch);
    }

    /** Total de las ventas activas de la sucursal (y del usuario, si se da) entre las dos fechas. */
    public static BigDecimal getTotal(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return PersistQueries.sum(null, "SELECT SUM(v.total) FROM Venta v" + range(user), rangeParams(from, to, user, branch));
    }

    /** Total de las ventas activas de la sucursal entre las dos fechas. */
    public static BigDecimal getTotal(Date from, Date to, Sucursal branch) throws AppException {
        return getTotal(from, to, null, branch);
    }

    public static BigDecimal getSalesTotal(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return getTotal(from, to, user, branch);
    }

    /**
     * Condicion JPQL del resumen diario: ventas de la condicion de pago hechas por el usuario ese dia
     * (activas), o canceladas (devueltas) por el usuario ese dia.
     */
    private static String daily(boolean devolution) {
        return devolution
                ? " WHERE v.condicionPago = :condicion AND v.estatus = 'canceled' AND v.fechaCancelacion >= :desde"
                        + " AND v.fechaCancelacion < :hasta AND (v.usuarioCancela = :usuario OR v.usuarioCancela IS NULL AND v.usuario = :usuario)"
                : " WHERE v.condicionPago = :condicion AND v.estatus = 'active' AND v.fecha >= :desde AND v.fecha < :hasta"
                        + " AND v.usuario = :usuario";
    }

    private static Object[] dailyParams(String condition, Date date, Usuario user) {
        return new Object[] {"condicion", condition, "desde", PersistQueries.startOfDay(date),
                "hasta", PersistQueries.nextDay(date), "usuario", user};
    }

    private static BigDecimal sumDaily(String condition, boolean devolution, Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return PersistQueries.sum(factory, "SELECT SUM(v.total) FROM Venta v" + daily(devolution),
                dailyParams(condition, date, user));
    }

    private static List<Venta> findDaily(String condition, boolean devolution, Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return PersistQueries.list(factory, "SELECT v FROM Venta v" + daily(devolution) + " ORDER BY v.fecha, v.id",
                Venta.class, dailyParams(condition, date, user));
    }

    /** Total vendido a credito por el usuario ese dia. */
    public static BigDecimal sumCredit(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return sumDaily(CREDIT, false, date, user, factory);
    }

    /** Total de ventas a credito canceladas (devueltas) por el usuario ese dia. */
    public static BigDecimal sumCreditDevolution(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return sumDaily(CREDIT, true, date, user, factory);
    }

    /** Total vendido de contado por el usuario ese dia. */
    public static BigDecimal sumCounted(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return sumDaily(COUNTED, false, date, user, factory);
    }

    /** Total de ventas de contado canceladas (devueltas) por el usuario ese dia. */
    public static BigDecimal sumCountedDevolution(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return sumDaily(COUNTED, true, date, user, factory);
    }

    public static List<Venta> findCredit(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(CREDIT, false, date, user, factory);
    }

    public static List<Venta> findCreditDevolution(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(CREDIT, true, date, user, factory);
    }

    public static List<Venta> findCounted(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(COUNTED, false, date, user, factory);
    }

    public static List<Venta> findCountedDevolution(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(COUNTED, true, date, user, factory);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Venta && id != null && id.equals(((Venta) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return ticket != null ? ticket : String.valueOf(id);
    }
}
