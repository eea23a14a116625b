/*
 * Maps a named storage location that belongs to one branch and can be switched off. The static
 * finders all narrow to a single branch: findAll and findByScope reduce to findByBranch, which
 * reduces to findBySucursal, and only the name search also returns inactive locations.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;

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

/** Ubicacion (zona o estante) de productos dentro de una sucursal. */
@Entity
@Table(name = "ubicacion")
@NamedQueries({
    // Takes a LIKE pattern and a branch id as named parameters; the static findByNombreLike runs
    // the same filter with positional parameters.
    @NamedQuery(name = "Ubicacion.findByNombreLike", query = "SELECT u FROM Ubicacion u WHERE UPPER(u.nombre) LIKE UPPER(:nombre) AND u.sucursal.id = :sucursalId ORDER BY u.nombre")
})
public class Ubicacion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "activo")
    private boolean activo;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    // Returns the same field as getName; isActivo likewise mirrors isActive, so each pair always
    // agrees with no extra code.
    public String getNombre() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public boolean isActivo() {
        return activo;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    /** Ubicaciones de la sucursal con ese id cuyo nombre coincide con el patron. */
    public static List<Ubicacion> findByNombreLike(String pattern, Integer branchId) throws AppException {
        // No activo filter here, unlike findBySucursal, so a name search can list switched-off
        // locations of the branch. The pattern is applied as given, case-insensitively, so
        // wildcards come from the caller.
        return EntityQueries.list(Ubicacion.class, "SELECT u FROM Ubicacion u WHERE UPPER(u.nombre) LIKE UPPER(?1)"
                + " AND u.sucursal.id = ?2 ORDER BY u.nombre", pattern, branchId);
    }

    /** Ubicaciones activas de la sucursal con ese id. */
    public static List<Ubicacion> findBySucursal(Integer branchId) throws AppException {
        return EntityQueries.list(Ubicacion.class, "SELECT u FROM Ubicacion u WHERE u.sucursal.id = ?1 AND u.activo = TRUE"
                + " ORDER BY u.nombre", branchId);
    }

    /** Ubicaciones activas de la sucursal. */
    public static List<Ubicacion> findByBranch(Sucursal branch) throws AppException {
        // A null branch short-circuits to a new empty list without touching the database.
        return branch == null ? new java.util.ArrayList<>() : findBySucursal(branch.getId());
    }

    /** Ubicaciones activas que ve el usuario: las de su sucursal. */
    public static List<Ubicacion> findAll(Usuario user) throws AppException {
        // A null user, or one with no branch, yields an empty list through findByBranch.
        return findByBranch(user == null ? null : user.getSucursal());
    }

    /** Ubicaciones activas de la sucursal que abarca la consulta. */
    public static List<Ubicacion> findByScope(Sucursal scope) throws AppException {
        return findByBranch(scope);
    }

    @Override
    public boolean equals(Object other) {
        // An unsaved location (null id) equals no other location; hashCode returns 0 for it.
        return other instanceof Ubicacion && id != null && id.equals(((Ubicacion) other).id);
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
