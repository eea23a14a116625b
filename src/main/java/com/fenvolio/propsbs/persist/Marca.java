/*
 * Maps the marca table of product brands, each a generated id and a name. findAll loads every row
 * sorted by name through the EntityQueries helper. findAllBrands, listAll and loadAll only
 * delegate to it, so a change to the query or its ordering belongs in findAll alone.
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

/** Marca de productos. */
@Entity
@Table(name = "marca")
public class Marca implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    public Integer getId() {
        return id;
    }

    /**
     * getName and getLabel both expose the same nombre column, as does toString.
     */
    public String getName() {
        return nombre;
    }

    public String getLabel() {
        return nombre;
    }

    /** Todas las marcas por nombre. */
    public static List<Marca> findAll() throws AppException {
        return EntityQueries.list(Marca.class, "SELECT m FROM Marca m ORDER BY m.nombre");
    }

    public static List<Marca> findAllBrands() throws AppException {
        return findAll();
    }

    public static List<Marca> listAll() throws AppException {
        return findAll();
    }

    public static List<Marca> loadAll() throws AppException {
        return findAll();
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the database id. An instance not yet saved has a null id, is unequal to
        // everything including itself, and hashes to 0.
        return other instanceof Marca && id != null && id.equals(((Marca) other).id);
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
