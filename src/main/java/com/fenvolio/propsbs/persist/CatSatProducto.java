/*
 * Maps the SAT product and service key catalog. findAll lists every key in code order, findByCode
 * looks one up by exact code, and toString joins code and description for display. Equality and
 * hash rest on the database id.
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

/** Catalogo SAT de claves de productos y servicios. */
@Entity
@Table(name = "cat_sat_producto")
public class CatSatProducto implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "clave")
    private String clave;

    @Column(name = "descripcion")
    private String descripcion;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return clave;
    }

    public String getDescription() {
        return descripcion;
    }
    /** Todas las claves del catalogo, por clave. */
    public static List<CatSatProducto> findAll() throws AppException {
        return EntityQueries.list(CatSatProducto.class, "SELECT c FROM CatSatProducto c ORDER BY c.clave");
    }

    public static CatSatProducto findByCode(String code) throws AppException {
        // Matches clave exactly through positional parameter ?1; unlike a LIKE search, no
        // wildcards are added.
        return EntityQueries.first(CatSatProducto.class, "SELECT c FROM CatSatProducto c WHERE c.clave = ?1", code);
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both carry the same non-null id, whatever their code.
        return other instanceof CatSatProducto && id != null && id.equals(((CatSatProducto) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A null clave or descripcion prints as the word null in this text.
        return clave + " - " + descripcion;
    }
}
