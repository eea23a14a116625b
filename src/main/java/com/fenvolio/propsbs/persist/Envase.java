/*
 * Maps the envase table, where each row records containers a client takes or returns, and turns
 * those rows into report Movement objects. Every finder goes through movements, which appends a
 * JPQL WHERE fragment to a fixed SELECT, orders by date with id breaking ties, and copies each
 * entity into a Movement. Passing a null factory makes EntityQueries use the application's. The
 * entity itself only offers setters and its id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.report.envase.Movement;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Movimiento de envases de un cliente: cantidad positiva si se los lleva, negativa si los devuelve. */
@Entity
@Table(name = "envase")
public class Envase implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /**
     * Free text copied unchanged into each Movement.
     */
    @Column(name = "tipo")
    private String tipo;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    public Integer getId() {
        return id;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }

    /** Positiva si el cliente se lleva los envases, negativa si los devuelve. */
    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Base JPQL; each WHERE fragment appended to it must start with a space, as the finders'
     * fragments do.
     */
    private static final String MOVEMENTS = "SELECT e FROM Envase e";

    private static List<Movement> movements(EntityManagerFactory emf, String where, Object... params) throws AppException {
        List<Movement> list = new ArrayList<>();
        // Ordering by fecha then id keeps rows with the same timestamp in insertion order of their
        // generated ids.
        for (Envase e : EntityQueries.list(emf, Envase.class, MOVEMENTS + where + " ORDER BY e.fecha, e.id", params)) {
            // Missing client, product or sale become empty strings rather than null; the client
            // and product appear by their own toString, the sale by its id.
            list.add(new Movement(e.fecha, e.cliente == null ? "" : String.valueOf(e.cliente),
                    e.producto == null ? "" : String.valueOf(e.producto), e.tipo, e.cantidad,
                    e.venta == null ? "" : String.valueOf(e.venta.getId())));
        }
        return list;
    }

    public static List<Movement> findMovements(EntityManagerFactory emf) throws AppException {
        // An empty fragment returns every movement of every client.
        return movements(emf, "");
    }

    public static List<Movement> findMovementsByCliente(Cliente client, EntityManagerFactory emf) throws AppException {
        return movements(emf, " WHERE e.cliente = ?1", client);
    }

    public static List<Movement> findMovementsByProducto(Producto product, EntityManagerFactory emf) throws AppException {
        return movements(emf, " WHERE e.producto = ?1", product);
    }

    public static List<Movement> findMovementsByProductoAndCliente(Producto product, Cliente client, EntityManagerFactory emf) throws AppException {
        // Parameters bind in argument order, so product fills ?1 and client fills ?2.
        return movements(emf, " WHERE e.producto = ?1 AND e.cliente = ?2", product, client);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Envase && id != null && id.equals(((Envase) other).id);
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
