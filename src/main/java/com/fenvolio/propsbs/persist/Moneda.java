/*
 * Maps the moneda table: a foreign currency with a code, a name, its buy and sell exchange rates
 * and an active flag. Each rate has several getter names: getPurchase, getPurchaseValue and
 * getBuyRate return the buy rate, and getSell and getSellRate return the sell rate. A change to
 * either column therefore means checking all of them. findAll lists only active currencies by
 * name, findByCode looks one up by code, and two named queries offer lookup by id and a name
 * search.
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
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Moneda extranjera que se compra y vende. */
@Entity
@Table(name = "moneda")
@NamedQueries({
    // findByNombreLike upper-cases both sides, so the caller's :nombre must carry its own %
    // wildcards to match part of a name.
    @NamedQuery(name = "Moneda.findById",
            query = "SELECT x FROM Moneda x WHERE x.id = :id"),
    @NamedQuery(name = "Moneda.findByNombreLike",
            query = "SELECT x FROM Moneda x WHERE UPPER(x.nombre) LIKE UPPER(:nombre) ORDER BY x.nombre")
})
public class Moneda implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "clave")
    private String clave;

    @Column(name = "nombre")
    private String nombre;

    /** Tipo de cambio al que se compra */
    @Column(name = "compra")
    private BigDecimal compra;

    /** Tipo de cambio al que se vende */
    @Column(name = "venta")
    private BigDecimal venta;

    // Primitive, so a new currency starts inactive and stays out of findAll until it is activated.
    @Column(name = "activo")
    private boolean activo;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return clave;
    }

    public void setCode(String clave) {
        this.clave = clave;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public BigDecimal getPurchase() {
        return compra;
    }

    public void setPurchase(BigDecimal compra) {
        this.compra = compra;
    }

    public BigDecimal getPurchaseValue() {
        return compra;
    }

    public BigDecimal getBuyRate() {
        return compra;
    }

    public BigDecimal getSell() {
        return venta;
    }

    public void setSell(BigDecimal venta) {
        this.venta = venta;
    }

    public BigDecimal getSellRate() {
        return venta;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    /** Las monedas activas. */
    public static List<Moneda> findAll() throws AppException {
        return EntityQueries.list(Moneda.class, "SELECT m FROM Moneda m WHERE m.activo = TRUE ORDER BY m.nombre");
    }

    /** La moneda con ese codigo (sin distinguir mayusculas), o null. */
    public static Moneda findByCode(String code) throws AppException {
        // The code is trimmed and both sides are upper-cased, so " usd " finds a row whose clave
        // is "USD". The null check keeps trim from being called on a null argument. If several
        // rows match, EntityQueries.first decides which one is returned.
        return EntityQueries.first(Moneda.class, "SELECT m FROM Moneda m WHERE UPPER(m.clave) = UPPER(?1)",
                code == null ? "" : code.trim());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Moneda && id != null && id.equals(((Moneda) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }
}
