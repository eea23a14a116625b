/*
 * Maps the SAT CFDI use catalog table. findAll lists every use ordered by code, getAll and listAll
 * both delegate to it, and toString shows "clave - descripcion". Equality and hash rest on the
 * database id.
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

/** Catalogo SAT de usos del CFDI. */
@Entity
@Table(name = "cat_uso_cfdi")
public class CatUsoCfdi implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "clave")
    private String clave;

    @Column(name = "descripcion")
    private String descripcion;

    /** Clave del catalogo del SAT. */
    public String getCode() {
        return clave;
    }

    public Integer getId() {
        return id;
    }

    public static List<CatUsoCfdi> findAll() throws AppException {
        // This is the one query behind all three list methods, so changing its order changes what
        // each of them returns.
        return EntityQueries.list(CatUsoCfdi.class, "SELECT c FROM CatUsoCfdi c ORDER BY c.clave");
    }

    public static List<CatUsoCfdi> getAll() throws AppException {
        return findAll();
    }

    public static List<CatUsoCfdi> listAll() throws AppException {
        return findAll();
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both carry the same non-null id.
        return other instanceof CatUsoCfdi && id != null && id.equals(((CatUsoCfdi) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A null clave or descripcion prints as null inside the text.
        return clave + " - " + descripcion;
    }
}
