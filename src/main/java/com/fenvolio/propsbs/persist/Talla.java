/*
 * Maps a product size (variant): a generated id, a name and an active flag, with plain accessors.
 * Sizes are looked up by partial name through the named query, and equality and hashing rest on
 * the id alone.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Talla (variedad) de un producto. */
@Entity
@Table(name = "talla")
@NamedQueries({
    // The caller supplies the wildcards, and both sides are upper-cased; for example, '%ch%'
    // matches both 'CH' and 'Chica'.
    @NamedQuery(name = "Talla.findByNombreLike", query = "SELECT t FROM Talla t WHERE UPPER(t.nombre) LIKE UPPER(:nombre) ORDER BY t.nombre")
})
public class Talla implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    // This is a primitive boolean, so a new size starts inactive until setActive(true) is called.
    @Column(name = "activo")
    private boolean activo;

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

    @Override
    public boolean equals(Object other) {
        // An unsaved size (id null) equals nothing, and saved sizes compare by id.
        return other instanceof Talla && id != null && id.equals(((Talla) other).id);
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
