package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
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

/** Movimiento de un documento contra un lote de inventario. */
@Entity
@Table(name = "inventario_det")
public class InventarioDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "inventario_id")
    private Inventario inventario;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    public Integer getId() {
        return id;
    }

    public Inventario getInventory() {
        return inventario;
    }

    public void setInventory(Inventario inventario) {
        this.inventario = inventario;
    }

    /** Cantidad que entro al lote con este movimiento. */
    public BigDecimal getQuantity() {
        return cantidad;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Las entradas a los lotes del producto en el almacen que aun tienen existencia, la primera
     * entrada de cada pedido de compra (los lotes sin pedido cuentan como uno), del pedido mas antiguo
     * al mas reciente.
     */
    public static List<InventarioDet> findOrderLines(Producto product, Almacen warehouse) throws AppException {
        return EntityQueries.nativeList(InventarioDet.class, "SELECT d.* FROM inventario_det d WHERE d.id IN"
                + " (SELECT MIN(d2.id) FROM inventario_det d2 JOIN inventario i ON i.id = d2.inventario_id"
                + " WHERE i.producto_id = ?1 AND i.almacen_id = ?2 AND i.cantidad > 0"
                + " GROUP BY i.pedido_de_compra_id) ORDER BY d.id", product.getId(), warehouse.getId());
    }

    /**
     * Las entradas a los lotes del producto en el almacen que aun tienen existencia y vienen del
     * pedido de compra (sin pedido: los lotes que no vienen de un pedido), de la mas antigua a la mas reciente.
     */
    public static List<InventarioDet> findByOrder(PedidoDeCompra order, Producto product, Almacen warehouse) throws AppException {
        // A null order needs its own query because "= NULL" never matches in SQL. IS NULL selects
        // the batches that came from no order.
        if (order == null) {
            return EntityQueries.list(InventarioDet.class, "SELECT d FROM InventarioDet d WHERE d.inventario.producto = ?1"
                    + " AND d.inventario.almacen = ?2 AND d.inventario.cantidad > 0 AND d.inventario.pedidoDeCompra IS NULL"
                    + " ORDER BY d.id", product, warehouse);
        }
        return EntityQueries.list(InventarioDet.class, "SELECT d FROM InventarioDet d WHERE d.inventario.producto = ?1"
                + " AND d.inventario.almacen = ?2 AND d.inventario.cantidad > 0 AND d.inventario.pedidoDeCompra = ?3"
                + " ORDER BY d.id", product, warehouse, order);
    }

    /**
     * Equality is by database id only, and instances without an id never compare equal.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof InventarioDet && id != null && id.equals(((InventarioDet) other).id);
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
