/*
 * Maps an issued invoice row with its concepts, linked sales and payments, and holds the queries
 * the invoice screens use. Simple lookups go through EntityQueries with JPQL. findRows and
 * findRelated build PostgreSQL native SQL and map each result array by column position into
 * BillRow or SalesDocument objects. findAll and findRows take a filter condition in which alias A
 * is the invoice and D a linked sale, and they add the factura_venta and venta joins so D can be
 * referenced. Status is kept as text, and the payment and sale lookups only consider invoices
 * whose estatus is 'active'.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRow;
import com.fenvolio.propsbs.document.SalesDocument;

import jakarta.persistence.Basic;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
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

/** Factura electronica (CFDI) emitida por la empresa. */
@Entity
@Table(name = "factura")
@NamedQuery(name = "Factura.findById", query = "SELECT f FROM Factura f WHERE f.id = :id")
public class Factura implements Serializable {

    /**
     * Database-generated identity. It stays null until the row is inserted, and equals and
     * hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "serie")
    private String serie;

    @Column(name = "folio")
    private String folio;

    @Column(name = "uuid")
    private String uuid;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "tipo")
    private String tipo;

    /**
     * Status text. isActive, findByPayment and fromSale compare it with 'active'.
     */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "pagada")
    private boolean pagada;

    @Column(name = "rep")
    private boolean rep;

    /**
     * The XML bytes are fetched lazily. findRows also reads this column directly in SQL and
     * decodes it as UTF8 text.
     */
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "xml")
    private byte[] xml;

    @Basic(fetch = FetchType.LAZY)
    @Column(name = "acuse")
    private byte[] acuse;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "rfcs_emisor_id")
    private Rfcs rfcs;

    @ManyToOne
    @JoinColumn(name = "cliente_nota_credito_id")
    private ClienteNotaCredito nota;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    /**
     * The detail side owns this relation through FacturaDet.factura, so a detail is linked to this
     * invoice only when that field is set, as the FacturaDet constructor does. Cascade ALL
     * persists and removes details together with the invoice, and they load ordered by id.
     */
    @OneToMany(mappedBy = "factura", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<FacturaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getSeries() {
        return serie;
    }

    public String getFolio() {
        return folio;
    }

    public String getUuid() {
        return uuid;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public boolean isRep() {
        return rep;
    }

    public byte[] getXml() {
        return xml;
    }

    public byte[] getAcuse() {
        return acuse;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public Rfcs getRfcs() {
        return rfcs;
    }

    public ClienteNotaCredito getNota() {
        return nota;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }
    /** Ventas facturadas (tabla factura_venta). */
    @jakarta.persistence.ManyToMany
    @jakarta.persistence.JoinTable(name = "factura_venta",
            joinColumns = @JoinColumn(name = "factura_id"), inverseJoinColumns = @JoinColumn(name = "venta_id"))
    private List<Venta> ventas = new ArrayList<>();

    /** Pagos amparados por la factura o su complemento de pago (tabla factura_pago). */
    @jakarta.persistence.ManyToMany
    @jakarta.persistence.JoinTable(name = "factura_pago",
            joinColumns = @JoinColumn(name = "factura_id"), inverseJoinColumns = @JoinColumn(name = "pago_id"))
    private List<Pago> pagos = new ArrayList<>();

    /**
     * Returns the mapped list itself. The join table is declared on this side, so adding or
     * removing sales changes factura_venta rows when the entity is saved.
     */
    public List<Venta> getVentas() {
        return ventas;
    }

    public List<Pago> getPayments() {
        return pagos;
    }

    /**
     * A null list is treated like an empty one.
     */
    public boolean hasSales() {
        return ventas != null && !ventas.isEmpty();
    }

    /**
     * The constant comes first, so a null status gives false instead of an exception.
     */
    public boolean isActive() {
        return "active".equals(estatus);
    }

    public Date getDate() {
        return fecha;
    }

    public String getType() {
        return tipo;
    }

    public boolean isPaid() {
        return pagada;
    }

    public List<FacturaDet> getDetails() {
        return detalles;
    }

    public void setSeries(String serie) {
        this.serie = serie;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setPaid(boolean pagada) {
        this.pagada = pagada;
    }

    public void setRep(boolean rep) {
        this.rep = rep;
    }

    public void setXml(byte[] xml) {
        this.xml = xml;
    }

    public void setAcuse(byte[] acuse) {
        this.acuse = acuse;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setRfcs(Rfcs rfcs) {
        this.rfcs = rfcs;
    }

    public void setSucursal(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public static Factura find(Integer id) throws AppException {
        return EntityQueries.find(Factura.class, id);
    }

    public static Factura findById(Integer id) throws AppException {
        return find(id);
    }

    /**
     * The parameter is trimmed and both sides are upper-cased, so a UUID with surrounding spaces
     * or different letter case still matches. A null UUID compares with SQL NULL, which matches no
     * row.
     */
    public static Factura findByUuid(String uuid) throws AppException {
        return EntityQueries.first(Factura.class, "SELECT f FROM Factura f WHERE UPPER(f.uuid) = UPPER(?1)",
                uuid == null ? null : uuid.trim());
    }

    /** La factura activa que ampara el pago. */
    public static Factura findByPayment(Pago payment) throws AppException {
        // Sorting by id descending means the most recently inserted active invoice is returned
        // when several reference the same payment.
        return EntityQueries.first(Factura.class, "SELECT f FROM Factura f JOIN f.pagos p WHERE p = ?1"
                + " AND f.estatus = 'active' ORDER BY f.id DESC", payment);
    }

    /** La factura activa de la venta, o null si la venta no esta facturada. */
    public static Factura fromSale(Venta sale) throws AppException {
        // As in findByPayment, the newest active invoice by id is taken when the sale appears in
        // more than one.
        return EntityQueries.first(Factura.class, "SELECT f FROM Factura f JOIN f.ventas v WHERE v = ?1"
                + " AND f.estatus = 'active' ORDER BY f.id DESC", sale);
    }

    /**
     * Renglones de la pantalla de pagos de facturas (la tabla lee BillRow): los de la lista de
     * facturas que cumplen la condicion.
     */
    public static List<BillRow> findByFilter(String condition) throws AppException {
        return findRows(condition);
    }

    /**
     * Facturas que cumplen la condicion del panel de filtros: A es la factura y
     * D la venta facturada (para filtrar por su condicion de pago).
     */
    public static List<Factura> findAll(String condition) throws AppException {
        // A condition that mentions the sale alias needs the joins to factura_venta and venta.
        // They go inside an id subquery, so an invoice that covers several matching sales is still
        // returned once. A null condition, or one without D., is passed to filter unchanged.
        if (condition != null && condition.contains("D.")) {
            return EntityQueries.filter(Factura.class, "factura", "A.id IN (SELECT A.id FROM factura A"
                    + " LEFT JOIN factura_venta FV ON FV.factura_id = A.id LEFT JOIN venta D ON D.id = FV.venta_id "
                    + EntityQueries.where(condition) + ")", "A.fecha DESC");
        }
        return EntityQueries.filter(Factura.class, "factura", condition, "A.fecha DESC");
    }

    /**
     * Si la factura se imprime como pagada en una sola exhibicion: ninguna de las ventas que
     * ampara es a credito (una factura sin ventas, de nota o de pago, tambien).
     */
    public static boolean getReport(Factura bill) throws AppException {
        // Counts the credit sales joined to this invoice and returns true when the count is zero.
        return EntityQueries.count(null, "SELECT COUNT(v) FROM Factura f JOIN f.ventas v WHERE f = ?1"
                + " AND v.condicionPago = 'credit'", bill) == 0;
    }

    /** Relacion de las ventas que ampara la factura (tabla factura_venta), por fecha. */
    public static List<Venta> findRelation(Integer id) throws AppException {
        // Sales with the same date are ordered by id, so the order is stable.
        return EntityQueries.list(Venta.class, "SELECT v FROM Factura f JOIN f.ventas v WHERE f.id = ?1"
                + " ORDER BY v.fecha, v.id", id);
    }

    /** El XML de la factura como documento, si esta bien formado (o null). */
    private static final String XML_DOC = "CASE WHEN A.xml IS NOT NULL AND xml_is_well_formed_document(convert_from(A.xml, 'UTF8'))"
            + " THEN convert_from(A.xml, 'UTF8')::xml END";

    /**
     * Renglones de la lista de facturas que cumplen la condicion del panel de filtros (A es la
     * factura y D una venta que ampara), por fecha, las mas recientes primero.
     */
    public static List<BillRow> findRows(String condition) throws AppException {
        // The SELECT order is a contract with the index mapping below: r[8] is the latest
        // non-cancelled payment date, r[13] the smallest sale condition in string order, r[14] the
        // first sale id or else the credit note id, and r[15] and r[16] come from xpath over the
        // lateral XML_DOC value. That value is null for missing or malformed XML, so those two
        // columns become null instead of the query failing. local-name() finds the stamp element
        // whatever its namespace prefix. Rows with the same date fall back to id descending.
        String sql = "SELECT A.id, A.fecha, A.folio, A.uuid, A.tipo, A.estatus, A.total, A.pagada,"
                + " (SELECT MAX(p.fecha) FROM factura_pago fp JOIN pago p ON p.id = fp.pago_id"
                + "  WHERE fp.factura_id = A.id AND p.fecha_cancelacion IS NULL),"
                + " A.cliente_id, C.nombre, R.rfc, C.rfc,"
                + " (SELECT MIN(v.condicion) FROM factura_venta fv JOIN venta v ON v.id = fv.venta_id WHERE fv.factura_id = A.id),"
                + " COALESCE((SELECT MIN(fv.venta_id) FROM factura_venta fv WHERE fv.factura_id = A.id), A.cliente_nota_credito_id),"
                + " (xpath('/*/@Version', X.doc))[1]::text,"
                + " (xpath('//*[local-name()=''TimbreFiscalDigital'']/@FechaTimbrado', X.doc))[1]::text"
                + " FROM factura A LEFT JOIN cliente C ON C.id = A.cliente_id LEFT JOIN rfcs R ON R.id = A.rfcs_emisor_id"
                + " CROSS JOIN LATERAL (SELECT " + XML_DOC + " AS doc) X"
                + " WHERE A.id IN (SELECT A.id FROM factura A LEFT JOIN factura_venta FV ON FV.factura_id = A.id"
                + "  LEFT JOIN venta D ON D.id = FV.venta_id " + EntityQueries.where(condition) + ")"
                + " ORDER BY A.fecha DESC, A.id DESC";
        List<BillRow> result = new ArrayList<>();
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            // Nullable numeric columns are checked before intValue. pagada uses
            // Boolean.TRUE.equals, so a null reads as false. The stamp text is parsed by
            // stampDate.
            result.add(new BillRow(((Number) r[0]).intValue(), (Date) r[1], (String) r[2], (String) r[3], (String) r[4],
                    (String) r[5], r[6] == null ? null : EntityQueries.toDecimal(r[6]), Boolean.TRUE.equals(r[7]), (Date) r[8],
                    r[9] == null ? null : ((Number) r[9]).intValue(), (String) r[10], (String) r[11], (String) r[12],
                    (String) r[13], r[14] == null ? null : ((Number) r[14]).intValue(), (String) r[15],
                    stampDate((String) r[16])));
        }
        return result;
    }

    /** La fecha de timbrado del CFDI (aaaa-mm-ddThh:mm:ss), o null si falta o no se entiende. */
    private static Date stampDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Timestamp.valueOf needs a space between date and time, so the CFDI T separator is
            // replaced: a value shaped aaaa-mm-ddThh:mm:ss becomes aaaa-mm-dd hh:mm:ss.
            return java.sql.Timestamp.valueOf(text.trim().replace('T', ' '));
        } catch (IllegalArgumentException ex) {
            // Text that still does not fit the JDBC timestamp format, for example one with a time
            // zone suffix, is read as no date instead of failing the whole list.
            return null;
        }
    }

    /**
     * Documentos relacionados con la factura: las ventas que ampara, sus pagos (no cancelados)
     * y su nota de credito, por fecha.
     */
    public static List<SalesDocument> findRelated(Integer id) throws AppException {
        // The three UNION ALL branches must keep the same seven columns in the same order with
        // compatible types. That is why payments and notes cast their numeric folio to varchar and
        // use an empty string as the condition. A sale's folio is its ticket or, without one,
        // serie and folio joined. Its client is the name typed on the sale when that is not empty.
        // The note branch takes notes that point to this invoice plus the note this invoice points
        // to; a note that does both is a single row. The one ?1 parameter is reused in every
        // branch.
        String sql = "SELECT * FROM ("
                + " SELECT v.id, v.fecha, '" + SalesDocument.SALE + "' AS tipo, COALESCE(v.ticket, CONCAT(v.serie, v.folio)) AS folio,"
                + "  COALESCE(NULLIF(v.nombre_cliente, ''), c.nombre) AS cliente, v.condicion, v.total"
                + "  FROM factura_venta fv JOIN venta v ON v.id = fv.venta_id LEFT JOIN cliente c ON c.id = v.cliente_id"
                + "  WHERE fv.factura_id = ?1"
                + " UNION ALL"
                + " SELECT p.id, p.fecha, '" + SalesDocument.PAYMENT + "', CAST(p.folio AS varchar), c.nombre, '', p.total"
                + "  FROM factura_pago fp JOIN pago p ON p.id = fp.pago_id LEFT JOIN cliente c ON c.id = p.cliente_id"
                + "  WHERE fp.factura_id = ?1 AND p.fecha_cancelacion IS NULL"
                + " UNION ALL"
                + " SELECT n.id, n.fecha, '" + SalesDocument.CREDIT_NOTE + "', CAST(n.folio AS varchar), c.nombre, '', n.importe"
                + "  FROM cliente_nota_credito n LEFT JOIN cliente c ON c.id = n.cliente_id"
                + "  WHERE n.factura_id = ?1 OR n.id = (SELECT f.cliente_nota_credito_id FROM factura f WHERE f.id = ?1)"
                + ") X ORDER BY X.fecha, X.id";
        List<SalesDocument> result = new ArrayList<>();
        for (Object[] r : EntityQueries.nativeRows(sql, id)) {
            result.add(new SalesDocument(((Number) r[0]).intValue(), (Date) r[1], (String) r[2], (String) r[3], (String) r[4],
                    (String) r[5], EntityQueries.toDecimal(r[6])));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the database id: two instances are equal only when both have the same
        // non-null id, so an unsaved invoice equals no other instance.
        return other instanceof Factura && id != null && id.equals(((Factura) other).id);
    }

    @Override
    public int hashCode() {
        // Every unsaved invoice hashes to 0, consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A null series prints as empty and the folio follows directly; series A with folio 15
        // gives A15.
        return (serie == null ? "" : serie) + folio;
    }
}
