/*
 * JPA entity for one row of venta_pago: the part (monto) of a Pago applied to a Venta. The sale
 * and payment are set only through the three-argument constructor; after that, only the amount can
 * change. findBySale loads a sale's rows in id order. Equality and hashing use the
 * database-generated id.
 */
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

/** Parte de un pago aplicada a una venta. */
@Entity
@Table(name = "venta_pago")
public class VentaPago implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    @ManyToOne
    @JoinColumn(name = "pago_id")
    private Pago pago;

    @Column(name = "monto")
    private BigDecimal monto;

    /**
     * JPA needs this no-argument constructor to build instances when loading rows.
     */
    public VentaPago() {
    }

    /**
     * The id stays null until the entity is persisted.
     */
    public VentaPago(Venta venta, Pago pago, BigDecimal monto) {
        this.venta = venta;
        this.pago = pago;
        this.monto = monto;
    }

    public Integer getId() {
        return id;
    }

    public Venta getVenta() {
        return venta;
    }

    public Venta getSale() {
        return venta;
    }

    public Pago getPayment() {
        return pago;
    }

    public BigDecimal getAmount() {
        return monto;
    }

    public void setAmount(BigDecimal monto) {
        this.monto = monto;
    }

    /** Los pagos de la venta, en su orden. */
    public static List<VentaPago> findBySale(Venta sale) throws AppException {
        // The sale binds to ?1; ordering by the identity id gives insert order.
        return EntityQueries.list(VentaPago.class, "SELECT vp FROM VentaPago vp WHERE vp.venta = ?1 ORDER BY vp.id", sale);
    }

    @Override
    public boolean equals(Object other) {
        // Equal only with the same non-null id, so unsaved instances match nothing.
        return other instanceof VentaPago && id != null && id.equals(((VentaPago) other).id);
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
