/*
 * Records each count of a product that a user makes while reviewing the receipt of a purchase
 * order, along with the moment it was taken. findByOrder adds up those counts per product with a
 * grouped JPQL query and returns them as ReceivedQuantity values. Apart from its id, the entity
 * exposes no accessors for its fields.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.purchase.ReceivedQuantity;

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

/** Cantidad contada de un producto al revisar la recepcion de un pedido de compra. */
@Entity
@Table(name = "pedido_de_compra_det_revision")
public class PedidoDeCompraDetRevision implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "pedido_de_compra_id")
    private PedidoDeCompra pedidoDeCompra;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    /**
     * Stored as a TIMESTAMP, so the time of day is kept as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }


    /** Lo contado en las revisiones de la recepcion del pedido, sumado por producto. */
    public static List<ReceivedQuantity> findByOrder(PedidoDeCompra order) throws AppException {
        List<ReceivedQuantity> result = new ArrayList<>();
        // Each row is [product id, summed quantity], ordered by product id; several revisions of
        // the same product merge, so counts of 4 and 6 give one entry of 10.
        for (Object[] r : EntityQueries.rows(null, "SELECT r.producto.id, SUM(r.cantidad) FROM PedidoDeCompraDetRevision r"
                + " WHERE r.pedidoDeCompra = ?1 GROUP BY r.producto.id ORDER BY r.producto.id", order)) {
            // The id column is cast straight to Integer, while the sum goes through
            // EntityQueries.toDecimal to become a BigDecimal.
            result.add(new ReceivedQuantity((Integer) r[0], EntityQueries.toDecimal(r[1])));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only, so rows not yet inserted never compare equal.
        return other instanceof PedidoDeCompraDetRevision && id != null && id.equals(((PedidoDeCompraDetRevision) other).id);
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
