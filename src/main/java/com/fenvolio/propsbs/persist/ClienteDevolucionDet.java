/*
 * Records a quantity returned from one sale line (VentaDet), with its total amount, timestamp and
 * the user who registered it. Callers fill every value through the setters, and no code here
 * derives the total from the quantity.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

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

/** Renglon devuelto por un cliente de una venta. */
@Entity
@Table(name = "cliente_devolucion_det")
public class ClienteDevolucionDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Many-to-one, so the same sale line can have several return rows, one for each return.
     */
    @ManyToOne
    @JoinColumn(name = "venta_det_id")
    private VentaDet ventaDet;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "total")
    private BigDecimal total;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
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

    public VentaDet getSaleDetail() {
        return ventaDet;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setSaleDetail(VentaDet ventaDet) {
        this.ventaDet = ventaDet;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    /**
     * Date and user have setters but no getters in this class.
     */
    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only; a row with a null id equals no other instance.
        return other instanceof ClienteDevolucionDet && id != null && id.equals(((ClienteDevolucionDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // String.valueOf yields the text "null" for a row that has not been saved.
        return String.valueOf(id);
    }
}
