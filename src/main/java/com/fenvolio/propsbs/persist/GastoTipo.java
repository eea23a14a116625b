/*
 * Maps the gasto_tipo table, rows of a generated id and a name, and lists them sorted by name
 * through findAll. toString returns the name, so an instance displays as its name. Equality and
 * hash rest on the generated id alone.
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

/** Tipo de gasto general. */
@Entity
@Table(name = "gasto_tipo")
public class GastoTipo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public static List<GastoTipo> findAll() throws AppException {
        return EntityQueries.list(GastoTipo.class, "SELECT t FROM GastoTipo t ORDER BY t.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // While id is null, before the row is persisted, this returns false for any argument, so
        // unsaved instances match nothing.
        return other instanceof GastoTipo && id != null && id.equals(((GastoTipo) other).id);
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
