package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.stock.StockBalance;
import com.fenvolio.propsbs.stock.StockRecord;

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

/** Existencia de un producto (un lote) en un almacen. */
@Entity
@Table(name = "inventario")
public class Inventario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "lote")
    private String lote;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_elaboracion")
    private Date fechaElaboracion;

    @Temporal(TemporalType.DATE)
    @Column(name = "caducidad")
    private Date caducidad;

    /** Pedido de compra con el que entro el lote */
    @ManyToOne
    @JoinColumn(name = "pedido_de_compra_id")
    private PedidoDeCompra pedidoDeCompra;

    /** Cantidad apartada en la sucursal del almacen (se calcula al consultar) */
    @Transient
    private BigDecimal reserved;

    public Integer getId() {
        return id;
    }

    public Almacen getWarehouse() {
        return almacen;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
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

    /**
     * getOrder, getSource and getDocument all return the same purchase order, and setOrder changes
     * all three.
     */
    public PedidoDeCompra getOrder() {
        return pedidoDeCompra;
    }

    public PedidoDeCompra getSource() {
        return pedidoDeCompra;
    }

    public PedidoDeCompra getDocument() {
        return pedidoDeCompra;
    }

    public void setWarehouse(Almacen almacen) {
        this.almacen = almacen;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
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

    public void setOrder(PedidoDeCompra pedidoDeCompra) {
        this.pedidoDeCompra = pedidoDeCompra;
    }

    public BigDecimal getReserved() {
        return reserved;
    }

    public void setReserved(BigDecimal reserved) {
        this.reserved = reserved;
    }

    /** Las existencias del producto en los almacenes de la sucursal. */
    public static List<Inventario> findByBranch(Producto product, Sucursal branch) throws AppException {
        // This joins through almacen to reach the branch. Rows come ordered by warehouse, then by
        // id.
        return EntityQueries.nativeList(Inventario.class, "SELECT i.* FROM inventario i"
                + " JOIN almacen a ON a.id = i.almacen_id WHERE i.producto_id = ?1 AND a.sucursal_id = ?2"
                + " ORDER BY i.almacen_id, i.id", product.getId(), branch.getId());
    }

    /** Las existencias del producto en todos los almacenes. */
    public static List<Inventario> findByProduct(Producto product) throws AppException {
        return EntityQueries.list(Inventario.class,
                "SELECT i FROM Inventario i WHERE i.producto = ?1 ORDER BY i.almacen.id, i.id", product);
    }

    /** La existencia (el lote mas reciente) del producto en el almacen, o null. */
    public static Inventario findByProduct(Producto product, Almacen warehouse) throws AppException {
        // The newest batch is the one with the highest id, and other batches of the product in
        // that warehouse are ignored.
        return EntityQueries.first(Inventario.class,
                "SELECT i FROM Inventario i WHERE i.producto = ?1 AND i.almacen = ?2 ORDER BY i.id DESC",
                product, warehouse);
    }

    /** Cantidad del producto en el almacen (la suma de sus lotes). */
    public static BigDecimal getExistence(Producto product, Almacen warehouse) throws AppException {
        return EntityQueries.sum("SELECT SUM(i.cantidad) FROM Inventario i WHERE i.producto = ?1 AND i.almacen = ?2",
                product, warehouse);
    }

    /**
     * La existencia del producto en los almacenes de la sucursal, o null si no tiene renglones
     * de inventario en ellos.
     */
    public static StockBalance find(Producto product, Sucursal store) throws AppException {
        // The COUNT tells a product with no inventory rows in the branch (null result) apart from
        // one whose rows add up to zero. Rows of 5 and -5 give a count of 2 and a balance of 0.
        List<Object[]> rows = EntityQueries.nativeRows("SELECT COUNT(i.id), SUM(i.cantidad) FROM inventario i"
                + " JOIN almacen a ON a.id = i.almacen_id WHERE i.producto_id = ?1 AND a.sucursal_id = ?2",
                product.getId(), store.getId());
        // The COUNT is read through Number, so any integer type the driver returns for it works.
        if (rows.isEmpty() || ((Number) rows.get(0)[0]).longValue() == 0) {
            return null;
        }
        return new StockBalance(EntityQueries.toDecimal(rows.get(0)[1]));
    }

    /** Cantidad del producto en los almacenes de la sucursal. */
    public static BigDecimal getExistence(Producto product, Sucursal branch) throws AppException {
        return EntityQueries.nativeSum("SELECT SUM(i.cantidad) FROM inventario i"
                + " JOIN almacen a ON a.id = i.almacen_id WHERE i.producto_id = ?1 AND a.sucursal_id = ?2",
                product.getId(), branch.getId());
    }

    /**
     * Valor del inventario de la sucursal en la fecha: los movimientos del kardex
     * hasta esa fecha por el precio de costo de cada producto.
     */
    public static BigDecimal getValueAt(Date date, Sucursal branch) throws AppException {
        // Cost is the precio_costo of the product's price row with the lowest id, and a product
        // with no price row adds zero. The date bound is inclusive against a timestamp column, so
        // a date at midnight leaves out later movements of that same day.
        return EntityQueries.nativeSum("SELECT SUM(k.cantidad * COALESCE((SELECT pp.precio_costo"
                + " FROM producto_precio pp WHERE pp.producto_id = k.producto_id ORDER BY pp.id LIMIT 1), 0))"
                + " FROM kardex k JOIN almacen a ON a.id = k.almacen_id"
                + " WHERE a.sucursal_id = ?1 AND k.fecha <= ?2", branch.getId(), date);
    }

    /**
     * Existencia por producto en los almacenes dados, de los renglones de inventario que
     * cumplen el filtro (columnas A.* del inventario, B.* del producto): cantidad, valor a
     * precio de costo, la entrada mas antigua y la caducidad mas proxima. Por nombre.
     */
    public static List<StockRecord> findStock(String filter, Set<Integer> warehouseIds) throws AppException {
        List<StockRecord> result = new ArrayList<>();
        // An empty set returns at once, before an IN () list is built, because such a list is not
        // valid SQL.
        if (warehouseIds == null || warehouseIds.isEmpty()) {
            return result;
        }
        // Ids are integers joined with commas, so {3, 7} becomes "3,7".
        String ids = warehouseIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        String where = EntityQueries.where(filter);
        // The filter's condition, after its first six characters ("WHERE "), goes in parentheses
        // so that an OR inside it still combines as a whole with the warehouse restriction. Value
        // is each row's quantity times its product's cost price; batches of 10 and 5 at a cost of
        // 2 give 15 and 30.
        String sql = "SELECT B.id, B.clave, B.nombre, SUM(A.cantidad),"
                + " SUM(A.cantidad * COALESCE((SELECT pp.precio_costo FROM producto_precio pp"
                + " WHERE pp.producto_id = B.id ORDER BY pp.id LIMIT 1), 0)),"
                + " MIN(A.fecha_entrada), MIN(A.caducidad)"
                + " FROM inventario A JOIN producto B ON B.id = A.producto_id "
                + (where.isEmpty() ? "WHERE " : "WHERE (" + where.substring(6) + ") AND ") + "A.almacen_id IN (" + ids + ")"
                + " GROUP BY B.id, B.clave, B.nombre ORDER BY B.nombre";
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            result.add(new StockRecord(((Number) r[0]).intValue(), (String) r[1], (String) r[2],
                    EntityQueries.toDecimal(r[3]), EntityQueries.toDecimal(r[4]), (Date) r[5], (Date) r[6]));
        }
        return result;
    }

    /**
     * Equality is by database id only, and instances without an id never compare equal.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Inventario && id != null && id.equals(((Inventario) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
