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

/** Producto en oferta de un periodo. */
@Entity
@Table(name = "ofertas_det")
public class OfertasDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ofertas_id")
    private Ofertas ofertas;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "descuento")
    private BigDecimal descuento;

    @Column(name = "descuento_dos")
    private BigDecimal descuentoDos;

    /** Cantidad maxima con descuento */
    @Column(name = "maximo")
    private BigDecimal maximo;

    /** Cantidad vendida con descuento */
    @Column(name = "con_descuento")
    private BigDecimal conDescuento;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getDiscount() {
        return descuento;
    }

    public BigDecimal getDiscountTwo() {
        return descuentoDos;
    }

    public BigDecimal getMax() {
        return maximo;
    }

    public BigDecimal getWithDiscount() {
        return conDescuento;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OfertasDet && id != null && id.equals(((OfertasDet) other).id);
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
