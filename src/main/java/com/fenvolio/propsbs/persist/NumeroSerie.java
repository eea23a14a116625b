/*
 * Maps numero_serie, one serialized unit of a product. It holds the maker's serial number, an
 * optional second serial, model, color, a status string and the barcode of its label. It
 * implements the catalog Serial interface through getProduct. findByNumber finds a unit by its
 * serial number, and findAvailable lists a product's units whose status is available. Both queries
 * go through EntityQueries.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Una pieza de un producto que se controla por numero de serie. */
@Entity
@Table(name = "numero_serie")
public class NumeroSerie implements Serializable, com.fenvolio.propsbs.catalog.Serial {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /** Numero de serie del fabricante */
    @Column(name = "numero")
    private String numero;

    /** Segundo numero de serie (IMEI, motor...) */
    @Column(name = "serie_alterna")
    private String serieAlterna;

    @Column(name = "modelo")
    private String modelo;

    @Column(name = "color")
    private String color;

    /** "available", "sold", ... */
    @Column(name = "estatus")
    private String estatus;

    /** Codigo de barras de la etiqueta de la pieza */
    @Column(name = "codigo")
    private String codigo;

    public Integer getId() {
        return id;
    }

    @Override
    public Producto getProduct() {
        return producto;
    }

    /**
     * getNumber, getSerialNumber and toString all return the same numero column.
     */
    public String getNumber() {
        return numero;
    }

    public String getSerialNumber() {
        return numero;
    }

    public String getAltSerial() {
        return serieAlterna;
    }

    public String getModel() {
        return modelo;
    }

    public String getColor() {
        return color;
    }

    public String getStatus() {
        return estatus;
    }

    public String getCode() {
        return codigo;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public void setNumber(String numero) {
        this.numero = numero;
    }

    public void setAltSerial(String serieAlterna) {
        this.serieAlterna = serieAlterna;
    }

    public void setModel(String modelo) {
        this.modelo = modelo;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Status is free text; the queries here test only for "available".
     */
    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setCode(String codigo) {
        this.codigo = codigo;
    }

    /** La pieza con ese numero de serie, o null. */
    public static NumeroSerie findByNumber(String number) throws AppException {
        // Exact match on numero. If several units share a number, ORDER BY id puts the one with
        // the lowest id first for EntityQueries.first.
        return EntityQueries.first(NumeroSerie.class, "SELECT n FROM NumeroSerie n WHERE n.numero = ?1 ORDER BY n.id", number);
    }

    /** Las piezas disponibles del producto, por numero de serie. */
    public static java.util.List<NumeroSerie> findAvailable(Producto product) throws AppException {
        // Only the literal status "available" counts. Units are ordered by numero as text, so "10"
        // sorts before "9".
        return EntityQueries.list(NumeroSerie.class,
                "SELECT n FROM NumeroSerie n WHERE n.producto = ?1 AND n.estatus = 'available' ORDER BY n.numero", product);
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only, so units not yet saved compare unequal to everything.
        return other instanceof NumeroSerie && id != null && id.equals(((NumeroSerie) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A unit is shown by its serial number, which is null until setNumber is called on a new
        // unit.
        return numero;
    }
}
