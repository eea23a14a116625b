/*
 * Maps the recinto table to a named facility with an active flag. It offers a lookup by id and a
 * full listing sorted by name that includes inactive rows. Equality and hashing rely on the
 * generated id alone.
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
import jakarta.persistence.Table;

/** Recinto (instalacion) al que da acceso una membresia. */
@Entity
@Table(name = "recinto")
public class Recinto implements Serializable {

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

    /**
     * Unlike the getList methods of Publicidad and Ruta, there is no activo filter here.
     */
    public static List<Recinto> listAll() throws AppException {
        return EntityQueries.list(Recinto.class, "SELECT r FROM Recinto r ORDER BY r.nombre");
    }

    public static Recinto findById(Integer id) throws AppException {
        // Loads by primary key through EntityQueries.find. A null id is passed on unchanged.
        return EntityQueries.find(Recinto.class, id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Recinto && id != null && id.equals(((Recinto) other).id);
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
