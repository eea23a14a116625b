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

/** Producto pesado en una pesada. */
@Entity
@Table(name = "peso_det")
public class PesoDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "peso_id")
    private Peso peso;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "envases")
    private BigDecimal envases;

    @Column(name = "bruto")
    private BigDecimal bruto;

    @Column(name = "limpio")
    private BigDecimal limpio;

    @Column(name = "promedio")
    private BigDecimal promedio;

    @Column(name = "precio")
    private BigDecimal precio;

    public Integer getId() {
        return id;
    }

    public Producto getProducto() {
        return producto;
    }

    public BigDecimal getEnvases() {
        return envases;
    }

    public BigDecimal getBruto() {
        return bruto;
    }

    public BigDecimal getLimpio() {
        return limpio;
    }

    public BigDecimal getPromedio() {
        return promedio;
    }

    public BigDecimal getPrecio() {
        return precio;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PesoDet && id != null && id.equals(((PesoDet) other).id);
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
