/*
 * Maps the pedido_de_compra table: an order to a supplier or a received purchase, with date,
 * description, type, status, series, user, supplier, branch, tax-included flags, a discount and a
 * blocked flag. Static queries serve the branch's pickers and lists: a text search over id,
 * series, description and supplier name, lookups by status or by filter string, and the summed
 * amount of detail lines (PedidoDeCompraDet) over a range of days. Equality follows the generated
 * id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Pedido de compra a un proveedor. */
@Entity
@Table(name = "pedido_de_compra")
public class PedidoDeCompra implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "descripcion")
    private String descripcion;

    /** "order" (pedido al proveedor), "purchase" (compra recibida)... */
    @Column(name = "tipo")
    private String tipo;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "serie")
    private String serie;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "iva_incluido")
    private boolean ivaIncluido;

    @Column(name = "ieps_incluido")
    private boolean iepsIncluido;

    @Column(name = "descuento")
    private BigDecimal descuento;

    @Column(name = "bloqueado")
    private boolean bloqueado;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getDescription() {
        return descripcion;
    }

    public String getType() {
        return tipo;
    }

    public String getSerie() {
        return serie;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    public boolean isIvaIncluded() {
        return ivaIncluido;
    }

    public boolean isIepsIncluded() {
        return iepsIncluido;
    }

    public BigDecimal getDiscount() {
        return descuento;
    }

    public boolean isBlocked() {
        return bloqueado;
    }

    public String getStatus() {
        return estatus;
    }

    /**
     * Los pedidos no cancelados de la sucursal cuyo numero, serie, descripcion o proveedor
     * contienen el texto (todos si es vacio), los 200 mas recientes.
     */
    public static List<PedidoDeCompra> findForSelection(String text, Sucursal branch) throws AppException {
        // Trims and uppercases the text and wraps it in %, so '  abc ' becomes %ABC%, while null
        // or blank text becomes %%, which matches every row.
        String pattern = "%" + (text == null ? "" : text.trim().toUpperCase()) + "%";
        // branch must not be null, because its id is read here. The LEFT JOIN keeps orders that
        // have no supplier, and each COALESCE turns a null into '' so %% still matches and a null
        // status is not treated as canceled. The id is cast to text, so searching for 45 also
        // finds orders 145 and 450. One ?2 serves all four LIKE tests, and at most the 200 newest
        // rows come back.
        return EntityQueries.nativeList(PedidoDeCompra.class, "SELECT p.* FROM pedido_de_compra p"
                + " LEFT JOIN proveedor v ON v.id = p.proveedor_id"
                + " WHERE p.sucursal_id = ?1 AND COALESCE(p.estatus, '') <> 'canceled'"
                + " AND (CAST(p.id AS varchar) LIKE ?2 OR UPPER(COALESCE(p.serie, '')) LIKE ?2"
                + " OR UPPER(COALESCE(p.descripcion, '')) LIKE ?2 OR UPPER(COALESCE(v.nombre, '')) LIKE ?2)"
                + " ORDER BY p.fecha DESC, p.id DESC LIMIT 200", branch.getId(), pattern);
    }

    /** Los pedidos con ese estatus de la sucursal ("order": generados y aun no recibidos); alias de findByStatus. */
    public static List<PedidoDeCompra> findAll(String status, Sucursal branch) throws AppException {
        // Passes both arguments straight through, so both methods return the same result.
        return findByStatus(status, branch);
    }

    /** Los pedidos con ese estatus de la sucursal, los mas recientes primero. */
    public static List<PedidoDeCompra> findByStatus(String status, Sucursal branch) throws AppException {
        // Status must match exactly; rows come newest first, with ties broken by higher id.
        return EntityQueries.list(PedidoDeCompra.class, "SELECT p FROM PedidoDeCompra p WHERE p.estatus = ?1"
                + " AND p.sucursal = ?2 ORDER BY p.fecha DESC, p.id DESC", status, branch);
    }

    /** Los pedidos que cumplen la condicion SQL del panel de filtros. */
    public static List<PedidoDeCompra> findByFilter(String filter) throws AppException {
        // Orders newest first, with ties broken by higher id, and names its columns through the A
        // alias.
        return EntityQueries.filter(PedidoDeCompra.class, "pedido_de_compra", filter, "A.fecha DESC, A.id DESC");
    }

    /** Importe (cantidad por precio) de las compras no canceladas de la sucursal entre los dias de las fechas. */
    public static BigDecimal getTotal(Date from, Date to, Sucursal branch) throws AppException {
        // Sums quantity times price over the detail lines of the matching orders. The window
        // starts at startOfDay(from) and ends before nextDay(to), so an order late on the to day
        // still counts: from day 1 to day 3 covers all of days 1, 2 and 3. An order with a null
        // estatus fails the <> 'canceled' test and is not summed.
        return EntityQueries.sum("SELECT SUM(d.cantidad * d.precio) FROM PedidoDeCompraDet d JOIN d.pedidoDeCompra p"
                + " WHERE p.sucursal = ?1 AND p.fecha >= ?2 AND p.fecha < ?3 AND p.estatus <> 'canceled'",
                branch, EntityQueries.startOfDay(from), EntityQueries.nextDay(to));
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setProvider(Proveedor proveedor) {
        this.proveedor = proveedor;
    }

    public void setBlocked(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setIvaIncluded(boolean ivaIncluido) {
        this.ivaIncluido = ivaIncluido;
    }

    public void setIepsIncluded(boolean iepsIncluido) {
        this.iepsIncluido = iepsIncluido;
    }

    public void setDiscount(BigDecimal descuento) {
        this.descuento = descuento;
    }

    @Override
    public boolean equals(Object other) {
        // A null id never equals anything, so unsaved orders are all distinct.
        return other instanceof PedidoDeCompra && id != null && id.equals(((PedidoDeCompra) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Adds the description after a space when one exists, giving #12 followed by the
        // description, or just #12 without one.
        return "#" + id + (descripcion == null ? "" : " " + descripcion);
    }
}
