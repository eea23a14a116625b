/*
 * Maps product categories that form a tree through a nullable parent link, and offers finders that
 * walk it. getRoots lists categories with no parent, getChildren lists the direct children of one
 * category, and getFullName builds the path from the root down. findAll and its two aliases list
 * every category by name, while findById and findByCode fetch a single one. Equality and hash rest
 * on the database id.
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

/** Categoria de productos (arbol: cada categoria puede tener una categoria padre). */
@Entity
@Table(name = "categoria")
public class Categoria implements Serializable, TreeEntity<Categoria> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "activo")
    private boolean activo;

    @Column(name = "destacada")
    private boolean destacada;

    /**
     * Self-reference to the parent row; null marks a root, which is what getRoots selects.
     */
    @ManyToOne
    @JoinColumn(name = "categoria_padre_id")
    private Categoria padre;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return codigo;
    }

    public void setCode(String codigo) {
        this.codigo = codigo;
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

    public boolean isHighlighted() {
        return destacada;
    }

    public void setHighlighted(boolean destacada) {
        this.destacada = destacada;
    }

    public Categoria getParent() {
        return padre;
    }

    public void setParent(Categoria padre) {
        this.padre = padre;
    }
    /** Nombre con la ruta de sus categorias padre: "Ropa / Camisas". */
    public String getFullName() {
        // Recurses once per ancestor and assumes the chain ends at a root. A root Ropa with child
        // Camisas and grandchild Manga larga gives "Ropa / Camisas / Manga larga".
        return padre == null ? nombre : padre.getFullName() + " / " + nombre;
    }

    /**
     * Delegates to getFullName, so labels show the whole ancestor path.
     */
    public String getLabel() {
        return getFullName();
    }

    public static List<Categoria> findAll() throws AppException {
        // Orders only by each category's own name, so parents and children interleave
        // alphabetically rather than in tree order.
        return EntityQueries.list(Categoria.class, "SELECT c FROM Categoria c ORDER BY c.nombre");
    }

    public static List<Categoria> findAllCategories() throws AppException {
        return findAll();
    }

    public static List<Categoria> listAll() throws AppException {
        return findAll();
    }

    public static Categoria findById(Integer id) throws AppException {
        return EntityQueries.find(Categoria.class, id);
    }

    public static Categoria findByCode(String code) throws AppException {
        return EntityQueries.first(Categoria.class, "SELECT c FROM Categoria c WHERE c.codigo = ?1", code);
    }

    /** Las categorias hijas directas de la categoria. */
    public static List<Categoria> getChildren(Categoria category) throws AppException {
        // Compares the parent link with the given entity, which JPA does by its id. Only one level
        // down is returned, not grandchildren.
        return EntityQueries.list(Categoria.class,
                "SELECT c FROM Categoria c WHERE c.padre = ?1 ORDER BY c.nombre", category);
    }

    /** Las categorias sin padre. */
    public static List<Categoria> getRoots() throws AppException {
        return EntityQueries.list(Categoria.class, "SELECT c FROM Categoria c WHERE c.padre IS NULL ORDER BY c.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both carry the same non-null id.
        return other instanceof Categoria && id != null && id.equals(((Categoria) other).id);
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
