/*
 * Maps a budgeted amount with an observation, tied to a purchase order. It exposes only getters
 * and uses the same id-based equality as the other entities in this package.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Presupuesto (importe previsto) de un pedido de compra. */
@Entity
@Table(name = "pedido_de_compra_presupuesto")
public class PedidoDeCompraPresupuesto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Many-to-one, so a single order can carry several budget rows.
     */
    @ManyToOne
    @JoinColumn(name = "pedido_de_compra_id")
    private PedidoDeCompra pedidoDeCompra;

    @Column(name = "observacion")
    private String observacion;

    @Column(name = "importe")
    private BigDecimal importe;

    public Integer getId() {
        return id;
    }

    public String getObservation() {
        return observacion;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only; while id is null, this returns false for any argument.
        return other instanceof PedidoDeCompraPresupuesto && id != null && id.equals(((PedidoDeCompraPresupuesto) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved rows all hash to 0, and the hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
