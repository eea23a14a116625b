/*
 * Builds the purchase projection rows for one branch from a single native SQL query. Each row is
 * turned into an item, which derives the daily average and a suggested quantity to order. Minimum,
 * maximum and quantity to order can be edited afterwards; the other figures are fixed once built.
 */
package com.fenvolio.propsbs.projection;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Sucursal;

/**
 * Un producto en la proyeccion de compras de una sucursal: sus niveles (stock), lo que piden los pedidos de
 * clientes pendientes, lo vendido en el periodo, su existencia, la venta promedio por dia y lo que hay que pedir
 * (lo vendido en el periodo mas lo pedido por clientes menos la existencia; el usuario lo puede cambiar).
 */
public class ProjectionItem {

    private final Integer id;
    private final String code;
    private final String productName;
    private BigDecimal minStock;
    private BigDecimal maxStock;
    private final BigDecimal clientOrders;
    private final BigDecimal sales;
    private final BigDecimal existence;
    private final BigDecimal average;
    private BigDecimal toRequest;

    /**
     * Reads the row by position, so it depends on the column order of the query in project.
     */
    private ProjectionItem(Object[] row, long days) {
        // Cast through Number, so any numeric type the driver returns for the id works.
        id = ((Number) row[0]).intValue();
        code = (String) row[1];
        productName = (String) row[2];
        // The stock join is a LEFT JOIN, so minimum and maximum are null when the branch has no
        // stock row for the product.
        minStock = (BigDecimal) row[3];
        maxStock = (BigDecimal) row[4];
        clientOrders = (BigDecimal) row[5];
        sales = (BigDecimal) row[6];
        existence = (BigDecimal) row[7];
        // Rounded to 4 decimals, half up: sales 10 over 3 days gives 3.3333. Days is at least 1,
        // so this never divides by zero.
        average = sales.divide(BigDecimal.valueOf(days), 4, RoundingMode.HALF_UP);
        // Floored at zero: sales 10 plus orders 5 minus existence 8 gives 7, but existence 20
        // gives -5, which becomes 0.
        toRequest = sales.add(clientOrders).subtract(existence).max(BigDecimal.ZERO);
    }

    /** Los productos vendidos en la sucursal entre los dias (incluidos) o con pedidos de clientes pendientes. */
    public static List<ProjectionItem> project(LocalDate from, LocalDate to, Sucursal branch) throws AppException {
        // Counts both end days: from equal to to gives 1. If from is after to the count is zero or
        // negative, and it is raised to 1.
        long days = Math.max(1, ChronoUnit.DAYS.between(from, to) + 1);
        List<ProjectionItem> items = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Columns come back as id, clave, nombre, minimo, maximo, pedidos, ventas, existencia.
            // Pedidos sums the unfilled lines of 'request' or 'active' orders. Ventas sums sales
            // that are not cancelled, dated from the start day up to, but not including, the day
            // after to. Existencia sums inventory over the branch's warehouses. COALESCE makes
            // these three 0 instead of null.
            List<?> rows = em.createNativeQuery("SELECT * FROM (SELECT p.id, p.clave, p.nombre, s.minimo, s.maximo,"
                    + " COALESCE((SELECT SUM(d.cantidad) FROM pedido_det d JOIN pedido o ON o.id = d.pedido_id"
                    + " WHERE d.producto_id = p.id AND o.sucursal_id = ?1 AND o.estatus IN ('request', 'active')"
                    + " AND NOT d.surtido), 0) AS pedidos,"
                    + " COALESCE((SELECT SUM(d.cantidad) FROM venta_det d JOIN venta v ON v.id = d.venta_id"
                    + " WHERE d.producto_id = p.id AND v.sucursal_id = ?1 AND v.fecha >= ?2 AND v.fecha < ?3"
                    + " AND COALESCE(v.estatus, '') <> 'canceled'), 0) AS ventas,"
                    + " COALESCE((SELECT SUM(i.cantidad) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                    + " WHERE i.producto_id = p.id AND a.sucursal_id = ?1), 0) AS existencia"
                    + " FROM producto p LEFT JOIN stock s ON s.producto_id = p.id AND s.sucursal_id = ?1) x"
                    + " WHERE x.pedidos > 0 OR x.ventas > 0 ORDER BY x.clave")
                    .setParameter(1, branch.getId()).setParameter(2, java.sql.Date.valueOf(from))
                    .setParameter(3, java.sql.Date.valueOf(to.plusDays(1))).getResultList();
            // A multi-column native query returns each row as an Object[].
            for (Object row : rows) {
                items.add(new ProjectionItem((Object[]) row, days));
            }
        });
        return items;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public void setMinStock(BigDecimal minStock) {
        this.minStock = minStock;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public BigDecimal getClientOrders() {
        return clientOrders;
    }

    public BigDecimal getSales() {
        return sales;
    }

    public BigDecimal getExistence() {
        return existence;
    }

    public BigDecimal getAverage() {
        return average;
    }

    public BigDecimal getToRequest() {
        return toRequest;
    }

    public void setToRequest(BigDecimal toRequest) {
        this.toRequest = toRequest;
    }
}
