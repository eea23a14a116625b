/*
 * Maps the publicidad table to an entity with a generated id, a name and an active flag. It offers
 * two reads: getList returns only active rows sorted by name, and a named query searches names
 * regardless of case. Equality and hashing rest on the id alone.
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
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Medio de publicidad por el que llego un cliente. */
@Entity
@Table(name = "publicidad")
@NamedQueries({
    // UPPER is applied to both sides, so matching ignores case. The query adds no wildcards, so
    // the caller must put any % into :nombre itself.
    @NamedQuery(name = "Publicidad.findByNombreLike", query = "SELECT p FROM Publicidad p WHERE UPPER(p.nombre) LIKE UPPER(:nombre) ORDER BY p.nombre")
})
public class Publicidad implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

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

    public static List<Publicidad> getList() throws AppException {
        return EntityQueries.list(Publicidad.class, "SELECT p FROM Publicidad p WHERE p.activo = TRUE ORDER BY p.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal only when both ids are non-null and the same, so two unsaved
        // entries with the same name never compare equal.
        return other instanceof Publicidad && id != null && id.equals(((Publicidad) other).id);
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
