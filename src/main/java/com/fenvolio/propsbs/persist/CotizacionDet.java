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

/** Renglon de una cotizacion. */
@Entity
@Table(name = "cotizacion_det")
public class CotizacionDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cotizacion_id")
    private Cotizacion cotizacion;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "cantidad_cotizada")
    private BigDecimal cantidadCotizada;

    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "total")
    private BigDecimal total;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getQuotedQuantity() {
        return cantidadCotizada;
    }

    public BigDecimal getUnitPrice() {
        return precio;
    }

    public BigDecimal getTotal() {
        return total;
    }
    @Override
    public boolean equals(Object other) {
        return other instanceof CotizacionDet && id != null && id.equals(((CotizacionDet) other).id);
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
