package com.fenvolio.propsbs.persist;

import com.fenvolio.propsbs.document.model.SaleModel;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.global.BillLine;
import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsbs.payable.PayableDocument;
import com.fenvolio.propsbs.prefs.UserPreferences;
import com.fenvolio.propsbs.reports.DocumentUtility;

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
public class Venta implements Serializable, PayableDocument, SaleModel.Document {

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

    @Column(name = "condicion")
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
    @JoinColumn(name = "crea_uid")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "vende_uid")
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

    /**
     * Lines cascade all operations from the sale, so saving or removing a sale does the same to
     * its lines. They load in id order.
     */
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

    /** La sucursal de la venta, que numera sus tickets y les da el formato de impresion (encabezado). */
    public Sucursal getDocumentSeries() {
        return sucursal;
    }

    public Sucursal getTerminal() {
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

    /** El embarque (envio a domicilio) mas reciente de la venta, o null si no se ha generado. */
    public Embarque getDeliveryOrder() throws AppException {
        // With several shipments, the one with the highest id is taken as the most recent.
        return EntityQueries.first(Embarque.class, "SELECT e FROM Embarque e WHERE e.venta = ?1 ORDER BY e.id DESC", this);
    }

    /**
     * These values must match the 'counted' and 'credit' literals written into the queries below.
     */
    private static final String COUNTED = "counted";
    private static final String CREDIT = "credit";

    public boolean isCancelled() {
        // Only the exact lowercase "canceled" counts. Any other spelling is treated as not
        // cancelled.
        return "canceled".equals(estatus);
    }

    /** Nombre del cliente de la venta: el capturado en la venta, o el del cliente. */
    public String getClientName() {
        if (nombreCliente != null && !nombreCliente.isEmpty()) {
            return nombreCliente;
        }
        // An empty captured name counts as missing. The result is null when there is neither a
        // captured name nor a client.
        return cliente == null ? null : cliente.toString();
    }

    public String getLabel() {
        return getClientName();
    }

    public static Venta findById(Integer id) throws AppException {
        return EntityQueries.find(Venta.class, id);
    }

    public static Venta find(Integer id) throws AppException {
        return findById(id);
    }

    /** La venta con ese ticket, o null. */
    public static Venta findByTicket(String ticket) throws AppException {
        // A null or blank ticket returns null without querying. Otherwise the ticket is trimmed,
        // and if several sales share it, the newest id wins.
        if (ticket == null || ticket.trim().isEmpty()) {
            return null;
        }
        return EntityQueries.first(Venta.class, "SELECT v FROM Venta v WHERE v.ticket = ?1 ORDER BY v.id DESC", ticket.trim());
    }

    /** La venta a credito activa y sin liquidar con ese id, o null. */
    public static Venta findPayable(Integer id) throws AppException {
        // Returns null unless the sale is active, on credit and not yet paid.
        return EntityQueries.first(Venta.class, "SELECT v FROM Venta v WHERE v.id = ?1 AND v.estatus = 'active'"
                + " AND v.condicionPago = 'credit' AND v.pagada = FALSE", id);
    }

    /** La venta leida de nuevo de la base de datos. */
    public static Venta reload(Venta sale) throws AppException {
        // Returns a new copy read by id, not the instance passed in. A null sale gives null.
        return sale == null ? null : findById(sale.getId());
    }

    /**
     * Ventas que cumplen el filtro SQL de la pantalla de consulta (columnas de venta, alias A o sin
     * alias: crea_uid, vende_uid, condicion...), por fecha.
     */
    public static List<Venta> findBy(String filter) throws AppException {
        return EntityQueries.filter(Venta.class, "venta", filter, "A.fecha, A.id");
    }

    /**
     * Ventas de contado activas y sin facturar de las sucursales de la empresa, del dia de la fecha
     * (o hasta ese dia), para la factura global.
     */
    public static List<Venta> findForDiscount(Date date, boolean untilDay, Empresa company) throws AppException {
        // The end is the start of the day after the date and is exclusive, so the whole day is
        // included.
        String jpql = "SELECT v FROM Venta v WHERE v.estatus = 'active' AND v.facturada = FALSE AND v.condicionPago = 'counted'"
                + " AND v.sucursal.empresa = ?1 AND v.fecha < ?2";
        if (untilDay) {
            // untilDay drops the lower bound, so every earlier unbilled cash sale is included.
            // Only ?1 and ?2 are bound.
            return EntityQueries.list(Venta.class, jpql + " ORDER BY v.fecha", company, EntityQueries.nextDay(date));
        }
        return EntityQueries.list(Venta.class, jpql + " AND v.fecha >= ?3 ORDER BY v.fecha", company, EntityQueries.nextDay(date),
                EntityQueries.startOfDay(date));
    }

    /** Fecha de la ultima venta activa al cliente, o null. */
    public static Date findLastSaleDate(Cliente client) throws AppException {
        return (Date) EntityQueries.scalar(null, "SELECT MAX(v.fecha) FROM Venta v WHERE v.cliente = ?1"
                + " AND v.estatus = 'active'", client);
    }

    /** El cliente tiene ventas a credito activas sin liquidar. */
    public static boolean hasCredit(Cliente client) throws AppException {
        return EntityQueries.count(null, "SELECT COUNT(v) FROM Venta v WHERE v.cliente = ?1 AND v.estatus = 'active'"
                + " AND v.condicionPago = 'credit' AND v.pagada = FALSE", client) > 0;
    }

    /** Las ventas a credito activas sin pagar del cliente, de la mas antigua a la mas nueva. */
    public static List<Venta> findUnpaidCredit(Cliente client) throws AppException {
        return EntityQueries.list(Venta.class, "SELECT v FROM Venta v WHERE v.cliente = ?1 AND v.estatus = 'active'"
                + " AND v.condicionPago = 'credit' AND v.pagada = FALSE ORDER BY v.fecha, v.id", client);
    }

    /** Fecha de la venta a credito activa sin pagar mas antigua del cliente, o null. */
    public static Date findOldestCredit(Cliente client) throws AppException {
        return (Date) EntityQueries.scalar(null, "SELECT MIN(v.fecha) FROM Venta v WHERE v.cliente = ?1 AND v.estatus = 'active'"
                + " AND v.condicionPago = 'credit' AND v.pagada = FALSE", client);
    }

    /** Condicion JPQL de las ventas activas de la sucursal (y del usuario, si se da) entre :desde y :hasta. */
    private static String range(Usuario user) {
        // The parameters are positional. ?4 is appended only when a user is given, so rangeParams
        // must return exactly three or four values in this order.
        return " WHERE v.estatus = 'active' AND v.sucursal = ?1 AND v.fecha >= ?2 AND v.fecha < ?3"
                + (user == null ? "" : " AND v.usuario = ?4");
    }

    private static Object[] rangeParams(Date from, Date to, Usuario user, Sucursal branch) {
        if (user == null) {
            // The order must be branch, from, end, user to match ?1 to ?4. The end comes from
            // EntityQueries.until and is used as an exclusive bound.
            return new Object[] {branch, from, EntityQueries.until(to)};
        }
        return new Object[] {branch, from, EntityQueries.until(to), user};
    }

    /** Numero de ventas activas de la sucursal (y del usuario, si se da) entre las dos fechas. */
    public static long count(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return EntityQueries.count(null, "SELECT COUNT(v) FROM Venta v" + range(user), rangeParams(from, to, user, branch));
    }

    public static long countSales(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return count(from, to, user, branch);
    }

    /** Total de las ventas activas de la sucursal (y del usuario, si se da) entre las dos fechas. */
    public static BigDecimal getTotal(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(v.total) FROM Venta v" + range(user), rangeParams(from, to, user, branch));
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
        // Returns are matched by cancellation date and by who cancelled. AND binds tighter than
        // OR, so when no cancelling user is stored, the sale's creator is used instead.
        return devolution
                ? " WHERE v.condicionPago = ?1 AND v.estatus = 'canceled' AND v.fechaCancelacion >= ?2"
                        + " AND v.fechaCancelacion < ?3 AND (v.usuarioCancela = ?4 OR v.usuarioCancela IS NULL AND v.usuario = ?4)"
                : " WHERE v.condicionPago = ?1 AND v.estatus = 'active' AND v.fecha >= ?2 AND v.fecha < ?3"
                        + " AND v.usuario = ?4";
    }

    private static Object[] dailyParams(String condition, Date date, Usuario user) {
        // Both branches take the same four parameters: condition, start of day, start of the next
        // day (exclusive) and user.
        return new Object[] {condition, EntityQueries.startOfDay(date), EntityQueries.nextDay(date), user};
    }

    private static BigDecimal sumDaily(String condition, boolean devolution, Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return EntityQueries.sum(factory, "SELECT SUM(v.total) FROM Venta v" + daily(devolution),
                dailyParams(condition, date, user));
    }

    /** Renglones de esas ventas para la tabla del resumen: {codigo, producto, cantidad, precio, total}. */
    private static List<Object[]> findDaily(String condition, boolean devolution, Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        // LEFT JOIN on product keeps lines without a product, with null code and name. The row
        // order follows the select list.
        return EntityQueries.rows(factory, "SELECT p.codigo, p.nombre, d.cantidad, d.precioUnitario, d.total FROM VentaDet d"
                + " JOIN d.venta v LEFT JOIN d.producto p" + daily(devolution) + " ORDER BY v.fecha, v.id, d.id",
                dailyParams(condition, date, user));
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

    public static List<Object[]> findCredit(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(CREDIT, false, date, user, factory);
    }

    public static List<Object[]> findCreditDevolution(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(CREDIT, true, date, user, factory);
    }

    public static List<Object[]> findCounted(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(COUNTED, false, date, user, factory);
    }

    public static List<Object[]> findCountedDevolution(Date date, Usuario user, EntityManagerFactory factory) throws AppException {
        return findDaily(COUNTED, true, date, user, factory);
    }

    /**
     * Total vendido por categoria de producto en las ventas activas de la sucursal (y del
     * usuario, si se da) entre las dos fechas (la final abarca su dia), de mayor a menor; la
     * clave y descripcion de cada total es el nombre de la categoria.
     */
    public static List<CashMovement> totalsByCategory(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return byCategory("SUM(d.total)", from, to, user, branch);
    }

    /** Utilidad de lo vendido en un renglon: su total menos su costo (cantidad por costo unitario). */
    private static final String LINE_PROFIT = "SUM(COALESCE(d.total, 0) - COALESCE(d.cantidad, 0) * COALESCE(d.costo, 0))";

    /**
     * La suma dada de los renglones de las ventas activas de la sucursal (y del usuario, si se da)
     * entre las dos fechas, por categoria de producto, de mayor a menor.
     */
    private static List<CashMovement> byCategory(String sum, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        // The sum expression is spliced into native SQL. Lines with no category group under
        // 'without category'. The inner join on producto drops lines without a product. ORDER BY 2
        // sorts by the sum, highest first.
        String sql = "SELECT COALESCE(c.nombre, 'without category'), " + sum + ", MIN(v.id)"
                + " FROM venta v JOIN venta_det d ON d.venta_id = v.id JOIN producto p ON p.id = d.producto_id"
                + " LEFT JOIN categoria c ON c.id = p.categoria_id"
                + " WHERE v.estatus = 'active' AND v.sucursal_id = ?1 AND v.fecha >= ?2 AND v.fecha < ?3"
                + (user == null ? "" : " AND v.crea_uid = ?4")
                + " GROUP BY COALESCE(c.nombre, 'without category') ORDER BY 2 DESC";
        // from, to and branch must not be null: from.getTime() and branch.getId() are called
        // directly.
        Timestamp start = new Timestamp(from.getTime());
        Timestamp end = new Timestamp(EntityQueries.until(to).getTime());
        // The argument count must match the placeholders: four only when the user clause was
        // added.
        List<Object[]> rows = user == null
                ? EntityQueries.nativeRows(sql, branch.getId(), start, end)
                : EntityQueries.nativeRows(sql, branch.getId(), start, end, user.getId());
        List<CashMovement> result = new ArrayList<>();
        for (Object[] r : rows) {
            String category = (String) r[0];
            // The category name serves as both key and description of the movement, of type
            // "sale".
            result.add(new CashMovement(category, category, "sale", EntityQueries.toDecimal(r[1]), null));
        }
        return result;
    }

    /** Ventas del usuario por categoria en la caja (sucursal) entre las dos fechas. */
    public static List<CashMovement> findUserSalesByCategory(Date from, Date to, Usuario user, Sucursal cashRegister) throws AppException {
        return totalsByCategory(from, to, user, cashRegister);
    }

    /** Ventas por categoria en la caja (sucursal) entre las dos fechas. */
    public static List<CashMovement> findSalesByCategory(Date from, Date to, Sucursal cashRegister) throws AppException {
        return totalsByCategory(from, to, null, cashRegister);
    }

    /** Utilidad (total menos costo) de lo vendido por el usuario, por categoria, en la caja (sucursal). */
    public static List<CashMovement> findUserProfitByCategory(Date from, Date to, Usuario user, Sucursal cashRegister) throws AppException {
        return byCategory(LINE_PROFIT, from, to, user, cashRegister);
    }

    /** Utilidad (total menos costo) de lo vendido por categoria en la caja (sucursal). */
    public static List<CashMovement> findProfitByCategory(Date from, Date to, Sucursal cashRegister) throws AppException {
        return byCategory(LINE_PROFIT, from, to, null, cashRegister);
    }

    /** Utilidad de las ventas activas de la sucursal (y del usuario, si se da) entre las dos fechas. */
    private static BigDecimal profit(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        // Each line contributes total minus quantity times unit cost, with nulls taken as 0. For
        // example, a line of total 120 with 3 units costing 30 yields 120 - 90 = 30.
        String sql = "SELECT " + LINE_PROFIT + " FROM venta v JOIN venta_det d ON d.venta_id = v.id"
                + " WHERE v.estatus = 'active' AND v.sucursal_id = ?1 AND v.fecha >= ?2 AND v.fecha < ?3"
                + (user == null ? "" : " AND v.crea_uid = ?4");
        Timestamp start = new Timestamp(from.getTime());
        Timestamp end = new Timestamp(EntityQueries.until(to).getTime());
        return user == null
                ? EntityQueries.nativeSum(sql, branch.getId(), start, end)
                : EntityQueries.nativeSum(sql, branch.getId(), start, end, user.getId());
    }

    /** Utilidad de lo vendido por el usuario en la caja (sucursal) entre las dos fechas. */
    public static BigDecimal getUserProfit(Date from, Date to, Usuario user, Sucursal cashRegister) throws AppException {
        return profit(from, to, user, cashRegister);
    }

    /** Utilidad de lo vendido en la caja (sucursal) entre las dos fechas. */
    public static BigDecimal getProfit(Date from, Date to, Sucursal cashRegister) throws AppException {
        return profit(from, to, null, cashRegister);
    }

    /** Total vendido por el usuario en la caja (sucursal) entre las dos fechas. */
    public static BigDecimal getUserTotal(Date from, Date to, Usuario user, Sucursal cashRegister) throws AppException {
        return getTotal(from, to, user, cashRegister);
    }

    /** Numero de ventas del usuario en la caja (sucursal) entre las dos fechas. */
    public static long countUserSales(Date from, Date to, Usuario user, Sucursal cashRegister) throws AppException {
        return count(from, to, user, cashRegister);
    }

    /** Numero de ventas de la caja (sucursal) entre las dos fechas. */
    public static long countSales(Date from, Date to, Sucursal cashRegister) throws AppException {
        return count(from, to, null, cashRegister);
    }

    /** Las ventas guardadas (por cobrar) de la sucursal, de la mas antigua a la mas nueva. */
    public static List<Venta> findPending(Sucursal branch) throws AppException {
        // Only sales in 'save' status. Sales still in 'operation' are left out, unlike listOpen.
        return EntityQueries.list(Venta.class, "SELECT v FROM Venta v WHERE v.sucursal = ?1 AND v.estatus = 'save'"
                + " ORDER BY v.fecha, v.id", branch);
    }

    /** Ventas abiertas (en captura o guardadas) de la sucursal de la sesion, de la mas antigua a la mas nueva. */
    public static List<Venta> listOpen(UserPreferences settings) throws AppException {
        // Covers both the in-capture and saved states. The branch comes from the current
        // application context.
        return EntityQueries.list(Venta.class, "SELECT v FROM Venta v WHERE v.sucursal = ?1"
                + " AND v.estatus IN ('operation', 'save') ORDER BY v.fecha, v.id",
                com.fenvolio.propsbs.context.AppContext.current.branch);
    }

    public static List<CashMovement> getTotalsByCategory(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return totalsByCategory(from, to, user, branch);
    }

    /**
     * Lineas de la factura global de la empresa: lo vendido sin facturar en las ventas activas
     * de sus sucursales pagadas con la forma de pago (movimientos de caja "sale" de la venta)
     * en el dia dado o, con untilDay, hasta ese dia; agrupado por clave de producto del SAT y
     * por si el producto lleva impuesto.
     */
    public static List<BillLine> findBillingLines(Empresa company, FormaDePago form, Date date, boolean untilDay) throws AppException {
        // range[0] is the inclusive start and range[1] the exclusive end, bound to ?3 and ?4
        // below.
        Date[] range = ClienteNotaCargoAplicado.dayRange(date, untilDay);
        // Products without an SAT key group under ''. A sale is left out if it is flagged as
        // invoiced or already linked to an invoice.
        String sql = "SELECT COALESCE(k.clave, ''), CASE WHEN p.gravado THEN '" + BillLine.TAXED + "' ELSE '" + BillLine.EXEMPT + "' END,"
                + " SUM(d.total)"
                + " FROM venta v JOIN sucursal s ON s.id = v.sucursal_id"
                + " JOIN venta_det d ON d.venta_id = v.id JOIN producto p ON p.id = d.producto_id"
                + " LEFT JOIN cat_sat_producto k ON k.id = p.cat_sat_producto_id"
                + " WHERE s.empresa_id = ?1 AND v.estatus = 'active' AND NOT v.facturada AND v.factura_id IS NULL"
                + " AND v.fecha >= ?3 AND v.fecha < ?4"
                + " AND EXISTS (SELECT 1 FROM caja_det c WHERE c.tipo = 'sale' AND c.referencia_id = v.id AND c.forma_de_pago_id = ?2)"
                + " GROUP BY 1, 2 ORDER BY 1, 2";
        List<BillLine> result = new ArrayList<>();
        // The arguments follow the ?1 to ?4 numbering: company, form, start, end.
        for (Object[] r : EntityQueries.nativeRows(sql, company.getId(), form.getId(),
                new Timestamp(range[0].getTime()), new Timestamp(range[1].getTime()))) {
            result.add(new BillLine((String) r[0], (String) r[1], EntityQueries.toDecimal(r[2])));
        }
        return result;
    }

    /**
     * Utilidad por venta de las ventas que cumplen el filtro (columnas de la venta, con
     * fecha_ultimo_pago: la fecha de su ultimo pago): total, lo cobrado,
     * subtotal, descuento y costo de lo vendido. Por fecha del ultimo pago.
     */
    public static List<DocumentUtility> findUtilityByDocument(String filter) throws AppException {
        // The filter applies to the derived table X, so it can use the computed columns
        // (fecha_ultimo_pago, factura, cliente, costo) as well as sale columns. Cancelled payments
        // do not count toward the last payment date, and a sale with no payments has a null date.
        // An empty captured client name falls back to the client's name.
        String sql = "SELECT X.fecha_ultimo_pago, X.fecha, X.ticket, X.factura, X.cliente, X.total, X.monto_pagado, X.subtotal,"
                + " X.descuento, X.costo FROM ("
                + " SELECT v.*,"
                + "  (SELECT MAX(p.fecha) FROM venta_pago vp JOIN pago p ON p.id = vp.pago_id"
                + "   WHERE vp.venta_id = v.id AND p.fecha_cancelacion IS NULL) AS fecha_ultimo_pago,"
                + "  (SELECT CONCAT(f.serie, ' ', f.folio) FROM factura f WHERE f.id = v.factura_id) AS factura,"
                + "  COALESCE(NULLIF(v.nombre_cliente, ''), (SELECT c.nombre FROM cliente c WHERE c.id = v.cliente_id)) AS cliente,"
                + "  (SELECT SUM(d.cantidad * COALESCE(d.costo, 0)) FROM venta_det d WHERE d.venta_id = v.id) AS costo"
                + "  FROM venta v) X "
                + EntityQueries.where(filter)
                + " ORDER BY X.fecha_ultimo_pago, X.id";
        List<DocumentUtility> result = new ArrayList<>();
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            // The indexes follow the outer select list, from fecha_ultimo_pago at 0 to costo at 9.
            result.add(new DocumentUtility((Date) r[0], (Date) r[1], (String) r[2], (String) r[3], (String) r[4],
                    EntityQueries.toDecimal(r[5]), EntityQueries.toDecimal(r[6]), EntityQueries.toDecimal(r[7]),
                    EntityQueries.toDecimal(r[8]), EntityQueries.toDecimal(r[9])));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by id only. An unsaved sale (null id) equals nothing, not even itself.
        return other instanceof Venta && id != null && id.equals(((Venta) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // With no ticket, the id is shown. An unsaved sale without a ticket prints "null".
        return ticket != null ? ticket : String.valueOf(id);
    }

    public void setStore(Sucursal sucursal) {
        this.sucursal = sucursal;
    }
}
