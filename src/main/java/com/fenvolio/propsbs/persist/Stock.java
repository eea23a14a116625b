/*
 * Maps the stock levels of one product in one branch: minimum, maximum, reorder point, order
 * quantity, minimum order, and a to-order flag. find returns the level row for a product and
 * branch pair. search builds a native SQL query over stock joined with producto, adding a filter
 * for each optional argument that is given. The branch has a getter but no setter here.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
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

/** Niveles de existencia de un producto en una sucursal: minimo, maximo, punto de reorden. */
@Entity
@Table(name = "stock")
public class Stock implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "minimo")
    private BigDecimal minimo;

    @Column(name = "maximo")
    private BigDecimal maximo;

    @Column(name = "punto_reorden")
    private BigDecimal puntoReorden;

    @Column(name = "cantidad_pedido")
    private BigDecimal cantidadPedido;

    @Column(name = "pedido_minimo")
    private BigDecimal pedidoMinimo;

    /**
     * This is a primitive boolean, false on a new row, and search with toOrder keeps only the rows
     * where it is true.
     */
    @Column(name = "por_pedir")
    private boolean porPedir;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public BigDecimal getMinStock() {
        return minimo;
    }

    public void setMinStock(BigDecimal minimo) {
        this.minimo = minimo;
    }

    public BigDecimal getMaxStock() {
        return maximo;
    }

    public void setMaxStock(BigDecimal maximo) {
        this.maximo = maximo;
    }

    public BigDecimal getRefillPoint() {
        return puntoReorden;
    }

    public void setRefillPoint(BigDecimal puntoReorden) {
        this.puntoReorden = puntoReorden;
    }

    public BigDecimal getOrderQuantity() {
        return cantidadPedido;
    }

    public void setOrderQuantity(BigDecimal cantidadPedido) {
        this.cantidadPedido = cantidadPedido;
    }

    public BigDecimal getMinimumOrder() {
        return pedidoMinimo;
    }

    public void setMinimumOrder(BigDecimal pedidoMinimo) {
        this.pedidoMinimo = pedidoMinimo;
    }

    public boolean isToOrder() {
        return porPedir;
    }

    public void setToOrder(boolean porPedir) {
        this.porPedir = porPedir;
    }

    /** Los niveles del producto en la sucursal, o null. */
    public static Stock find(Producto product, Sucursal branch) throws AppException {
        // Results are sorted by id and the first one is taken, so if a product and branch pair has
        // more than one row, the lowest id wins.
        return EntityQueries.first(Stock.class, "SELECT s FROM Stock s WHERE s.producto = ?1 AND s.sucursal = ?2"
                + " ORDER BY s.id", product, branch);
    }

    /**
     * Niveles de la sucursal cuyos productos coinciden con el codigo y el nombre (partes del texto),
     * de la categoria si se da; solo los que tienen existencia en los almacenes de la sucursal
     * (inInventory) y solo los marcados por pedir (toOrder) si se piden.
     */
    public static List<Stock> search(String code, String name, boolean inInventory, boolean toOrder, Categoria category, Sucursal branch) throws AppException {
        // Without a branch there is nothing to match, so an empty mutable list is returned and no
        // query runs.
        if (branch == null) {
            return new ArrayList<>();
        }
        // coalesce turns a null code or name into '', so the pattern '%%' still matches products
        // that lack that field.
        StringBuilder sql = new StringBuilder("SELECT s.* FROM stock s JOIN producto p ON p.id = s.producto_id"
                + " WHERE s.sucursal_id = ?1 AND UPPER(coalesce(p.clave, '')) LIKE UPPER(?2)"
                + " AND UPPER(coalesce(p.nombre, '')) LIKE UPPER(?3)");
        List<Object> params = new ArrayList<>();
        // Parameters are positional: ?1 is the branch, ?2 the code and ?3 the name, and any later
        // filter takes its position from params.size().
        params.add(branch.getId());
        params.add("%" + (code == null ? "" : code.trim()) + "%");
        // Inner spaces become wildcards so the words must appear in order, with any text allowed
        // between them; for example, 'camisa azul' becomes '%camisa%azul%' and finds 'Camisa manga
        // larga azul'.
        params.add("%" + (name == null ? "" : name.trim().replace(' ', '%')) + "%");
        if (category != null) {
            params.add(category.getId());
            // Once the category id is added, params.size() is 4, so the clause reads '?4' and
            // lines up with its value.
            sql.append(" AND p.categoria_id = ?").append(params.size());
        }
        if (toOrder) {
            // por_pedir is a boolean column, so it is used directly as the condition.
            sql.append(" AND s.por_pedir");
        }
        if (inInventory) {
            // Quantities are summed over every warehouse of the row's branch; coalesce makes a
            // product with no inventory rows count as 0, so that product is left out, as is any
            // product whose total is 0 or below.
            sql.append(" AND (SELECT coalesce(sum(i.cantidad), 0) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                    + " WHERE i.producto_id = p.id AND a.sucursal_id = s.sucursal_id) > 0");
        }
        sql.append(" ORDER BY p.clave");
        // The rows come from s.* and are mapped to Stock entities, ordered by product code.
        return EntityQueries.nativeList(Stock.class, sql.toString(), params.toArray());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Stock && id != null && id.equals(((Stock) other).id);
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
