/*
 * Defines client status kinds, each with a name, flags for whether cash and credit sales are
 * allowed, and an activo flag. getAll lists only active statuses, ordered by name. The named query
 * upper-cases both the stored name and the :nombre parameter and applies LIKE, so callers must put
 * any % wildcards in the value themselves.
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

/** Estatus (tipo) de cliente: si puede comprar de contado y a credito. */
@Entity
@Table(name = "cliente_estatus")
@NamedQuery(name = "ClienteEstatus.findByNombreLike", query = "SELECT c FROM ClienteEstatus c WHERE UPPER(c.nombre) LIKE UPPER(:nombre)")
public class ClienteEstatus implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    /**
     * Read by both isCounted and allowsCashSale.
     */
    @Column(name = "contado")
    private boolean contado;

    @Column(name = "credito")
    private boolean credito;

    @Column(name = "activo")
    private boolean activo;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public boolean isCounted() {
        return contado;
    }

    public boolean isCredit() {
        return credito;
    }

    public boolean isActive() {
        return activo;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public void setCounted(boolean contado) {
        this.contado = contado;
    }

    public void setCredit(boolean credito) {
        this.credito = credito;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }
    /**
     * Returns the same contado flag as isCounted.
     */
    public boolean allowsCashSale() {
        return contado;
    }

    /**
     * Returns the same credito flag as isCredit.
     */
    public boolean allowsCreditSale() {
        return credito;
    }

    /** Estatus activos, por nombre. */
    public static List<ClienteEstatus> getAll() throws AppException {
        // Inactive statuses are left out, even ones still assigned to clients.
        return EntityQueries.list(ClienteEstatus.class,
                "SELECT c FROM ClienteEstatus c WHERE c.activo = TRUE ORDER BY c.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only; a row with a null id equals no other instance.
        return other instanceof ClienteEstatus && id != null && id.equals(((ClienteEstatus) other).id);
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
