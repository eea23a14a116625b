/*
 * Stores a named price list with a percentage increase over cost, a percentage discount, and flags
 * for active, authorization required and rounding, and offers static lookups that run JPQL through
 * EntityQueries. Several getters and finders are aliases that read the same field or delegate to
 * the same query, so changing one query changes every alias. findAll and findAll(boolean) return
 * only active lists in id order; findByName backs findBase and getDefault. Equality and hash code
 * use only the generated id, so two instances without an id never compare equal.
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

/** Lista de precios. */
@Entity
@Table(name = "lista_de_precio")
@NamedQueries({
    // Upper-cases both sides for a case-insensitive match; the caller supplies the wildcards, so a
    // parameter of "%menu%" matches a list named "MENUDEO", while "menu" with no percent signs
    // matches only an exact name.
    @NamedQuery(name = "ListaDePrecio.findByNombreLike",
            query = "SELECT x FROM ListaDePrecio x WHERE UPPER(x.nombre) LIKE UPPER(:nombre) ORDER BY x.nombre")
})
public class ListaDePrecio implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    /** Porcentaje de incremento sobre el costo */
    @Column(name = "incremento")
    private BigDecimal incremento;

    /** Porcentaje de descuento */
    @Column(name = "descuento")
    private BigDecimal descuento;

    @Column(name = "activo")
    private boolean activo;

    @Column(name = "requiere_autorizacion")
    private boolean requiereAutorizacion;

    /** Redondea los precios al medio peso */
    @Column(name = "redondeo")
    private boolean redondeo;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public BigDecimal getIncrease() {
        return incremento;
    }

    public void setIncrease(BigDecimal incremento) {
        this.incremento = incremento;
    }

    // Reads the same field as getIncrease, so both names always return the same value.
    public BigDecimal getIncreasePercentage() {
        return incremento;
    }

    public BigDecimal getDiscount() {
        return descuento;
    }

    public void setDiscount(BigDecimal descuento) {
        this.descuento = descuento;
    }

    // Reads the same field as getDiscount.
    public BigDecimal getDiscountPercentage() {
        return descuento;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public boolean isAuthorizationRequired() {
        return requiereAutorizacion;
    }

    public void setAuthorizationRequired(boolean requiereAutorizacion) {
        this.requiereAutorizacion = requiereAutorizacion;
    }

    // Reads the same flag as isAuthorizationRequired.
    public boolean requiresAuthorization() {
        return requiereAutorizacion;
    }

    public boolean isRoundToHalf() {
        return redondeo;
    }

    public void setRoundToHalf(boolean redondeo) {
        this.redondeo = redondeo;
    }

    /** Nombre de la lista base, de la que se calculan las demas. */
    public static final String BASE = "LISTA BASE";
    /** Nombre de la lista de menudeo, la que se usa si no se elige otra. */
    public static final String RETAIL = "MENUDEO";

    /** Las listas activas. */
    public static List<ListaDePrecio> findAll() throws AppException {
        return EntityQueries.list(ListaDePrecio.class, "SELECT l FROM ListaDePrecio l WHERE l.activo = TRUE ORDER BY l.id");
    }

    /**
     * Las listas activas que puede usar el usuario: las que requieren autorizacion
     * solo si tiene el permiso.
     */
    public static List<ListaDePrecio> findAll(boolean withAuthorization) throws AppException {
        // A user with the permission sees every active list. A user without it gets the same query
        // plus a filter on requiereAutorizacion. For example, with active list A that needs no
        // authorization and active list B that does, true returns A and B, and false returns only
        // A.
        if (withAuthorization) {
            return findAll();
        }
        return EntityQueries.list(ListaDePrecio.class, "SELECT l FROM ListaDePrecio l WHERE l.activo = TRUE"
                + " AND l.requiereAutorizacion = FALSE ORDER BY l.id");
    }

    // list, load and findAvailable are aliases of findAll(boolean) and return exactly what it
    // returns.
    public static List<ListaDePrecio> list(boolean withAuthorization) throws AppException {
        return findAll(withAuthorization);
    }

    public static List<ListaDePrecio> load(boolean withAuthorization) throws AppException {
        return findAll(withAuthorization);
    }

    public static List<ListaDePrecio> findAvailable(boolean withAuthorization) throws AppException {
        return findAll(withAuthorization);
    }

    // Alias of findAll(), so it also skips inactive lists.
    public static List<ListaDePrecio> getActiveList() throws AppException {
        return findAll();
    }

    /** La lista con ese nombre, o null. */
    public static ListaDePrecio findByName(String name) throws AppException {
        // Matches the name exactly and does not filter on activo, so it can return an inactive
        // list.
        return EntityQueries.first(ListaDePrecio.class, "SELECT l FROM ListaDePrecio l WHERE l.nombre = ?1", name);
    }

    /** La lista base. */
    public static ListaDePrecio findBase() throws AppException {
        return findByName(BASE);
    }

    /** La lista de menudeo o, si no existe, la primera lista activa. */
    public static ListaDePrecio getDefault() throws AppException {
        // The retail list wins even when it is inactive, because findByName does not check activo.
        ListaDePrecio retail = findByName(RETAIL);
        if (retail != null) {
            return retail;
        }
        // Fallback when no list is named MENUDEO: the active list with the lowest id.
        return EntityQueries.first(ListaDePrecio.class, "SELECT l FROM ListaDePrecio l WHERE l.activo = TRUE ORDER BY l.id");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListaDePrecio && id != null && id.equals(((ListaDePrecio) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null for a list that was never named.
        return nombre;
    }
}
