/*
 * Maps the SAT unit-of-measure catalog table. findAll lists every unit by code, findByCode fetches
 * one by exact code, and toString renders "clave - descripcion". Equality and hash rest on the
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

/** Catalogo SAT de unidades de medida. */
@Entity
@Table(name = "cat_sat_um")
public class CatSatUm implements Serializable {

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
    /** Todo el catalogo, por clave. */
    public static List<CatSatUm> findAll() throws AppException {
        return EntityQueries.list(CatSatUm.class, "SELECT c FROM CatSatUm c ORDER BY c.clave");
    }

    public static CatSatUm findByCode(String code) throws AppException {
        // The code is bound as positional parameter ?1 and compared by equality, so partial codes
        // do not match.
        return EntityQueries.first(CatSatUm.class, "SELECT c FROM CatSatUm c WHERE c.clave = ?1", code);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CatSatUm && id != null && id.equals(((CatSatUm) other).id);
    }

    @Override
    public int hashCode() {
        // A new, unsaved unit hashes to 0 until the database assigns its id.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // For clave U1 and descripcion Demo this gives "U1 - Demo".
        return clave + " - " + descripcion;
    }
}
