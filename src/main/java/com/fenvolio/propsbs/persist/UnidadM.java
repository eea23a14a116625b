/*
 * Maps a unit of measure with its code, name, flags and a linked CatSatUm entry, sorted by name
 * through compareTo. The static finders read by id, list active units by name, and look a unit up
 * by its code ignoring case and surrounding spaces.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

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

/** Unidad de medida. */
@Entity
@Table(name = "unidad_m")
@NamedQueries({
    @NamedQuery(name = "UnidadM.findByNombreLike", query = "SELECT u FROM UnidadM u WHERE UPPER(u.nombre) LIKE UPPER(:nombre) ORDER BY u.nombre")
})
public class UnidadM implements Serializable, Comparable<UnidadM> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "activo")
    private boolean activo;

    @Column(name = "caja")
    private boolean caja;

    @Column(name = "marca")
    private boolean marca;

    // Has a getter but no setter in this class, so it is read from the stored row and not changed
    // through this entity.
    @Column(name = "solo_lectura")
    private boolean soloLectura;

    @ManyToOne
    @JoinColumn(name = "cat_sat_um_id")
    private CatSatUm catSatUm;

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

    // Same value as getName under a second name.
    public String getUnitName() {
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

    public boolean isBox() {
        return caja;
    }

    public void setBox(boolean caja) {
        this.caja = caja;
    }

    public boolean isTick() {
        return marca;
    }

    public void setTick(boolean marca) {
        this.marca = marca;
    }

    public boolean isReadOnly() {
        return soloLectura;
    }

    public CatSatUm getSatUnit() {
        return catSatUm;
    }

    public void setSatUnit(CatSatUm catSatUm) {
        this.catSatUm = catSatUm;
    }

    public static UnidadM findById(Integer id) throws AppException {
        return EntityQueries.find(UnidadM.class, id);
    }

    /** Las unidades activas, por nombre. */
    public static java.util.List<UnidadM> findActive() throws AppException {
        return EntityQueries.list(UnidadM.class, "SELECT u FROM UnidadM u WHERE u.activo = TRUE ORDER BY u.nombre");
    }

    /** Orden por nombre. */
    @Override
    public int compareTo(UnidadM other) {
        // Null names count as the empty string on either side, and a null other is treated the
        // same way, so unnamed units sort before named ones. Case is ignored: 'kilo' against
        // 'Pieza' gives a negative result.
        String a = nombre == null ? "" : nombre;
        String b = other == null || other.nombre == null ? "" : other.nombre;
        return a.compareToIgnoreCase(b);
    }

    /** La unidad cuyo codigo es esa clave (sin distinguir mayusculas). */
    public static UnidadM findByKey(String key) throws AppException {
        // A null key returns null at once instead of querying.
        if (key == null) {
            return null;
        }
        // The key is trimmed and both sides uppercased, so ' kg ' matches a stored 'KG'; if
        // several codes match ignoring case, ORDER BY u.id makes the lowest id win.
        UnidadM unit = EntityQueries.first(UnidadM.class, "SELECT u FROM UnidadM u WHERE UPPER(u.codigo) = UPPER(?1) ORDER BY u.id",
                key.trim());
        return unit;
    }

    @Override
    public boolean equals(Object other) {
        // An unsaved unit (null id) equals no other unit; hashCode returns 0 for it.
        return other instanceof UnidadM && id != null && id.equals(((UnidadM) other).id);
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
