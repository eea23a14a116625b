/*
 * Maps the etiqueta table: a named, coloured label that can be switched off. findByName does a
 * case-insensitive prefix search over active labels through EntityQueries, using its own
 * positional JPQL with the active filter and name ordering rather than the declared named query.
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
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Etiqueta (con color) para clasificar productos. */
@Entity
@Table(name = "etiqueta")
@NamedQuery(name = "Etiqueta.findByNombreLike", query = "SELECT e FROM Etiqueta e WHERE UPPER(e.nombre) LIKE UPPER(:nombre)")
public class Etiqueta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "color")
    private String color;

    /**
     * Primitive, so a new label starts inactive and findByName skips it until setActive(true).
     */
    @Column(name = "activo")
    private boolean activo;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }
    /** Etiquetas activas cuyo nombre empieza con el texto. */
    public static List<Etiqueta> findByName(String key) throws AppException {
        // The key gets a trailing % and both sides are uppercased: "ro" becomes "ro%" and matches
        // "Rojo"; a null key becomes "%", which matches every active label with a name, and any %
        // or _ inside the key also acts as a wildcard.
        return EntityQueries.list(Etiqueta.class, "SELECT e FROM Etiqueta e WHERE e.activo = TRUE"
                + " AND UPPER(e.nombre) LIKE UPPER(?1) ORDER BY e.nombre", (key == null ? "" : key) + "%");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Etiqueta && id != null && id.equals(((Etiqueta) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Unlike the other entities this prints the name, which is null for a label without one.
        return nombre;
    }
}
