package com.fenvolio.propsbs.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.reporting.sales.rows.ProfitRow;

/**
 * Las consultas del estado de utilidad (report.SalesProfitDialog): existencia a una fecha, ventas y gastos.
 * Los filtros son los del panel de la pantalla (v: venta, p: producto).
 */
public class ProfitQuery {

    /** La existencia de cada producto de la sucursal a la fecha (kardex) y su valor a precio de costo. */
    public List<ProfitRow> getInventory(Date date, Integer branchId, String categoryFilter) throws AppException {
        // Cost price is the product's price row with the lowest id, or zero if none; products
        // whose kardex sum is zero are left out, and sale and utility stay null. categoryFilter is
        // spliced into the SQL after AND, so it must be a full condition over the aliases k, a or
        // p.
        return rows("SELECT p.clave, p.nombre, SUM(k.cantidad), SUM(k.cantidad) * COALESCE((SELECT pp.precio_costo"
                + " FROM producto_precio pp WHERE pp.producto_id = p.id ORDER BY pp.id LIMIT 1), 0), NULL, NULL"
                + " FROM kardex k JOIN almacen a ON a.id = k.almacen_id JOIN producto p ON p.id = k.producto_id"
                + " WHERE a.sucursal_id = ?1 AND k.fecha <= ?2 AND " + categoryFilter
                + " GROUP BY p.id, p.clave, p.nombre HAVING SUM(k.cantidad) <> 0 ORDER BY p.nombre", branchId, date);
    }

    /** Lo vendido de cada producto: cantidad, costo, venta y utilidad. */
    public List<ProfitRow> getSales(String filter) throws AppException {
        // Null unit costs count as zero, so utility is sales minus known cost. filter must be a
        // full condition over v, d or p.
        return rows("SELECT p.clave, p.nombre, SUM(d.cantidad), SUM(d.cantidad * COALESCE(d.costo, 0)), SUM(d.total),"
                + " SUM(d.total) - SUM(d.cantidad * COALESCE(d.costo, 0))"
                + " FROM venta v JOIN venta_det d ON d.venta_id = v.id JOIN producto p ON p.id = d.producto_id"
                + " WHERE " + filter + " GROUP BY p.id, p.clave, p.nombre ORDER BY p.nombre");
    }

    /** Los gastos generales no cancelados de la sucursal por tipo; el importe va en la utilidad. */
    public List<ProfitRow> getExpenses(String dateFilter, Integer branchId) throws AppException {
        // Grouped by type name, falling back to the expense description when there is no type;
        // GROUP BY 2 and ORDER BY 2 refer to that column. dateFilter must be a full condition over
        // v.
        return rows("SELECT NULL, COALESCE(t.nombre, v.descripcion), NULL, NULL, NULL, SUM(v.importe)"
                + " FROM gasto_general v LEFT JOIN gasto_tipo t ON t.id = v.gasto_tipo_id"
                + " WHERE v.sucursal_id = ?1 AND v.estatus <> 'canceled' AND " + dateFilter
                + " GROUP BY 2 ORDER BY 2", branchId);
    }

    private static List<ProfitRow> rows(String sql, Object... params) throws AppException {
        List<ProfitRow> rows = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            jakarta.persistence.Query query = em.createNativeQuery(sql);
            for (int i = 0; i < params.length; i++) {
                // Parameters bind by position: the first value is ?1.
                query.setParameter(i + 1, params[i]);
            }
            for (Object found : query.getResultList()) {
                // Column order must match the ProfitRow constructor: code, description, quantity,
                // cost, sale, utility.
                Object[] r = (Object[]) found;
                rows.add(new ProfitRow((String) r[0], (String) r[1], decimal(r[2]), decimal(r[3]), decimal(r[4]),
                        decimal(r[5])));
            }
        });
        return rows;
    }

    private static BigDecimal decimal(Object value) {
        // Goes through the text so any numeric type the driver returns converts without loss; null
        // stays null.
        return value == null ? null : new BigDecimal(value.toString());
    }
}
