/*
 * Maps one ofertas_det row: a product placed in a discount period (Ofertas), with its two discount
 * amounts, a cap on the discounted quantity and the quantity already sold at discount. findByOffer
 * loads the lines of one period through EntityQueries.list, and equality follows the generated id
 * as in Ofertas.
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

/** Producto en oferta de un periodo. */
@Entity
@Table(name = "ofertas_det")
public class OfertasDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of the link to the period; here it can only be written (setOffer), and
     * findByOffer matches on it.
     */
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

    /**
     * The cap and the sold amount are separate columns; nothing in this class compares them.
     */
    public BigDecimal getMax() {
        return maximo;
    }

    public BigDecimal getWithDiscount() {
        return conDescuento;
    }

    public void setOffer(Ofertas ofertas) {
        this.ofertas = ofertas;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setDiscount(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public void setDiscountTwo(BigDecimal descuentoDos) {
        this.descuentoDos = descuentoDos;
    }

    public void setMax(BigDecimal maximo) {
        this.maximo = maximo;
    }

    public void setWithDiscount(BigDecimal conDescuento) {
        this.conDescuento = conDescuento;
    }

    /** Los productos del periodo, en el orden en que se agregaron. */
    public static List<OfertasDet> findByOffer(Ofertas offer) throws AppException {
        // Binds the period as ?1 and orders by id; ids come from an IDENTITY column, so a lower id
        // was inserted earlier, which gives insertion order.
        return EntityQueries.list(OfertasDet.class,
                "SELECT d FROM OfertasDet d WHERE d.ofertas = ?1 ORDER BY d.id", offer);
    }

    @Override
    public boolean equals(Object other) {
        // A null id never equals anything, so every unsaved line is distinct.
        return other instanceof OfertasDet && id != null && id.equals(((OfertasDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id after a hash sign, for example #15, or #null before saving.
        return "#" + id;
    }
}
