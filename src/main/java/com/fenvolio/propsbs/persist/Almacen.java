/*
 * JPA entity for the almacen table. Each warehouse has a name, two flags stored as booleans and a
 * link to its Sucursal through sucursal_id. The static finders go through EntityQueries:
 * findByBranch returns only rows whose estatus is true, sorted by name, and the two list methods
 * just call it. Identity rests on the generated id.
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
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Almacen (bodega) de una sucursal. */
@Entity
@Table(name = "almacen")
@NamedQueries({
    // The query adds no wildcards, so any % must already be in the nombre parameter. UPPER on both
    // sides makes the match case-insensitive, and only warehouses of the given branch id match.
    @NamedQuery(name = "Almacen.findById", query = "SELECT a FROM Almacen a WHERE a.id = :id"),
    @NamedQuery(name = "Almacen.findByNombreLike", query = "SELECT a FROM Almacen a WHERE UPPER(a.nombre) LIKE UPPER(:nombre) AND a.sucursal.id = :sucursalId ORDER BY a.nombre")
})
public class Almacen implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    // findByBranch reads true here as active and leaves out warehouses where it is false.
    @Column(name = "estatus")
    private boolean estatus;

    @Column(name = "vende")
    private boolean vende;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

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
        return estatus;
    }

    public void setActive(boolean estatus) {
        this.estatus = estatus;
    }

    public boolean isSelling() {
        return vende;
    }

    public void setSelling(boolean vende) {
        this.vende = vende;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }
    /** Almacenes activos de la sucursal, por nombre. */
    public static List<Almacen> findByBranch(Sucursal branch) throws AppException {
        return EntityQueries.list(Almacen.class,
                "SELECT a FROM Almacen a WHERE a.sucursal = ?1 AND a.estatus = TRUE ORDER BY a.nombre", branch);
    }

    // Same result as findByBranch, and listByStore below does the same.
    public static List<Almacen> listByBranch(Sucursal branch) throws AppException {
        return findByBranch(branch);
    }

    public static List<Almacen> listByStore(Sucursal store) throws AppException {
        return findByBranch(store);
    }

    public static Almacen findById(Integer id) throws AppException {
        return EntityQueries.find(Almacen.class, id);
    }

    @Override
    public boolean equals(Object other) {
        // Compares by id alone, so an instance that is not yet persisted, with a null id, equals
        // no other instance.
        return other instanceof Almacen && id != null && id.equals(((Almacen) other).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals because equals depends on id only.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the name, which is null when it was never set.
        return nombre;
    }
}
