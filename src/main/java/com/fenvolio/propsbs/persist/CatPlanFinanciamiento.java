/*
 * Maps the financing plan table, where each plan holds a name, a term in days, an optional price
 * list and an active flag. findAll returns only active plans. The named query findByNombreLike
 * matches names case-insensitively over active and inactive rows alike, and the caller supplies
 * any wildcards in :nombre. Equality and hash rest on the database id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Plan de financiamiento para ventas a credito. */
@Entity
@Table(name = "cat_plan_financiamiento")
@NamedQuery(name = "CatPlanFinanciamiento.findByNombreLike", query = "SELECT c FROM CatPlanFinanciamiento c WHERE UPPER(c.nombre) LIKE UPPER(:nombre)")
public class CatPlanFinanciamiento implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    /**
     * Kept as an Integer, so a plan may have no term at all (null).
     */
    @Column(name = "plazo_dias")
    private Integer plazoDias;

    /**
     * Many plans may point at one price list, and JPA allows this reference to be null by default.
     */
    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    @Column(name = "activo")
    private boolean activo;

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getPlazoDias() {
        return plazoDias;
    }

    public void setPlazoDias(Integer plazoDias) {
        this.plazoDias = plazoDias;
    }

    public ListaDePrecio getListaDePrecio() {
        return listaDePrecio;
    }

    /**
     * Returns the same reference as getListaDePrecio under another name.
     */
    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    public void setListaDePrecio(ListaDePrecio listaDePrecio) {
        this.listaDePrecio = listaDePrecio;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }
    /** Planes activos, por nombre. */
    public static List<CatPlanFinanciamiento> findAll() throws AppException {
        // Inactive plans are left out here, while the named query by name does not filter on
        // activo.
        return EntityQueries.list(CatPlanFinanciamiento.class,
                "SELECT c FROM CatPlanFinanciamiento c WHERE c.activo = TRUE ORDER BY c.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both carry the same non-null id.
        return other instanceof CatPlanFinanciamiento && id != null && id.equals(((CatPlanFinanciamiento) other).id);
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
