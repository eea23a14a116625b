/*
 * Keeps an audit trail of client data changes. Each row names a field, its old and new values as
 * text, the time and the user. The constructor converts the value objects to strings when the
 * entry is built, and findByClient returns a client's entries newest first.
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

/** Cambio en un dato de un cliente: campo, valor anterior y nuevo. */
@Entity
@Table(name = "cliente_log")
public class ClienteLog implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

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
     * JPA needs this no-argument constructor to build instances when loading rows.
     */
    public ClienteLog() {
    }

    /** Cambio de un dato del cliente, con la fecha actual. */
    public ClienteLog(Cliente client, String field, Object value, Object newValue, Usuario user) {
        this.cliente = client;
        // The timestamp is taken when the entry object is created, not when it is saved.
        this.fecha = new Date();
        this.campo = field;
        // Values are stored through toString, so the text depends on each type's toString; for
        // example, a BigDecimal 12.50 is stored as "12.50". A null value stays null rather than
        // becoming "null".
        this.valor = value == null ? null : value.toString();
        this.valorNuevo = newValue == null ? null : newValue.toString();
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
    public static List<ClienteLog> findByClient(Cliente client) throws AppException {
        // Sorted by fecha only, so entries with the same timestamp come back in no fixed order.
        return EntityQueries.list(ClienteLog.class,
                "SELECT l FROM ClienteLog l WHERE l.cliente = ?1 ORDER BY l.fecha DESC", client);
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only; a row with a null id equals no other instance.
        return other instanceof ClienteLog && id != null && id.equals(((ClienteLog) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
