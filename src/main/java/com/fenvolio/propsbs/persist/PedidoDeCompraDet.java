/*
 * Maps one line of a purchase order, linking the order, the product and, optionally, the supplier
 * chosen for that line, and exposes its columns through English-named accessors as an OrderItem.
 * Derived values are computed when read. getTotal multiplies the received quantity by the price,
 * getUnitCost divides the cost by the package factor, and getPriceInfo looks up the product's
 * price record. The static finders run JPQL through EntityQueries to list an order's lines, find
 * one product's line in an order, or fetch the latest line bought for a product. The reviewed
 * quantity is transient, so it lives only on the loaded instance and is never stored.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.item.OrderItem;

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
import jakarta.persistence.Transient;

/** Producto de un pedido de compra. */
@Entity
@Table(name = "pedido_de_compra_det")
public class PedidoDeCompraDet implements Serializable, OrderItem {

    private static final long serialVersionUID = 1L;

    /**
     * Filled by the database identity column, so it stays null until the row is inserted; equals,
     * hashCode and toString all depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "pedido_de_compra_id")
    private PedidoDeCompra pedidoDeCompra;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /** Cantidad recibida */
    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * Quantity asked for in the order, kept apart from cantidad, which holds what was actually
     * received.
     */
    @Column(name = "cantidad_solicitada")
    private BigDecimal cantidadSolicitada;

    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "costo")
    private BigDecimal costo;

    /** Unidades por empaque a las que corresponde el costo */
    @Column(name = "factor")
    private BigDecimal factor;

    @Column(name = "lote")
    private String lote;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_elaboracion")
    private Date fechaElaboracion;

    @Temporal(TemporalType.DATE)
    @Column(name = "caducidad")
    private Date caducidad;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "credito")
    private boolean credito;

    /** El proveedor al que se compra el renglon (al justificar el pedido) */
    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    /** Cantidad de la revision de la recepcion (se asigna al revisar) */
    @Transient
    private BigDecimal cantidadRevisada;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    /**
     * El registro de precios (costo y precio base) del producto del renglon, o null si el
     * producto no tiene o no se pudo leer (el error queda en el registro).
     */
    public ProductoPrecio getPriceInfo() {
        // Without a product there is nothing to look up, so null is returned before any query
        // runs.
        if (producto == null) {
            return null;
        }
        try {
            return ProductoPrecio.findByProduct(producto);
        } catch (AppException ex) {
            // A failed lookup also yields null, the same as a product with no price record, so
            // callers must handle null in both cases.
            return null;
        }
    }

    /**
     * Returns the same field as getProduct.
     */
    public Producto getProductRef() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getRequestedQuantity() {
        return cantidadSolicitada;
    }

    public BigDecimal getPrice() {
        return precio;
    }

    public BigDecimal getCost() {
        return costo;
    }

    /**
     * Returns the package factor under this name; it is the divisor that getUnitCost uses.
     */
    public BigDecimal getCostMode() {
        return factor;
    }

    public String getBatch() {
        return lote;
    }

    public Date getElaborationDate() {
        return fechaElaboracion;
    }

    public Date getExpirationDate() {
        return caducidad;
    }

    public String getObservation() {
        return observacion;
    }

    public boolean isCredit() {
        return credito;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    /**
     * Stays null until setReviewedQuantity is called on this same instance.
     */
    public BigDecimal getReviewedQuantity() {
        return cantidadRevisada;
    }

    public void setReviewedQuantity(BigDecimal cantidadRevisada) {
        this.cantidadRevisada = cantidadRevisada;
    }

    /** Cantidad por precio. */
    public BigDecimal getTotal() {
        // A missing operand gives zero instead of null so line totals can be added safely; for
        // example, quantity 3 and price 12.50 give 37.50.
        if (cantidad == null || precio == null) {
            return BigDecimal.ZERO;
        }
        return cantidad.multiply(precio);
    }

    /** Costo de una unidad: el costo entre el factor del empaque. */
    public BigDecimal getUnitCost() {
        // With no cost, no factor or a zero factor, the cost is returned as stored (possibly
        // null), which avoids a division by zero.
        if (costo == null || factor == null || factor.signum() == 0) {
            return costo;
        }
        // Four decimals, rounded half up: cost 120 with factor 12 gives 10.0000, and cost 100 with
        // factor 3 gives 33.3333.
        return costo.divide(factor, 4, java.math.RoundingMode.HALF_UP);
    }

    /** Las lineas del pedido de compra, en el orden en que se agregaron. */
    public static List<PedidoDeCompraDet> findByOrder(PedidoDeCompra order) throws AppException {
        // The order entity itself is bound to positional parameter ?1, so JPA compares by its
        // identifier.
        return EntityQueries.list(PedidoDeCompraDet.class, "SELECT d FROM PedidoDeCompraDet d WHERE d.pedidoDeCompra = ?1 ORDER BY d.id", order);
    }

    /** La linea del producto en el pedido de compra, o null. */
    public static PedidoDeCompraDet findByOrderAndProduct(PedidoDeCompra order, Producto product) throws AppException {
        // If the product appears on several lines of the order, ORDER BY d.id makes the
        // first-added line the one returned.
        return EntityQueries.first(PedidoDeCompraDet.class, "SELECT d FROM PedidoDeCompraDet d"
                + " WHERE d.pedidoDeCompra = ?1 AND d.producto = ?2 ORDER BY d.id", order, product);
    }

    /** La linea mas reciente del producto en un pedido de compra, o null. */
    public static PedidoDeCompraDet lastForProduct(Producto product) throws AppException {
        // Sorting by the order's fecha descending, then by line id descending, picks the newest
        // order and, within that order, its last-added line.
        return EntityQueries.first(PedidoDeCompraDet.class, "SELECT d FROM PedidoDeCompraDet d"
                + " WHERE d.producto = ?1 ORDER BY d.pedidoDeCompra.fecha DESC, d.id DESC", product);
    }

    /**
     * Only assigns this side of the link; the order's own collection is not touched here.
     */
    public void setOrder(PedidoDeCompra pedidoDeCompra) {
        this.pedidoDeCompra = pedidoDeCompra;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setProvider(Proveedor proveedor) {
        this.proveedor = proveedor;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setPrice(BigDecimal precio) {
        this.precio = precio;
    }

    public void setCost(BigDecimal costo) {
        this.costo = costo;
    }

    public void setFactor(BigDecimal factor) {
        this.factor = factor;
    }

    public void setBatch(String lote) {
        this.lote = lote;
    }

    public void setElaborationDate(Date fechaElaboracion) {
        this.fechaElaboracion = fechaElaboracion;
    }

    public void setExpirationDate(Date caducidad) {
        this.caducidad = caducidad;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setCredit(boolean credito) {
        this.credito = credito;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only; while id is null, this returns false for every
        // argument, including the same instance.
        return other instanceof PedidoDeCompraDet && id != null && id.equals(((PedidoDeCompraDet) other).id);
    }

    @Override
    public int hashCode() {
        // Every unsaved line hashes to 0 and the hash changes once the id is assigned, so an
        // instance put into a hash set before saving sits in the wrong bucket afterwards.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the id, for example "#42", or "#null" before saving.
        return "#" + id;
    }
}
