package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.Date;

import com.fenvolio.common.error.AppException;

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

/** Comanda de bebidas generada por una venta, o comanda de barra y cocina de un pedido de cliente. */
@Entity
@Table(name = "bebida")
public class Bebida implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * A comanda has a sale column and an order column. Each lookup below matches on one of them
     * only.
     */
    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    @ManyToOne
    @JoinColumn(name = "pedido_id")
    private Pedido pedido;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    public Integer getId() {
        return id;
    }

    public Pedido getOrder() {
        return pedido;
    }

    public static Bebida findById(Integer id) throws AppException {
        return EntityQueries.find(Bebida.class, id);
    }

    /** La comanda del pedido, o null si el pedido no tiene. */
    public static Bebida fromSale(Pedido order) throws AppException {
        // If the order has more than one comanda, the one with the lowest id is returned.
        return EntityQueries.first(Bebida.class, "SELECT b FROM Bebida b WHERE b.pedido = ?1 ORDER BY b.id", order);
    }

    public Venta getSale() {
        return venta;
    }

    /** La comanda de bebidas de la venta, o null si la venta no tiene. */
    public static Bebida fromSale(Venta sale) throws AppException {
        // If the sale has more than one comanda, the one with the lowest id is returned.
        return EntityQueries.first(Bebida.class, "SELECT b FROM Bebida b WHERE b.venta = ?1 ORDER BY b.id", sale);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Bebida && id != null && id.equals(((Bebida) other).id);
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
