/*
 * Maps a customer credit type row (name, active flag, credit limit, days) and offers one lookup,
 * getList, that reads only the active types sorted by name; identity follows the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Tipo de credito de clientes: limite de credito y dias de plazo. */
@Entity
@Table(name = "tipo_credito")
@NamedQueries({
    // The :nombre value is used unchanged as the LIKE pattern, so wildcards such as % come from
    // the caller; UPPER on both sides makes the match case-insensitive.
    @NamedQuery(name = "TipoCredito.findByNombreLike", query = "SELECT t FROM TipoCredito t WHERE UPPER(t.nombre) LIKE UPPER(:nombre) ORDER BY t.nombre")
})
public class TipoCredito implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "activo")
    private boolean activo;

    @Column(name = "limite")
    private BigDecimal limite;

    @Column(name = "dias")
    private Integer dias;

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
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public BigDecimal getLimit() {
        return limite;
    }

    public void setLimit(BigDecimal limite) {
        this.limite = limite;
    }

    public Integer getDays() {
        return dias;
    }

    public void setDays(Integer dias) {
        this.dias = dias;
    }

    public static List<TipoCredito> getList() throws AppException {
        // Inactive types are filtered out in the query itself, so a type switched off with
        // setActive(false) drops out of this list once that change is stored.
        return EntityQueries.list(TipoCredito.class, "SELECT t FROM TipoCredito t WHERE t.activo = TRUE ORDER BY t.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the generated id alone: an instance not yet persisted (null id) equals
        // no other instance, and hashCode returns 0 for it.
        return other instanceof TipoCredito && id != null && id.equals(((TipoCredito) other).id);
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
