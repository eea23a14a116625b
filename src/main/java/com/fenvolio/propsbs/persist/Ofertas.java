/*
 * Maps one row of the ofertas table: a named discount period with start and end timestamps, a
 * no-end flag, a status string, two discount amounts, and links to a price list and a branch.
 * Callers fill it through the setters and read it back through getters with English names.
 * findByFilter passes a filter string, the table name and an ordering to EntityQueries.filter and
 * returns the matching periods. Equality and hash code rest only on the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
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
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Periodo de ofertas. */
@Entity
@Table(name = "ofertas")
public class Ofertas implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled by the database on insert (IDENTITY), so it stays null until the entity is persisted
     * and flushed, and equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_inicio")
    private Date fechaInicio;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_fin")
    private Date fechaFin;

    /** Sin fecha de fin */
    @Column(name = "indefinida")
    private boolean indefinida;

    @Column(name = "observacion")
    private String observacion;

    /** "active", "expired" o "canceled" */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "descuento")
    private BigDecimal descuento;

    @Column(name = "descuento_dos")
    private BigDecimal descuentoDos;

    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public Date getStart() {
        return fechaInicio;
    }

    public Date getEnd() {
        return fechaFin;
    }

    public boolean isIndefinite() {
        return indefinida;
    }

    /**
     * Returns the same indefinida flag as isIndefinite; both names read one column.
     */
    public boolean isInfinite() {
        return indefinida;
    }

    public String getObservation() {
        return observacion;
    }

    public String getStatus() {
        return estatus;
    }

    public BigDecimal getDiscount() {
        return descuento;
    }

    public BigDecimal getDiscountTwo() {
        return descuentoDos;
    }

    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public void setStart(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setEnd(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setIndefinite(boolean indefinida) {
        this.indefinida = indefinida;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setDiscount(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public void setDiscountTwo(BigDecimal descuentoDos) {
        this.descuentoDos = descuentoDos;
    }

    public void setPriceList(ListaDePrecio listaDePrecio) {
        this.listaDePrecio = listaDePrecio;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    /** Los periodos que cumplen la condicion SQL del panel de filtros. */
    public static List<Ofertas> findByFilter(String filter) throws AppException {
        // The ordering puts the latest start first and breaks ties by higher id, so two periods
        // starting at the same moment list the newer row first; the ordering names its columns
        // through the A alias.
        return EntityQueries.filter(Ofertas.class, "ofertas", filter, "A.fecha_inicio DESC, A.id DESC");
    }

    @Override
    public boolean equals(Object other) {
        // An unsaved period (null id) equals nothing, not even itself, so new instances never
        // merge in a set; once saved, two copies with id 7 are equal.
        return other instanceof Ofertas && id != null && id.equals(((Ofertas) other).id);
    }

    @Override
    public int hashCode() {
        // All unsaved instances hash to 0, which fits equals because they never compare equal
        // anyway.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the name, so a period without one prints as null.
        return nombre;
    }
}
