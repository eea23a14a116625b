/*
 * Maps reglas_descuento: a named rule with an active flag that points to a ListaDePrecio and holds
 * a month count and a proportional flag. The class only stores and exposes these values and
 * computes nothing. A case-insensitive name search is declared as a named query, and equality and
 * hashing use the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Regla de descuento: lista de precios que aplica despues de cierto numero de meses. */
@Entity
@Table(name = "reglas_descuento")
@NamedQueries({
    // No wildcards are added, so :nombre must carry its own %. Without them the search is an exact
    // match that ignores case.
    @NamedQuery(name = "ReglasDescuento.findByNombreLike", query = "SELECT r FROM ReglasDescuento r WHERE UPPER(r.nombre) LIKE UPPER(:nombre) ORDER BY r.nombre")
})
public class ReglasDescuento implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "activo")
    private boolean activo;

    // Many rules may share one price list, linked through the lista_de_precio_id column.
    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    // Boxed, so a rule without a month count reads as null. The primitive proporcional, by
    // contrast, starts as false in a new instance.
    @Column(name = "meses")
    private Integer meses;

    @Column(name = "proporcional")
    private boolean proporcional;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    public void setPriceList(ListaDePrecio listaDePrecio) {
        this.listaDePrecio = listaDePrecio;
    }

    public Integer getMonths() {
        return meses;
    }

    public void setMonths(Integer meses) {
        this.meses = meses;
    }

    public boolean isProportional() {
        return proporcional;
    }

    public void setProportional(boolean proporcional) {
        this.proporcional = proporcional;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReglasDescuento && id != null && id.equals(((ReglasDescuento) other).id);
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
