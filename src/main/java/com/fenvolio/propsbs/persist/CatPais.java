/*
 * Maps the country catalog table to an entity. The static finders run JPQL through EntityQueries:
 * findAll lists every row by name, getAll delegates to it, and getDefault picks the row flagged
 * predeterminado. Equality and hash rest only on the database id.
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

/** Catalogo SAT de paises. */
@Entity
@Table(name = "cat_pais")
public class CatPais implements Serializable {

    /**
     * IDENTITY leaves the id null until the database inserts the row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "clave")
    private String clave;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "predeterminado")
    private boolean predeterminado;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }
    public static List<CatPais> findAll() throws AppException {
        return EntityQueries.list(CatPais.class, "SELECT c FROM CatPais c ORDER BY c.nombre");
    }

    public static List<CatPais> getAll() throws AppException {
        return findAll();
    }

    /** El pais predeterminado de los clientes nuevos. */
    public static CatPais getDefault() throws AppException {
        // Ordering by id keeps the pick fixed when several rows carry the flag, because the lowest
        // id comes first.
        return EntityQueries.first(CatPais.class,
                "SELECT c FROM CatPais c WHERE c.predeterminado = TRUE ORDER BY c.id");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both are CatPais with the same non-null id; the name plays no part.
        return other instanceof CatPais && id != null && id.equals(((CatPais) other).id);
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
