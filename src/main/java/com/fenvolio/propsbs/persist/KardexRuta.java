/*
 * Maps a product movement on a delivery route within a branch, with quantity, timestamp and type.
 * Both query methods sum these quantities. getOpeningBalance does so for one product before a
 * date, and findStock does so per product for one route and branch, so each quantity's sign
 * decides whether it adds to or takes from the balance.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.stock.StockItem;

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

/** Movimiento de inventario de un producto en una ruta de reparto. */
@Entity
@Table(name = "kardex_ruta")
public class KardexRuta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "tipo")
    private String tipo;

    public Integer getId() {
        return id;
    }


    /** Existencia del producto en la ruta de la sucursal antes de la fecha. */
    public static BigDecimal getOpeningBalance(Date date, Producto product, Ruta route, Sucursal branch) throws AppException {
        // Runs as JPQL over the entity, comparing associations directly; the strict less-than
        // excludes moves stamped exactly at the date.
        return EntityQueries.sum("SELECT SUM(k.cantidad) FROM KardexRuta k WHERE k.producto = ?1 AND k.ruta = ?2"
                + " AND k.sucursal = ?3 AND k.fecha < ?4", product, route, branch, date);
    }

    /**
     * Existencia por producto en una ruta de la sucursal: la suma de sus movimientos de kardex
     * de ruta (columnas A.*) que cumplen el filtro (B.* del producto); sin los productos en cero.
     */
    public static List<StockItem> findStock(String filter, Ruta route, Sucursal branch) throws AppException {
        List<StockItem> result = new ArrayList<>();
        // Without a route or a branch no query runs, and the list comes back empty.
        if (route == null || branch == null) {
            return result;
        }
        String where = EntityQueries.where(filter);
        // When the filter yields a clause, its first six characters are cut off and the rest is
        // wrapped in parentheses, so an OR inside it cannot widen the route and branch conditions.
        // HAVING drops products whose moves net to zero but keeps negative balances: +5 and -5 is
        // left out, while +5 and -7 appears as -2.
        String sql = "SELECT B.id, B.clave, B.nombre, SUM(A.cantidad)"
                + " FROM kardex_ruta A JOIN producto B ON B.id = A.producto_id "
                + (where.isEmpty() ? "WHERE " : "WHERE (" + where.substring(6) + ") AND ") + "A.ruta_id = ?1 AND A.sucursal_id = ?2"
                + " GROUP BY B.id, B.clave, B.nombre HAVING SUM(A.cantidad) <> 0 ORDER BY B.nombre";
        for (Object[] r : EntityQueries.nativeRows(sql, route.getId(), branch.getId())) {
            // Native rows come back as Object arrays; the id goes through Number because its
            // concrete numeric type depends on the driver.
            result.add(new StockItem(((Number) r[0]).intValue(), (String) r[1], (String) r[2], EntityQueries.toDecimal(r[3])));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KardexRuta && id != null && id.equals(((KardexRuta) other).id);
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
