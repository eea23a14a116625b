/*
 * Stores one change to one field of a ListaDePrecioDet: the field name, the old and new values as
 * text, the user and the time of the change. Callers build a row with the constructor, one row for
 * each changed field, and listFor reads a price's history back newest first. The table can hold
 * values of any type only because the constructor turns them into strings.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.Date;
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
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Cambio de un campo de un precio de lista. */
@Entity
@Table(name = "lista_de_precio_det_log")
public class ListaDePrecioDetLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "lista_de_precio_det_id")
    private ListaDePrecioDet listaDePrecioDet;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "campo")
    private String campo;

    @Column(name = "valor")
    private String valor;

    @Column(name = "valor_nuevo")
    private String valorNuevo;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    /**
     * No-argument constructor, which the persistence provider needs to build rows it loads.
     */
    public ListaDePrecioDetLog() {
    }

    /** El cambio de un campo del precio de lista, con la fecha de ahora. */
    public ListaDePrecioDetLog(ListaDePrecioDet detail, String field, Object oldValue, Object newValue, Usuario user) {
        this.listaDePrecioDet = detail;
        // The time is taken when the object is built, not when it is saved.
        this.fecha = new Date();
        this.campo = field;
        // String.valueOf gives the value's own text, so a BigDecimal of 12.50 is stored as
        // "12.50". A null stays null instead of becoming the text "null".
        this.valor = oldValue == null ? null : String.valueOf(oldValue);
        this.valorNuevo = newValue == null ? null : String.valueOf(newValue);
        this.usuario = user;
    }

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getField() {
        return campo;
    }

    public String getValue() {
        return valor;
    }

    public String getNewValue() {
        return valorNuevo;
    }

    public Usuario getUser() {
        return usuario;
    }

    /** Los cambios del precio de lista, los mas recientes primero. */
    public static List<ListaDePrecioDetLog> listFor(Integer priceId) throws AppException {
        // Filters on the detail's id, so the caller does not have to load the detail first. When
        // two changes share the same fecha, the one with the higher id comes first.
        return EntityQueries.list(ListaDePrecioDetLog.class, "SELECT l FROM ListaDePrecioDetLog l"
                + " WHERE l.listaDePrecioDet.id = ?1 ORDER BY l.fecha DESC, l.id DESC", priceId);
    }

    @Override
    public boolean equals(Object other) {
        // Compares only ids, so two rows that have not been saved yet are never equal.
        return other instanceof ListaDePrecioDetLog && id != null && id.equals(((ListaDePrecioDetLog) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
