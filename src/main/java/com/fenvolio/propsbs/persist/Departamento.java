/*
 * Maps a product department that may hang under a parent department, forming a tree through the
 * self-referencing padre column. The static finders return the whole set, the direct children of
 * one node, or the roots with no parent, each sorted by name.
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
import jakarta.persistence.Table;

/** Departamento de productos (arbol). */
@Entity
@Table(name = "departamento")
public class Departamento implements Serializable, TreeEntity<Departamento> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @ManyToOne
    @JoinColumn(name = "departamento_padre_id")
    private Departamento padre;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public Departamento getParent() {
        return padre;
    }

    public void setParent(Departamento padre) {
        this.padre = padre;
    }

    public static List<Departamento> findAll() throws AppException {
        return EntityQueries.list(Departamento.class, "SELECT d FROM Departamento d ORDER BY d.nombre");
    }

    public static List<Departamento> findChildren(Departamento parent) throws AppException {
        // Returns one level only; reaching grandchildren takes another call for each child.
        return EntityQueries.list(Departamento.class,
                "SELECT d FROM Departamento d WHERE d.padre = ?1 ORDER BY d.nombre", parent);
    }

    public static List<Departamento> findRoots() throws AppException {
        // IS NULL is used because comparing with a null parameter would match no row in SQL.
        return EntityQueries.list(Departamento.class,
                "SELECT d FROM Departamento d WHERE d.padre IS NULL ORDER BY d.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash rest only on the generated id, so an unsaved department equals nothing
        // and hashes to 0.
        return other instanceof Departamento && id != null && id.equals(((Departamento) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // The name is the display text, and this returns null when no name is set.
        return nombre;
    }
}
