/*
 * Maps one weighed product line of a weighing session. It holds the container count, gross weight
 * and tare per container, the derived net and average weights, and also the price, an observation
 * and the warehouse it will be sold from. Net and average are stored columns but are recomputed
 * only inside setTare, which the full constructor calls last, after envases and bruto are set.
 * That order matters because the computation reads both fields. setTare, setPrice and
 * setObservation are its overrides of DetailLine and PricedLine.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import com.fenvolio.propsbs.lines.DetailLine;
import com.fenvolio.propsbs.lines.priced.PricedLine;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Producto pesado en una pesada: limpio = bruto - tara por envase; promedio = limpio por envase. */
@Entity
@Table(name = "peso_det")
public class PesoDet implements Serializable, DetailLine, PricedLine {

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

    /** Tara de cada envase */
    @Column(name = "tara")
    private BigDecimal tara;

    @Column(name = "observacion")
    private String observacion;

    /** Almacen del que se vendera */
    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    /**
     * No-argument constructor for JPA; the derived weights stay null until setTare is called.
     */
    public PesoDet() {
    }

    public PesoDet(Peso peso, Producto producto, BigDecimal envases, BigDecimal bruto, BigDecimal tara, BigDecimal precio,
            Almacen almacen) {
        this.peso = peso;
        this.producto = producto;
        this.envases = envases;
        this.bruto = bruto;
        this.precio = precio;
        this.almacen = almacen;
        // Must come after envases and bruto are assigned, because setTare reads both; with bruto
        // still null it would throw a NullPointerException.
        setTare(tara);
    }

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

    public Almacen getAlmacen() {
        return almacen;
    }

    @Override
    public void setTare(BigDecimal tare) {
        // A null tare is stored as zero, so the net weight equals the gross weight.
        tara = tare == null ? BigDecimal.ZERO : tare;
        BigDecimal boxes = envases == null ? BigDecimal.ZERO : envases;
        // bruto must not be null here. For example, bruto 100, tare 2 and 5 containers give a net
        // of 100 - 2 * 5 = 90.
        limpio = bruto.subtract(tara.multiply(boxes));
        // Net 90 over 5 containers gives 18.0000, four decimals rounded half up; with zero, null
        // or negative containers, the average is simply the net.
        promedio = boxes.signum() > 0 ? limpio.divide(boxes, 4, RoundingMode.HALF_UP) : limpio;
    }

    @Override
    public void setPrice(BigDecimal price) {
        // Changing the price recomputes nothing; only setTare touches the derived weights.
        precio = price;
    }

    @Override
    public void setObservation(String observation) {
        observacion = observation;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only; while id is null, this returns false for any argument.
        return other instanceof PesoDet && id != null && id.equals(((PesoDet) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved lines all hash to 0, and the hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
